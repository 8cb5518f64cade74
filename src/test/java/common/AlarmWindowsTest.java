/*
 * Drives the alarm windows against a simulated station. After a receive and a send with an FXO in
 * slot 1, where the station has no board, the slot button in Slot Alarms opens that board's window
 * with its mismatch panel, and Close returns to Slot Alarms. The common board's own Alarms button
 * then opens its window with no Slot Alarms window. Closing it re-enables the rack's slot buttons.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class AlarmWindowsTest {

  @Test
  void slotButtonOpensTheBoardsAlarmsAndCloseComesBack() throws Exception {
    int port = Gui.startStation("station 3 net 0 id 0x9F muxid 4099 password - protocol 1 name Gamma local\n");
    Gui.start(port);
    Gui.connect(port);
    Gui.receive();
    // an FXO is configured in slot 1, where the station has no board
    RackTest.choose(0, "FXO");
    Gui.select("Send Cfg. to MUX");
    Gui.click(Mux.itemPanel, "Send configuration");
    // The send must finish before the alarms are opened, so the station holds the FXO
    // configuration.
    Gui.waitTask(20000);
    AlarmsTest.openAlarms();
    Gui.click(CommonAlarms.alarmFrame.getContentPane(), "FXO->1");
    AnyBoard fxo = Rack.sButton[0].anyBoard;
    Gui.waitFor(() -> fxo.alarmFrame != null && fxo.alarmFrame.isShowing() && fxo.mismatchedBoard.isShowing(), 5000);
    assertEquals("Alarms from FXO in Slot 1", Gui.edt(() -> fxo.alarmFrame.getTitle()));
    Gui.click(fxo.alarmFrame.getContentPane(), "Close");
    Gui.waitFor(() -> CommonAlarms.alarmFrame != null && CommonAlarms.alarmFrame.isShowing()
        && CommonAlarms.mainPanel.alarmPanel.isShowing(), 5000);
    Gui.click(CommonAlarms.alarmFrame.getContentPane(), "Close");

    // the common board's own Alarms button: its ports have no link
    AnyBoard common = Rack.sButton[14].anyBoard;
    Gui.edt(() -> Rack.sButton[14].doClick(0));
    Gui.click(common, "Alarms");
    // The first cell reads ! because the common board's ports have no link in this one-station
    // network.
    Gui.waitFor(() -> common.alarmFrame != null && "!".equals(common.alarmTable.getValueAt(0, 0)), 5000);
    assertTrue(CommonAlarms.alarmFrame == null);
    Gui.click(common.alarmFrame.getContentPane(), "Close");
    Gui.waitFor(() -> common.alarmFrame == null && Rack.sButton[0].isEnabled(), 3000);
    Gui.noEdtErrors();
  }
}
