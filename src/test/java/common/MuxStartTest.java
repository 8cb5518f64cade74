/*
 * Starts the program, checks the desktop and Control Panel titles, then selects each Control Panel
 * item in turn, requiring each to show a panel different from the one shown before it.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

public class MuxStartTest {

  @Test
  void desktopAndControlPanelWithEveryItem() throws Exception {
    Gui.start(Gui.freePort());
    assertEquals("EcoMux ver. 1.0.2", Gui.edt(() -> Mux.desktopFrame.getTitle()));
    assertEquals("Control Panel", Gui.edt(() -> Mux.mainFrame.getTitle()));
    String[] items = {"Receive Cfg. From MUX", "Send Cfg. to MUX", "Read Cfg. From file", "Write Cfg. to file",
        "Alarms", "New", "Synchronization", "Local station settings", "Directories", "Password", "About"};
    JPanel last = null;
    for (String item : items) {
      Gui.select(item);
      JPanel shown = Gui.edt(() -> Mux.itemPanel);
      // The item name is the failure message, so a failing check names its item.
      assertTrue(shown != null && shown != last && shown.isShowing(), item);
      last = shown;
    }
    Gui.noEdtErrors();
  }
}
