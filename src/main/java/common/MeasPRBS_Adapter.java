package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// After CrossTable's Send (& Measure): the cross table is sent, the PRBS measurement is shown
class MeasPRBS_Adapter implements ActionListener {

  public void actionPerformed(ActionEvent e) {
    // Compares by reference, so it matches only when the command is the same interned "OK" string.
    if (e.getActionCommand() == "OK") {
      Mux.crossTable.sended = true;
      if (Mux.crossTable.checkForMeasure()) Mux.receiveAlarms.jButton1_actionPerformed(e);
    }
  }
}
