/*
 * Receives the local station, edits a board's text field, its combo box and two cross-table cells,
 * and sends. It then checks the saved files, and a fresh receive must bring back the same values.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

public class SendTest {
  /**
   * One local station of id 0xA0; RS232Test uses the same network.
   */
  static final String NETWORK = "station 1 net 0 id 0xA0 muxid 4097 password - protocol 1 name Alpha local\n";

  @Test
  void editedConfigurationReachesTheStationAndACopyIsSaved() throws Exception {
    int port = Gui.startStation(NETWORK);
    Gui.start(port);
    Gui.connect(port);
    Gui.receive();
    Gui.edt(() -> {
      AnyBoard board = Rack.sButton[1].anyBoard;
      Gui.findAll(board, JTextField.class, null).get(0).setText("south");
      Gui.findAll(board, JComboBox.class, null).get(1).setSelectedIndex(1);
      // Row 3, columns 3 and 4 of table 0 come back as strm[0][3] = 7 and tsSrc[0][3] = 9.
      Mux.crossTable.tables[0].setValueAt(new Integer(7), 3, 3);
      Mux.crossTable.tables[0].setValueAt(new Integer(9), 3, 4);
    });
    Gui.select("Send Cfg. to MUX");
    Gui.click(Mux.itemPanel, "Send configuration");
    Gui.waitTask(20000);
    assertEquals("OK", ProgressBar.status);
    // The saved copy 1.mcf holds the full 0x1000 (4096) bytes.
    assertEquals(0x1000, new File("1.mcf").length());
    // The text of sButton[1]'s board is listed under 2 128, so slots count from 1 in this file.
    assertTrue(new String(Files.readAllBytes(new File("1.dsc").toPath())).contains("2 128 south"));

    Gui.receive();
    assertEquals(7, Mux.crossTable.strm[0][3]);
    assertEquals(9, Mux.crossTable.tsSrc[0][3]);
    Gui.edt(() -> {
      AnyBoard board = Rack.sButton[1].anyBoard;
      assertEquals("south", Gui.findAll(board, JTextField.class, null).get(0).getText());
      assertEquals(1, Gui.findAll(board, JComboBox.class, null).get(1).getSelectedIndex());
    });
    Gui.noEdtErrors();
  }
}
