/*
 * Against the station program, sends one area at a time: one board's settings from its window, the
 * synchronization setting, a Loop test with the whole configuration, and Remove all tests. After
 * each send it receives the configuration again to see that the change reached the station and
 * that an earlier change was not undone.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

public class PartialSendTest {

  @Test
  void boardSynchronizationAndRemoveAllTestsSendTheirAreas() throws Exception {
    int port = Gui.startStation(SendTest.NETWORK);
    Gui.start(port);
    Gui.connect(port);
    Gui.receive();

    // a board window's Send
    Gui.edt(() -> Gui.findAll(Rack.sButton[2].anyBoard, JComboBox.class, null).get(3).setSelectedIndex(1));
    Gui.click(Rack.sButton[2].anyBoard, "Send");
    Gui.waitTask(20000);
    Gui.receive();
    assertEquals(1, Gui.edt(() -> Gui.findAll(Rack.sButton[2].anyBoard, JComboBox.class, null).get(3).getSelectedIndex()));
    // Synchronization's Send
    Gui.select("Synchronization");
    Gui.edt(() -> Gui.findAll(Mux.itemPanel, JComboBox.class, null).get(0).setSelectedIndex(6));
    Gui.click(Mux.itemPanel, "Send Synchronization");
    Gui.waitTask(20000);
    Gui.receive();
    // The synchronization choice is kept at index 3944 of cfgMem.
    assertEquals(6, Mux.cfgMem[3944]);
    // a Loop test sent with the configuration
    CrossTableTest.popup(Mux.crossTable.tables[0], Mux.crossTable.popupIF, 5, 6, 0, "Loop");
    Gui.select("Send Cfg. to MUX");
    Gui.click(Mux.itemPanel, "Send configuration");
    Gui.waitTask(20000);

    Gui.receive();
    // Loop is stored as 1 for TS 6 of stream index 0.
    assertEquals(1, Mux.crossTable.tests[0][6]);

    Gui.click(Mux.crossTable, "Remove all tests");
    Gui.waitTask(20000);
    Gui.receive();
    assertEquals(0, Mux.crossTable.tests[0][6]);
    // Removing the tests leaves the synchronization sent earlier in place.
    assertEquals(6, Mux.cfgMem[3944]);
    Gui.noEdtErrors();
  }
}
