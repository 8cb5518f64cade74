/*
 * Forwards the select-streams action event unchanged to its AnalogBoard's handler.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalogBoard_selectStreams_actionAdapter
       implements ActionListener {
  private AnalogBoard adaptee;
  AnalogBoard_selectStreams_actionAdapter(AnalogBoard adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.selectStreams_actionPerformed(e);
  }
}
