/*
 * Receives the local station (station 1, net 2) and checks the rack title, the 8 slots and the
 * board descriptions read from a 1.dsc written before connecting.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class ReceiveTest {

  @Test
  void localStationConfigurationAndDescriptionsAreShown() throws Exception {
    int port = Gui.startStation("station 1 net 2 id 0xA0 muxid 4097 password - protocol 1 name Alpha local\n");
    Gui.start(port);
    // The first line gives 15 slot entries, eight of them 148. The next lines name row 5 of slot 3
    // and an E1 port of slot 3, read back as TS5 at index 32 + 5.
    Files.write(new File("1.dsc").toPath(), "148 148 148 148 148 148 148 148 0 0 0 0 0 0 0\n3 5 voice line\n3 129 north\n".getBytes());
    Gui.connect(port);
    Gui.receive();
    assertEquals("Receiving from Mux", ProgressBar.frame.getTitle());
    assertEquals("ECoDXX-32E1 Interfaces     Net: 2 Station: 1 (Alpha) - Local station", Gui.edt(() -> Mux.rackFrame.getTitle()));
    assertEquals(8, Rack.totalSlots);
    assertEquals("voice line", Gui.edt(() -> Rack.sButton[2].anyBoard.table.getValueAt(5, 1)));
    assertEquals("E1--north-TS5", Gui.edt(() -> Rack.sButton[2].anyBoard.getIFDescription(32 + 5)));
    assertEquals(4097, Upload.muxId);
    // Number and net combine as number + net * 512: 1 + 2 * 512 = 1025, the split EcoMuxStation
    // decodes as a&0x1FF and a>>9.
    assertEquals(1 + 2 * 512, Upload.selfStationNumber);
    Gui.noEdtErrors();
  }
}
