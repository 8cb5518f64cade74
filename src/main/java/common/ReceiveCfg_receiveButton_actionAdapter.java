/*
 * Passes action events from ReceiveCfg's receiveButton on to
 * ReceiveCfg.receiveButton_actionPerformed, unchanged, for the panel to handle.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReceiveCfg_receiveButton_actionAdapter
       implements ActionListener {
  private ReceiveCfg adaptee;
  ReceiveCfg_receiveButton_actionAdapter(ReceiveCfg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.receiveButton_actionPerformed(e);
  }
}
