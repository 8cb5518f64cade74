/*
 * Sends the in-memory configuration Mux.cfgMem to a device in fixed-size blocks, reporting
 * progress through NeedProgress. start opens a local or remote command sequence, confirms that the
 * device's identity bytes and mux id match the loaded configuration, stamps the version and
 * checksum, sends each block, then issues a final higher-layer command. After a full-memory send,
 * or when Mux.uploaded is set, it writes the configuration and descriptions to files named after
 * the station. Failures are reported through ExceptionMessage and end start with a return instead
 * of an exception.
 */
package common;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Download implements NeedProgress
{
  int startAddr;
  int numBlocks;
  int blockLenght;
  int selfStationNumber;
  /**
   * Static; holds the mux id read from the device, compared with Upload.muxId.
   */
  public static int muxId = 0;

  public Download(int _startAddr, int _numBlocks, int _blockLenght)
  {
    startAddr=_startAddr;
    numBlocks=_numBlocks;
    blockLenght=_blockLenght;
  }

  /**
   * One progress step per block; start advances the bar once per block sent.
   */
  public int progressLenght()
  {
    return numBlocks;
  }

  public String titleName()
  {
    return "Sending to Mux";
  }

  public void start()
  {
    int tries=20;
    int addr;
    LocalSession lcl=new LocalSession();
    CommonDeviceCommands cmd=new CommonDeviceCommands(lcl);
    short[] ans;

    // Called station 0 means the directly attached device; the remote path passes Mux.txrxHDLC
    // minus one as the HDLC port.
    if(Mux.calledStationNum==0)  // local communication
    {
      try
      {
        selfStationNumber=cmd.startLocalCommandSequence(true);
      }
      catch (CommunicationError ex)
      {
        ExceptionMessage.endlessDone=true;
        ExceptionMessage.msg(ex.toString());
        System.out.println(ex);
        return;
      }
      // check is priviledge for write to Mux
      if (!Mux.writeAccess)
      {
        // Write access is checked on the local path only; startNewCommandSequence clears it when
        // the reply status is 245 and passwords are not ignored.
        ExceptionMessage.endlessDone=true;
        ExceptionMessage.msg("This function requires password for full access");
        return;
      }
    }
    else  // remote communication
    {
      try
      {
        selfStationNumber=cmd.startRemoteCommandSequence(Mux.calledStationNum,Mux.txrxHDLC-1,true);
      }
      catch (CommunicationError ex)
      {
        ExceptionMessage.endlessDone=true;
        ExceptionMessage.msg(ex.toString());
        System.out.println(ex);
        return;
      }
    }
    // check is muxId correct
    tries=20;
    do
    {
      try
      {
        ans=lcl.downloadCheck();

        // Reply slots 6 to 8 must equal configuration bytes 0xf41 to 0xf43, compared via Mux.B2S;
        // Mux.ignorePass bypasses this and the mux id test.
        if (((ans[6] != Mux.B2S(Mux.cfgMem[0xf41])) |
            (ans[7] != Mux.B2S(Mux.cfgMem[0xf42])) |
            (ans[8] != Mux.B2S(Mux.cfgMem[0xf43]))) &
            (!Mux.ignorePass))
        {
          ExceptionMessage.endlessDone=true;
          ExceptionMessage.msg("Trying to send invalid configuration!");
          return;
        }
        // Little-endian from slots 4 and 5, e.g. 0x34 and 0x12 give 0x1234; stored in the static
        // field before the comparison, so it is kept even on a mismatch.
        muxId= ans[4] + 256 * ans[5];
        tries=0;
        if ((muxId != Upload.muxId) & (!Mux.ignorePass))
        {
          ExceptionMessage.endlessDone=true;
          ExceptionMessage.msg("Receive old configuration before Send new configuration!");
          return;
        }
      }
      catch (CommunicationError ex)
      {
        // This loop does not test ExceptionMessage.canceled; only its 20 tries end it.
        if (--tries == 0)
        {
          ExceptionMessage.endlessDone=true;
          ExceptionMessage.msg("Communication error");
          // debug
          System.out.println("Communication error");
          return;
        }
        ExceptionMessage.msg(ex.toString()+" (Remain "+tries+" tries)");
        // debug
        System.out.println(ex+" (Remain "+tries+" tries)");
      }
    } while (tries != 0);
    // setup version of cfgMem
    Mux.cfgMem[0xf44]=(byte)(Mux.version&0xff);
    // Low byte at 0xf44 and high byte at 0xf45; putChecksum runs after both are written.
    Mux.cfgMem[0xf45]=(byte)(Mux.version>>8&0xff);
    Mux.putChecksum();
    for (int i=0;i<numBlocks;i++)
    {
      // Cancellation is tested before each block, so a cancel stops between blocks and skips the
      // final command and the file save.
      if (ExceptionMessage.canceled) return;
      // E.g. start 0, length 128, block 3 sends from address 384; the length is passed minus one.
      addr=startAddr+i*blockLenght;
      tries=20;
      do
      {
        try
        {
          lcl.SendCfgMem(addr,(short)(blockLenght-1));
          tries=0;
        }
        catch (CommunicationError ex)
        {
          if ((--tries == 0) | ExceptionMessage.canceled)
          {
            ExceptionMessage.endlessDone=true;
            ExceptionMessage.msg("Communication error");
            // debug
            System.out.println("Communication error");
            return;
          }
          ExceptionMessage.msg(ex.toString()+" (Remain "+tries+" tries)");
          // debug
          System.out.println(ex+" (Remain "+tries+" tries)");
        }
      } while (tries != 0);
      ProgressBar.incCurrent(1);
    }
    // perform internal initialization of configuration
    tries=20;
    do
    {
      try
      {
        // Raises the static session timeout to 3000 for this command; startNewCommandSequence sets
        // it back from Mux.globalTimeoutDelay.
        LocalSession.timeoutDelay=3000;
        lcl.higherLayer((short)1,null);
        tries=0;
      }
      catch (CommunicationError ex)
      {
        if (--tries == 0)
        {
          ExceptionMessage.endlessDone=true;
          ExceptionMessage.msg("Communication error");
          // debug
          System.out.println("Communication error");
          return;
        }
        ExceptionMessage.msg(ex.toString()+" (Remain "+tries+" tries)");
        // debug
        System.out.println(ex+" (Remain "+tries+" tries)");
      }
    } while (tries != 0);
    // Save cfg and dsc file
    if ((startAddr==0) & (numBlocks>30) & (blockLenght==128) | Mux.uploaded)
    {
      // Reached when a send starts at 0 with more than 30 blocks of 128, or when Mux.uploaded is
      // set, since & binds tighter than |. Files are named by the station's low 9 bits, e.g. 1824
      // gives 288.mcf and 288.dsc.
      String filePathDescr=Integer.toString(selfStationNumber&0x1ff)+".dsc";
      String filePathCfg=Integer.toString(selfStationNumber&0x1ff)+".mcf";
      try (FileOutputStream file=new FileOutputStream(Mux.dirForCfgFiles+File.separatorChar+filePathCfg))
      {
        int i;
        DataOutputStream out=new DataOutputStream(file);
        // Writes exactly 0x1000 bytes of cfgMem whatever the number of blocks sent.
        for (i=0; i < 0x1000; i++)
        {
          out.write(Mux.cfgMem[i]);
        }
        out.flush();
        out.close();
      }
      catch (IOException ioe)
      {
        System.out.println(ioe);
        ExceptionMessage.endlessDone=true;
        ExceptionMessage.msg("Configuration sent, but not saved in "+Mux.dirForCfgFiles+": "+ioe.getMessage());
        // Returning here skips the descriptions file, so no .dsc is written when the .mcf fails.
        return;
      }
      Mux.descriptions.writeToFile(Mux.dirForCfgFiles+File.separatorChar+filePathDescr);
    }
  }

}
