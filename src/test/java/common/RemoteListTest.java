/*
 * A station-list entry holds a LAN host, port, station 3, stream 1 and a route file. Get from List
 * must switch from RS232 to LAN, set up the route and receive Gamma's configuration. Afterwards
 * the receive panel shows the entry's address and station number.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class RemoteListTest {

  @Test
  void getFromListSwitchesToLanSetsUpTheRouteAndReceives() throws Exception {
    int port = Gui.startStation(RemoteTest.NETWORK);
    // The program starts on a free port, not the station's, so the station is reached only through
    // the entry's host and port.
    Gui.start(Gui.freePort());
    // Names station 2 with streams 1 and 2, the two streams by which RemoteTest.NETWORK links
    // station 2 to stations 1 and 3.
    Files.write(new File("gamma.rou").toPath(), "2 1 2\n".getBytes());
    Gui.select("Receive Cfg. From MUX");
    ReceiveCfg panel = (ReceiveCfg)Mux.itemPanel;
    Gui.edt(() -> panel.rs232.doClick(0));
    StationListTest.open();
    Gui.edt(() -> {
      StationList sl = (StationList)StationList.frame.getContentPane();
      sl.nameTextField.setText("Gamma");
      sl.localIFComboBox1.setSelectedIndex(1);
      sl.param1TextField.setText("localhost");
      sl.param2Field.setValue(new Integer(port));
      sl.fStationNum.setValue(new Integer(3));
      sl.ftxrxHDLC.setValue(new Integer(1));
      sl.rouFileTextField.setText("gamma.rou");
    });
    Gui.click(StationList.frame, "Add Item");
    // Index 1 is the entry just added, after the list's first entry.
    Gui.edt(() -> ((javax.swing.JList)Gui.find(StationList.frame, javax.swing.JList.class, null)).setSelectedIndex(1));
    Gui.click(StationList.frame, "Get from List");
    Gui.waitFor(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing(), 20000);
    assertEquals("EcoMux3G Interfaces     Net: 0 Station: 3 (Gamma)", Gui.edt(() -> Mux.rackFrame.getTitle()));
    assertEquals(1, Mux.localComm);
    assertEquals("localhost", Gui.edt(() -> ReceiveCfg.fAddress.getText()));
    assertEquals(3, Gui.edt(() -> ((Number)panel.fStationNum.getValue()).intValue()));
    Gui.noEdtErrors();
  }
}
