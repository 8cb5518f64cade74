/*
 * Holds the line between the program and the simulated station at write 4 of a configuration send,
 * presses Cancel and then releases the line. The task must end with status Cancel after exactly
 * four writes. A fresh receive must show the station's cross table unchanged.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class CancelTest {

  @Test
  void cancelDuringASendStopsIt() throws Exception {
    Line line = new Line(Gui.startStation(SendTest.NETWORK));
    Gui.start(line.port());
    Gui.connect(line.port());
    Gui.receive();
    // A cross table edit gives the send something to change, so an unchanged table later shows the
    // cancel took effect.
    Gui.edt(() -> Mux.crossTable.tables[0].setValueAt(new Integer(7), 3, 3));
    Mux.globalTimeoutDelay = 5000;
    line.holdAt = 4;
    Gui.select("Send Cfg. to MUX");
    Gui.click(Mux.itemPanel, "Send configuration");
    Gui.waitFor(() -> line.held, 10000);
    Gui.click(ProgressBar.frame.getContentPane(), "Cancel");
    Gui.waitFor(() -> ExceptionMessage.canceled, 3000);
    line.release();
    Gui.waitTask(10000);
    assertEquals("Cancel", ProgressBar.status);
    assertEquals(4, line.writes);

    // the station kept its configuration
    Gui.receive();
    assertEquals(0, Mux.crossTable.strm[0][3]);
    Gui.noEdtErrors();
  }
}
