/*
 * Reaches stations beyond the local one through the station number and stream fields of the
 * receive panel. A neighbour's configuration is received, changed and sent back, and the far end
 * of stream 1 is asked for. A station two links away answers only after its route is set up.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

public class RemoteTest {
  /**
   * Station 1 links stream 1 to station 2, whose stream 2 links to station 3;
   * EcoMuxStation.resolve reaches station 3 only through a TS0 cross at station 2 from stream 1 to
   * another stream.
   */
  static final String NETWORK =
      "station 1 net 0 id 0xA0 muxid 4097 password - protocol 1 name Alpha local\n"
      + "station 2 net 0 id 0xA0 muxid 4098 password - protocol 1 name Beta\n"
      + "station 3 net 0 id 0x9F muxid 4099 password - protocol 1 name Gamma\n"
      + "link 1 1 2 1\nlink 2 2 3 1\n";

  @Test
  void remoteStationOppositeStationAndRoute() throws Exception {
    int port = Gui.startStation(NETWORK);
    Gui.start(port);
    Gui.connect(port);
    Mux.globalTimeoutDelay = 100;

    // station 2 over stream 1: its own configuration, received and sent
    StationChecksTest.station(2, 1);
    Gui.receive();
    assertEquals("ECoDXX-32E1 Interfaces     Net: 0 Station: 2 (Beta)", Gui.edt(() -> Mux.rackFrame.getTitle()));
    Gui.edt(() -> Mux.crossTable.tables[0].setValueAt(new Integer(7), 3, 3));
    assertEquals("OK", StationChecksTest.send());
    Gui.receive();
    assertEquals(7, Mux.crossTable.strm[0][3]);
    // Station 0 is the local station, whose strm[0][3] is still 0, so the 7 sent earlier changed
    // station 2 only.
    StationChecksTest.station(0, 1);
    Gui.receive();
    assertEquals(0, Mux.crossTable.strm[0][3]);

    // who is at the far end of stream 1
    Gui.select("Directories");
    Gui.select("Receive Cfg. From MUX");
    ReceiveCfg panel = (ReceiveCfg)Mux.itemPanel;
    Gui.click(panel, "Get opposite station");
    assertTrue(Gui.closeProgress().contains("Opposite station 2"));
    Gui.waitFor(() -> ((Number)panel.fStationNum.getValue()).intValue() == 2, 3000);

    // station 3 is not next to station 1: unreachable until its route is set up
    StationChecksTest.station(3, 1);
    // Without that cross, station 3 gets no reply at all, and the receive ends in a remote
    // communication error.
    Gui.click(panel, "Receive configuration");
    assertTrue(Gui.closeProgress().contains("Remote communication error"));
    // Station 3 is chosen again once 3.rou exists, and the Set up route button must then be
    // enabled.
    Files.write(new File("3.rou").toPath(), "2 1 2\n".getBytes());
    StationChecksTest.station(0, 1);
    StationChecksTest.station(3, 1);
    JButton route = Gui.edt(() -> Gui.find(panel, JButton.class, "Set up route"));
    assertTrue(Gui.edt(() -> route.isEnabled()));
    Gui.click(panel, "Set up route");
    Gui.waitTask(20000);
    assertEquals("OK", ProgressBar.status);
    Gui.receive();
    assertEquals("EcoMux3G Interfaces     Net: 0 Station: 3 (Gamma)", Gui.edt(() -> Mux.rackFrame.getTitle()));
    // Station 3 has id 0x9F, so the rack has 15 slots and the EcoMux3G title.
    assertEquals(15, Rack.totalSlots);
    Gui.noEdtErrors();
  }
}
