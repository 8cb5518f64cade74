package common;

// Reading of the station's alarms for AlarmTask
public class GetAlarms
{
  // Reset the station's counters before the next reading
  public static boolean resetAlarm=false;

  // param: [0] number of 8-byte blocks, [1] first block, as AlarmInterface.getParam
  static void read(LocalSession lcl, short[] param) throws CommunicationError
  {
    // The flag is cleared only after the reset succeeds. A failed reset is tried again at the next
    // poll.
    if (resetAlarm)
    {
      lcl.resetAlarms();
      resetAlarm=false;
    }
    lcl.ReceiveAlarmMem(param[1],param[0]);
  }
}
