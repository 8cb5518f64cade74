/*
 * Passes action events from CrossTable's jComboBox1 on to CrossTable.jComboBox1_actionPerformed,
 * with the event unchanged.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class crossTable_jComboBox1_actionAdapter
       implements ActionListener {
  private CrossTable adaptee;
  crossTable_jComboBox1_actionAdapter(CrossTable adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jComboBox1_actionPerformed(e);
  }
}
