/*
 * Round-trips a configuration through files: edits on a new device are written as a .mcf and .dsc
 * pair, a second new device clears them, and reading the .mcf brings every edit back. Two failure
 * paths follow: writing into a folder that does not exist shows a message and keeps the last path,
 * and a .mcf with one flipped bit is refused while the CrossTable object on screen stays the same.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import interfaces.El4xe1;

public class FileTest {

  @Test
  void writeThenReadBringsBackTheConfigurationAndRefusesADamagedFile() throws Exception {
    Gui.start(Gui.freePort());
    File dir = Files.createTempDirectory("cfg").toFile();
    Gui.select("New");
    Gui.click(Mux.itemPanel, "Create new device");
    Gui.waitFor(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing(), 5000);
    // settings, descriptions and a cross-connect are edited
    Gui.edt(() -> {
      El4xe1 board = (El4xe1)Rack.sButton[1].anyBoard;
      Gui.findAll(board, JTextField.class, null).get(0).setText("north");
      Gui.findAll(board, JComboBox.class, null).get(5).setSelectedIndex(1);
      board.table.setValueAt("voice", 5, 3);
      // Row 3 of stream index 0 gets partner stream 7 in column 3 and partner TS 9 in column 4,
      // read back later as strm[0][3] and tsSrc[0][3].
      Mux.crossTable.tables[0].setValueAt(new Integer(7), 3, 3);
      Mux.crossTable.tables[0].setValueAt(new Integer(9), 3, 4);
    });

    Gui.select("Write Cfg. to file");
    Gui.click(Mux.itemPanel, "Write Configuration");
    // Given without an extension, the name gets .mcf and .dsc added, as the checks below show.
    Gui.chooseFile(new File(dir, "mine"));
    Gui.waitFor(() -> new File(dir, "mine.dsc").isFile(), 5000);
    // The configuration file has a fixed size of 0xF80, that is 3968 bytes.
    assertEquals(0xF80, new File(dir, "mine.mcf").length());
    String dsc = new String(Files.readAllBytes(new File(dir, "mine.dsc").toPath()));
    // The typed texts, the table description and the first text field, are kept in the .dsc as
    // text lines; the whole dsc text is the failure message.
    assertTrue(dsc.contains("2 37 voice") && dsc.contains("2 128 north"), dsc);
    // a folder that is gone: the user is told and the last path stays
    Gui.click(Mux.itemPanel, "Write Configuration");
    Gui.chooseFile(new File(dir, "gone/mine"));
    assertTrue(Gui.closeDialog().startsWith("Configuration not written"));
    assertEquals(new File(dir, "mine.mcf").getPath(), Mux.lastAbsolutePath);

    Gui.select("New");
    Gui.click(Mux.itemPanel, "Create new device");
    // Waiting for strm[0][3] to be 0 proves the new device has replaced the edited one before the
    // read restores 7.
    Gui.waitFor(() -> Mux.crossTable != null && Mux.crossTable.strm[0][3] == 0, 5000);

    Gui.select("Read Cfg. From file");
    Gui.click(Mux.itemPanel, "Read Configuration");
    Gui.chooseFile(new File(dir, "mine.mcf"));
    Gui.waitFor(() -> Mux.crossTable != null && Mux.crossTable.strm[0][3] == 7, 5000);
    assertEquals(9, Mux.crossTable.tsSrc[0][3]);
    Gui.edt(() -> {
      El4xe1 board = (El4xe1)Rack.sButton[1].anyBoard;
      assertEquals("north", Gui.findAll(board, JTextField.class, null).get(0).getText());
      assertEquals(1, Gui.findAll(board, JComboBox.class, null).get(5).getSelectedIndex());
      assertEquals("voice", board.table.getValueAt(5, 3));
    });
    // Both the Send and Write buttons are enabled once a configuration has been read.
    assertTrue(SendCfg.jButton1.isEnabled() && WriteCfg.jButton1.isEnabled());

    // a damaged file is refused and the configuration shown stays
    byte[] b = Files.readAllBytes(new File(dir, "mine.mcf").toPath());
    // Flipping the lowest bit of byte 0x100 is enough for the file to be reported as damaged.
    b[0x100] ^= 1;
    Files.write(new File(dir, "bad.mcf").toPath(), b);
    CrossTable shown = Mux.crossTable;
    Gui.click(Mux.itemPanel, "Read Configuration");
    Gui.chooseFile(new File(dir, "bad.mcf"));
    assertEquals("Damaged configuration file bad.mcf", Gui.closeDialog());
    // A refused read keeps the same CrossTable instance, not a rebuilt copy.
    assertSame(shown, Mux.crossTable);
    assertEquals(7, Mux.crossTable.strm[0][3]);
    Gui.noEdtErrors();
  }
}
