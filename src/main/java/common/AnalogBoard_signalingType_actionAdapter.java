/*
 * Forwards action events from the signaling combo to the owning board's
 * signalingType_actionPerformed handler.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalogBoard_signalingType_actionAdapter
       implements ActionListener {
  private AnalogBoard adaptee;
  AnalogBoard_signalingType_actionAdapter(AnalogBoard adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.signalingType_actionPerformed(e);
  }
}
