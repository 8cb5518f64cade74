/*
 * Passes action events from CrossTable's jComboBox2 on to CrossTable.jComboBox2_actionPerformed,
 * with the event unchanged.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class crossTable_jComboBox2_actionAdapter
       implements ActionListener {
  private CrossTable adaptee;
  crossTable_jComboBox2_actionAdapter(CrossTable adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jComboBox2_actionPerformed(e);
  }
}
