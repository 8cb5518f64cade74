/*
 * Passes the measure button's action to the CrossTable's meas handler, without the event.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CrossTable_meas_actionAdapter
       implements ActionListener {
  private CrossTable adaptee;
  CrossTable_meas_actionAdapter(CrossTable adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.meas_actionPerformed();
  }
}
