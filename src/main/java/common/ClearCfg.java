/*
 * Tears down the configuration shown now. It stops the alarm polling of the main alarm window and
 * of each board, disposes those windows, the board windows and the cross-connect and rack windows,
 * then clears the shared Mux and Rack references and slot counts so that a new configuration can
 * be built.
 */
package common;

import java.awt.Component;
import java.awt.Container;

// Removes the windows of the configuration shown now
public class ClearCfg {

  public static void run() {
    if (CommonAlarms.alarmFrame != null) {
      // stop(null) ends the polling without a callback.
      if (CommonAlarms.mainPanel != null) CommonAlarms.mainPanel.task.stop(null);
      CommonAlarms.alarmFrame.dispose();
      CommonAlarms.alarmFrame = null;
      CommonAlarms.mainPanel = null;
    }
    for (int i = 0; i < Rack.sButton.length; i++) {
      SlotButton sb = Rack.sButton[i];
      if (sb == null) continue;
      if (sb.anyBoard != null && sb.anyBoard.alarmFrame != null) {
        sb.anyBoard.task.stop(null);
        sb.anyBoard.alarmFrame.dispose();
        sb.anyBoard.alarmFrame = null;
      }
      if (sb.boardFrame != null) sb.boardFrame.dispose();
      Rack.sButton[i] = null;
    }
    if (Mux.crossFrame != null) Mux.crossFrame.dispose();
    if (Mux.rackFrame != null) Mux.rackFrame.dispose();
    Mux.crossFrame = null;
    Mux.rackFrame = null;
    Mux.crossTable = null;
    Mux.rack = null;
    Rack.visibleSlot = 0;
    Rack.totalSlots = 0;
  }

  /**
   * Empties nested containers depth first, so each child's components are removed before its
   * parent is emptied.
   */
  public static void removeComp(Component[] comp) {
    for (int i = 0; i < comp.length; i++) {
      if (comp[i] instanceof Container) {
        removeComp(((Container)comp[i]).getComponents());
        ((Container)comp[i]).removeAll();
      }
    }
  }
}
