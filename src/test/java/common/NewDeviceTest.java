/*
 * Creates a new device twice: without the service password only the cross-connector can be built,
 * with 8 slots of El4xe1 boards; once the service password is set, the flexible multiplexer builds
 * 15 slots, a Com4xE1 in the last, and 16 streams, and Scramble fills the cross table with more
 * than 100 connections.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

public class NewDeviceTest {

  @Test
  void crossConnectorThenServiceMultiplexerAndScramble() throws Exception {
    Gui.start(Gui.freePort());
    Gui.select("New");
    // The flexible multiplexer choice is disabled until the service password is given.
    assertFalse(Gui.edt(() -> Gui.find(Mux.itemPanel, JRadioButton.class, "Flexible multiplexsor").isEnabled()));
    Gui.click(Mux.itemPanel, "Create new device");
    Gui.waitFor(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing(), 5000);
    assertEquals("CrossConnect table", Gui.edt(() -> Mux.crossFrame.getTitle()));
    assertEquals(8, Rack.totalSlots);
    for (int i = 0; i < 8; i++) {
      final int slot = i;
      // Each slot's label names its four streams: slot 0 is 1-4 and slot 7 is 29-32.
      assertTrue(Gui.edt(() -> Gui.find(Mux.rack, JLabel.class, (slot * 4 + 1) + "-" + (slot * 4 + 4)) != null));
      assertEquals("interfaces.El4xe1", Gui.edt(() -> Rack.sButton[slot].anyBoard.getClass().getName()));
    }

    // the multiplexer and Scramble are service functions behind the ini's service password, with no built-in one
    Gui.select("Password");
    Gui.edt(() -> Gui.find(Mux.itemPanel, JPasswordField.class, null).setText("balkie"));
    Gui.click(Mux.itemPanel, "Set password");
    // A wrong password leaves ignorePass false.
    assertFalse(Mux.ignorePass);
    // The service password is set directly, as if read from the ini.
    Mux.servicePassword = "tech";
    Gui.edt(() -> Gui.find(Mux.itemPanel, JPasswordField.class, null).setText("tech"));
    Gui.click(Mux.itemPanel, "Set password");
    // Going to another item and back shows the New panel again, now with the flexible choice
    // enabled.
    Gui.select("Directories");
    Gui.select("New");
    Gui.edt(() -> Gui.find(Mux.itemPanel, JRadioButton.class, "Flexible multiplexsor").doClick());
    Gui.click(Mux.itemPanel, "Create new device");
    Gui.waitFor(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing() && Rack.totalSlots == 15, 5000);
    assertEquals(16, Mux.maxStreams);
    assertEquals("COMMON", Gui.edt(() -> Gui.find(Mux.rack, JLabel.class, "COMMON").getText()));
    assertEquals("interfaces.Com4xE1", Gui.edt(() -> Rack.sButton[14].anyBoard.getClass().getName()));
    assertEquals(16, Gui.edt(() -> Mux.crossTable.jComboBox[0].getItemCount()));

    Gui.click(Mux.itemPanel, "Scramble");
    Gui.waitFor(() -> Mux.crossTable != null && Mux.crossTable.isShowing(), 5000);
    // Counts connected slots over all 16 streams, TS 1 to 31, out of 496 possible.
    int connected = Gui.edt(() -> {
      int n = 0;
      for (int s = 0; s < 16; s++)
        for (int ts = 1; ts < 32; ts++)
          if (Mux.crossTable.strm[s][ts] != 0) n++;
      return n;
    });
    assertTrue(connected > 100, "scrambled cross-connects: " + connected);
    Gui.noEdtErrors();
  }
}
