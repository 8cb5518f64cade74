/*
 * Passes the Receive alarms button's action events on to ReceiveAlarms.jButton1_actionPerformed,
 * unchanged, for the panel to handle.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReceiveAlarms_jButton1_actionAdapter
       implements ActionListener {
  private ReceiveAlarms adaptee;
  ReceiveAlarms_jButton1_actionAdapter(ReceiveAlarms adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}
