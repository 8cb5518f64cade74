/*
 * Passes action events from ReceiveCfg's rs232 control on to ReceiveCfg.rs232_actionPerformed,
 * with the event unchanged.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReceiveCfg_rs232_actionAdapter
       implements ActionListener {
  private ReceiveCfg adaptee;
  ReceiveCfg_rs232_actionAdapter(ReceiveCfg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.rs232_actionPerformed(e);
  }
}
