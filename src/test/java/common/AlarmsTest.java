/*
 * Drives the Slot Alarms window against a simulated two-station network with four links, where
 * station 1 is local. It checks that the button is off before connecting, and that refreshed
 * counters and colours show slot 1 unlinked and slot 2 linked. It also checks that Reset clears
 * time and counters. Finally, a lost station must show the no-answer message and hide the alarm
 * panel.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

public class AlarmsTest {
  static final String NETWORK =
      "station 1 net 0 id 0xA0 muxid 4097 password - protocol 1 name Alpha local\n"
      + "station 2 net 0 id 0xA0 muxid 4098 password - protocol 1 name Beta\n"
      + "link 1 5 2 1\nlink 1 6 2 2\nlink 1 7 2 3\nlink 1 8 2 4\n";

  /**
   * Shared with AlarmWindowsTest. It waits up to 3 seconds for the alarms frame to show.
   */
  static void openAlarms() throws Exception {
    Gui.select("Alarms");
    Gui.click(Mux.itemPanel, "Receive alarms");
    Gui.waitFor(() -> CommonAlarms.alarmFrame != null && CommonAlarms.alarmFrame.isShowing(), 3000);
  }

  @Test
  void slotAlarmsFollowTheStationResetAndLostConnection() throws Exception {
    int port = Gui.startStation(NETWORK);
    Gui.start(port);
    assertFalse(Gui.edt(() -> ReceiveAlarms.jButton1.isEnabled()));
    Gui.connect(port);
    Gui.receive();
    openAlarms();
    assertEquals("Slot Alarms", Gui.edt(() -> CommonAlarms.alarmFrame.getTitle()));
    CommonAlarms alarms = CommonAlarms.mainPanel;
    // refreshed about once a second: time since start, slot 1 has ports without a link, slot 2 is linked
    Gui.waitFor(() -> alarms.time.getText().compareTo("00:00:03") >= 0, 8000);
    Gui.edt(() -> {
      assertEquals("OK", alarms.ok[1].getText());
      assertEquals(Color.GREEN, alarms.ok[1].getBackground());
      assertEquals("  ", alarms.ok[0].getText());
      assertTrue(Integer.parseInt(alarms.urgent[0].getText()) >= 2);
      assertEquals(Color.RED, alarms.urgent[0].getBackground());
      assertEquals("0", alarms.urgent[1].getText());
      assertEquals("Internal Sync", alarms.sync.getText());
    });

    // Reset clears the station's counters and time
    Gui.click(alarms, "Reset");
    // Both the clock and the urgent count are compared as text.
    Gui.waitFor(() -> alarms.time.getText().compareTo("00:00:02") < 0 && alarms.urgent[0].getText().compareTo("2") < 0, 5000);

    // a lost connection shows its message in the window
    Gui.station.destroy();
    Gui.waitFor(() -> ExceptionMessage.taskOutput.getText().contains("No answer from station"), 10000);
    Gui.waitFor(() -> !alarms.alarmPanel.isVisible(), 5000);
    Gui.click(alarms, "Close");
    // After Close, the frame reference is cleared and the rack's slot buttons become usable again.
    Gui.waitFor(() -> CommonAlarms.alarmFrame == null && Rack.sButton[0].isEnabled(), 3000);
    Gui.noEdtErrors();
  }
}
