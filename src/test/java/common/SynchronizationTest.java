/*
 * Synchronization must stay disabled until a device exists. For a new device the test lists the
 * clock sources, and the two chosen sources must land in cfgMem. The choice must come back when
 * the panel is shown again.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

public class SynchronizationTest {

  @Test
  void sourcesListedAndStoredInTheConfiguration() throws Exception {
    Gui.start(Gui.freePort());
    assertFalse(Gui.edt(() -> Synchronization.jButton1.isEnabled()));
    Gui.select("New");
    Gui.click(Mux.itemPanel, "Create new device");
    Gui.waitFor(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing(), 5000);
    assertTrue(Gui.edt(() -> Synchronization.jButton1.isEnabled()));

    Gui.select("Synchronization");
    JComboBox source1 = Gui.edt(() -> Gui.findAll(Mux.itemPanel, JComboBox.class, null).get(0));
    JComboBox source2 = Gui.edt(() -> Gui.findAll(Mux.itemPanel, JComboBox.class, null).get(1));
    // 34 items, with Internal Sync first, Port 5 at index 5 and External Sync last at 33.
    assertEquals(34, Gui.edt(() -> source1.getItemCount()));
    assertEquals("Internal Sync", Gui.edt(() -> source1.getItemAt(0).toString()));
    assertEquals("Port 5", Gui.edt(() -> source1.getItemAt(5).toString()));
    assertEquals("External Sync", Gui.edt(() -> source1.getItemAt(33).toString()));
    Gui.edt(() -> source1.setSelectedIndex(5));
    Gui.edt(() -> source2.setSelectedIndex(33));
    // A source is stored as its item index: Port 5 gives 5 at 3944 and External Sync gives 33
    // (0x21) at 3945. The high bytes at 3947 and 3948 are both 0 here.
    assertEquals(5, Mux.cfgMem[3944]);
    assertEquals(0x21, Mux.cfgMem[3945]);
    assertEquals(0, Mux.cfgMem[3947] + Mux.cfgMem[3948]);

    // shown again, the choice comes back from the configuration
    Gui.select("Directories");
    Gui.select("Synchronization");
    assertEquals("Port 5", Gui.edt(() -> source1.getSelectedItem().toString()));
    Gui.noEdtErrors();
  }
}
