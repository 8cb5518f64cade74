package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

// The E1 ports of the 4xE1 boards: a port switched off leaves its stream to the others
public class BoardPortsTest {

  // clicks the port's Port On check box
  static void portOnOff(AnyBoard board, int port) throws Exception {
    Gui.edt(() -> Gui.findAll(board, JCheckBox.class, "Port On").get(port).doClick(0));
  }

  static void stream(AnyBoard board, int port, int stream) throws Exception {
    Gui.edt(() -> Gui.findAll(board, BoardBox.class, null).get(port).setSelectedIndex(stream));
  }

  // slot of the board on a timeslot of a stream (0-based)
  static int slot(int stream, int ts) throws Exception {
    // Slots count from 1, so the board in sButton[14] appears as 15.
    return Gui.edt(() -> Mux.crossTable.slots[stream][ts]);
  }

  // Boards that are not fixed in their slots, with free (not fixed) streams on their ports from the byte streams on,
  // shown again as a received configuration is
  static void freeStreams(int cfgBase, int streams, int boards) throws Exception {
    for (int b = 0; b < boards; b++) {
      Mux.cfgMem[cfgBase + b * 0x80 + 4] = 0;
      // Board b's ports take streams b*4 to b*4+3. In freeStreams(0x800, 40, 2), board 1 port 2 is
      // at 0x800+0x80+40+16 = 0x8B8 and holds 6.
      for (int p = 0; p < 4; p++) Mux.cfgMem[cfgBase + b * 0x80 + streams + p * 8] = (byte)(b * 4 + p);
    }
    Gui.edt(() -> Mux.descriptions.readFromFile(""));
  }

  @Test
  void aPortSwitchedOffLeavesItsStream() throws Exception {
    Gui.start(Gui.freePort());
    // cross-connector: slot 1 has streams 1-4, slot 2 streams 5-8
    Gui.select("New");
    Gui.click(Mux.itemPanel, "Create new device");
    Gui.waitFor(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing(), 5000);
    freeStreams(0x800, 40, 2);
    AnyBoard s1 = Rack.sButton[0].anyBoard;
    AnyBoard s2 = Rack.sButton[1].anyBoard;
    // Port 1 of slot 1 is switched off, then port 1 of slot 2 takes stream 1.
    portOnOff(s1, 0);
    stream(s2, 0, 0);
    assertEquals(2, slot(0, 1));
    // the port switched off takes another stream: stream 1 stays with slot 2
    stream(s1, 0, 4);
    assertEquals(2, slot(0, 1));

    // multiplexer: the common board's port 1 is switched off, port 2 takes its stream, port 1 another
    RackTest.newMultiplexer();
    freeStreams(0xF00, 32, 1);
    AnyBoard com = Rack.sButton[14].anyBoard;
    portOnOff(com, 0);
    stream(com, 1, 0);
    stream(com, 0, 2);
    // Stream 1 now belongs to the common board, which appears as slot 15.
    assertEquals(15, slot(0, 1));
    // port 1 on stream 6, then off; an FXO board takes timeslots of stream 6; the common board is replaced
    stream(com, 0, 5);
    // The check box toggles, so this turns port 1 back on. The next click turns it off again.
    portOnOff(com, 0);
    assertEquals(15, slot(5, 1));
    portOnOff(com, 0);
    RackTest.choose(0, "FXO");
    Gui.edt(() -> Rack.sButton[0].doClick(0));
    Gui.waitFor(() -> Rack.visibleSlot == 1, 3000);
    AnyBoard fxo = Rack.sButton[0].anyBoard;
    // The FXO's timeslots are put on stream 6 through the two popup menus.
    CrossTableTest.popup(fxo.table, fxo.popupConnect, 0, 2, 0, "Get selected");
    CrossTableTest.popup(Mux.crossTable.tables[1], Mux.crossTable.popupIF, 2, 2, 0, "Put interface selection");
    assertEquals(1, slot(5, 3));
    assertTrue(Gui.edt(() -> Mux.rack.sComboBox[14].isEnabled()));
    RackTest.choose(14, "8MB Opt");
    // Replacing the common board leaves the FXO on timeslot 3 of stream 6.
    assertEquals(1, slot(5, 3));
    Gui.noEdtErrors();
  }
}
