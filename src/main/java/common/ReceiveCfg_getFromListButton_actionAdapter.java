/*
 * Passes action events from ReceiveCfg's getFromListButton on to
 * ReceiveCfg.getFromListButton_actionPerformed, unchanged, for the panel.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReceiveCfg_getFromListButton_actionAdapter
       implements ActionListener {
  private ReceiveCfg adaptee;
  ReceiveCfg_getFromListButton_actionAdapter(ReceiveCfg adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.getFromListButton_actionPerformed(e);
  }
}
