package common;

// A window that shows alarms polled from the station by AlarmTask
public interface AlarmInterface {
  /**
   * Runs on the event thread after each successful alarm reading.
   */
  void processAlarms();
  void hideAlarms();
  // [0] number of 8-byte blocks, [1] first block in Mux.alarmMem
  short[] getParam();
}
