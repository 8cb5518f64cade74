package common;

// Asks who is at the far end of the chosen stream
public class GetOpposite implements NeedProgress
{
  public int progressLenght()
  {
    return 1;
  }

  public String titleName()
  {
    return "Opposite station";
  }

  public void start()
  {
    try
    {
      int stationNumber=new CommonDeviceCommands(new LocalSession()).whoIsRemote(Mux.txrxHDLC-1);
      // The low 9 bits are the station number and the rest is the net: 0x403 gives station 3, net
      // 2.
      Mux.calledStationNum=stationNumber&0x1ff;
      ExceptionMessage.msg("Opposite station "+Mux.calledStationNum+" (net "+(stationNumber>>9)+
          "), its stream "+Mux.stationData[10]);
      ProgressBar.incCurrent(1);
    }
    catch (CommunicationError ex)
    {
      ExceptionMessage.msg(ex.toString());
    }
    // the user reads the answer and presses Close
    ExceptionMessage.endlessDone=true;
  }
}
