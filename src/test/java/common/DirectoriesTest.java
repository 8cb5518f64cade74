/*
 * Checks that folders picked on the Directories panel are used elsewhere: a written configuration
 * lands in the configuration folder, and the Receive panel's route button is enabled only for a
 * station whose routing file exists there. The temp folders are made canonical so their paths
 * compare equal, as strings, to what the program keeps after the chooser.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class DirectoriesTest {

  @Test
  void configurationAndRoutingFoldersAreUsed() throws Exception {
    Gui.start(Gui.freePort());
    File cfgDir = Files.createTempDirectory("cfg").toFile().getCanonicalFile();
    File rouDir = Files.createTempDirectory("rou").toFile().getCanonicalFile();
    // The routing file is named after station 5, which is what enables the route button at the
    // end.
    Files.write(new File(rouDir, "5.rou").toPath(), "2 1 2\n".getBytes());

    Gui.select("Directories");
    // In depth-first order the first Get button sets the configuration folder and the second the
    // routing folder.
    JButton getCfg = Gui.edt(() -> Gui.findAll(Mux.itemPanel, JButton.class, "Get").get(0));
    JButton getRou = Gui.edt(() -> Gui.findAll(Mux.itemPanel, JButton.class, "Get").get(1));
    // Clicked later because the folder chooser is modal and Gui.chooseFile has to find and answer
    // it.
    SwingUtilities.invokeLater(() -> getCfg.doClick(0));
    Gui.chooseFile(cfgDir);
    Gui.waitFor(() -> cfgDir.getPath().equals(Mux.dirForCfgFiles), 3000);
    SwingUtilities.invokeLater(() -> getRou.doClick(0));
    Gui.chooseFile(rouDir);
    Gui.waitFor(() -> rouDir.getPath().equals(Mux.dirForRouFiles), 3000);

    // Write Cfg. opens its chooser in the configuration folder
    Gui.select("New");
    Gui.click(Mux.itemPanel, "Create new device");
    Gui.waitFor(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing(), 5000);
    Gui.select("Write Cfg. to file");
    Gui.click(Mux.itemPanel, "Write Configuration");
    Gui.chooseFile(new File(cfgDir, "here.mcf"));
    Gui.waitFor(() -> new File(cfgDir, "here.dsc").isFile(), 3000);
    // The path kept is the .mcf file, while the .dsc written beside it only signals that writing
    // finished.
    assertEquals(new File(cfgDir, "here.mcf").getPath(), Mux.lastAbsolutePath);

    // the route of station 5 is found in the routing folder
    Gui.select("Receive Cfg. From MUX");
    JButton route = Gui.edt(() -> Gui.find(Mux.itemPanel, JButton.class, "Set up route"));
    Gui.edt(() -> ((ReceiveCfg)Mux.itemPanel).fStationNum.setValue(new Integer(4)));
    // Station 4 has no 4.rou in the routing folder, so the button stays disabled.
    assertFalse(Gui.edt(() -> route.isEnabled()));
    Gui.edt(() -> ((ReceiveCfg)Mux.itemPanel).fStationNum.setValue(new Integer(5)));
    assertTrue(Gui.edt(() -> route.isEnabled()));
    Gui.noEdtErrors();
  }
}
