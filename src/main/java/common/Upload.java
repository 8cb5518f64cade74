/*
 * Reads a range of configuration memory from a local or remote station as a NeedProgress task.
 * start opens a command sequence, reads the station's mux id and fetches numBlocks blocks from
 * startAddr, stepping the progress bar once per block. Each request gets up to 20 tries, and the
 * last failed try sets endlessDone so the window waits for Close. Only a complete run records the
 * station numbers and id and sets Mux.uploaded.
 */
package common;

public class Upload implements NeedProgress
{
  int startAddr;
  int numBlocks;
  int blockLenght;
  // station whose configuration was received last
  public static int selfStationNumber = 0;
  // the local station at that time
  public static int localStationNumber = 0;
  public static int muxId = 0;

  public Upload(int _startAddr, int _numBlocks, int _blockLenght)
  {
    startAddr=_startAddr;
    numBlocks=_numBlocks;
    blockLenght=_blockLenght;
  }

  public int progressLenght()
  {
    return numBlocks;
  }

  public String titleName()
  {
    return "Receiving from Mux";
  }

  public void start()
  {
    int tries;
    int stationNumber;
    int id=0;
    LocalSession lcl=new LocalSession();
    CommonDeviceCommands cmd=new CommonDeviceCommands(lcl);
    short[] ans;

    try
    {
      if(Mux.calledStationNum==0)  // local communication
        stationNumber=cmd.startLocalCommandSequence(true);
      else  // remote communication
        stationNumber=cmd.startRemoteCommandSequence(Mux.calledStationNum,Mux.txrxHDLC-1,true);
    }
    catch (CommunicationError ex)
    {
      ExceptionMessage.endlessDone=true;
      ExceptionMessage.msg(ex.toString());
      System.out.println(ex);
      return;
    }
    // mux id of the station
    tries=20;
    do
    {
      try
      {
        ans=lcl.downloadCheck();
        // The id is a low and a high word. For example, answer words 3 and 16 give 3 + 4096 =
        // 4099.
        id=ans[4] + 256 * ans[5];
        tries=0;
      }
      catch (CommunicationError ex)
      {
        // The non-short-circuit | always decrements tries, also when the task was cancelled.
        if ((--tries == 0) | ExceptionMessage.canceled)
        {
          ExceptionMessage.endlessDone=true;
          ExceptionMessage.msg("Communication error");
          return;
        }
        ExceptionMessage.msg(ex.toString()+" (Remain "+tries+" tries)");
      }
    } while (tries != 0);
    for (int i=0;i<numBlocks;i++)
    {
      // A cancel between blocks returns without setting endlessDone, so ProgressTask reports
      // Cancel.
      if (ExceptionMessage.canceled) return;
      tries=20;
      do
      {
        try
        {
          // Blocks start at startAddr, startAddr+blockLenght and so on. The length sent is one
          // less than the block size, for example 127 for 128-byte blocks.
          lcl.ReceiveCfgMem(startAddr+i*blockLenght,(short)(blockLenght-1));
          tries=0;
        }
        catch (CommunicationError ex)
        {
          if ((--tries == 0) | ExceptionMessage.canceled)
          {
            ExceptionMessage.endlessDone=true;
            ExceptionMessage.msg("Communication error");
            return;
          }
          ExceptionMessage.msg(ex.toString()+" (Remain "+tries+" tries)");
        }
      } while (tries != 0);
      ProgressBar.incCurrent(1);
    }
    selfStationNumber=stationNumber;
    localStationNumber=Mux.stationData[4];
    muxId=id;
    Mux.uploaded=true;
  }
}
