/*
 * Receives a configuration from the station program, changes the station number, net number and
 * name on the Local station settings panel, sends them, and receives again to see the new values
 * in the rack title and in Upload.selfStationNumber.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class LocalStationTest {

  @Test
  void newNumberNetAndNameAreSentAndAnswered() throws Exception {
    int port = Gui.startStation(SendTest.NETWORK);
    Gui.start(port);
    Gui.connect(port);
    Gui.receive();
    Gui.select("Local station settings");
    SetLocalStation panel = (SetLocalStation)Mux.itemPanel;
    assertEquals(1, Gui.edt(() -> ((Number)panel.fStationNum.getValue()).intValue()));
    assertEquals("Alpha", Gui.edt(() -> panel.fName.getText()));
    Gui.edt(() -> {
      panel.fStationNum.setValue(new Integer(300));
      panel.fNetNum.setValue(new Integer(3));
      panel.fName.setText("Home");
    });
    Gui.click(panel, "Send station settings");
    Gui.waitTask(20000);
    // waitTask only waits for the progress window to go; the status tells whether the send
    // succeeded.
    assertEquals("OK", ProgressBar.status);

    Gui.receive();
    assertEquals("ECoDXX-32E1 Interfaces     Net: 3 Station: 300 (Home) - Local station", Gui.edt(() -> Mux.rackFrame.getTitle()));
    // The combined number is station + net × 512, here 300 + 1536 = 1836.
    assertEquals(300 + 3 * 512, Upload.selfStationNumber);
    Gui.noEdtErrors();
  }
}
