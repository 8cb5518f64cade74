/*
 * Handles the command exchange with a local device and, through it, a remote one over an HDLC
 * port. Each method sends one three-value command through the shared LocalSession and retries on
 * CommunicationError until its try count runs out or ExceptionMessage.canceled is set, then throws
 * a new error. startNewCommandSequence must run first, because it stores the reply's protocol
 * value in the static localProtocol that later commands pass to SendAndReceive. The three sequence
 * methods chain these calls in a fixed order and copy replies into Mux.stationData, with slots 0
 * to 4 for the local station and 5 to 10 for the remote one.
 */
package common;

public class CommonDeviceCommands
{
  LocalSession lcl;
  /**
   * Shared by all instances; set from reply slot 3 of the opening command and passed to
   * SendAndReceive by every later command.
   */
  static short localProtocol=0xff;
  /**
   * Net number set by the sequence methods; getStationNum folds it into the station number it
   * returns.
   */
  int netNumber;
  /**
   * Highest device id this software accepts; a larger id fails the id check in
   * startNewCommandSequence and checkRemoteStation.
   */
  short maxDeviceID=160;

  public CommonDeviceCommands(LocalSession _lcl)
  {
    lcl=_lcl;
  }

  /**
   * Opens a session with command 1, carrying the password low byte then high byte, sent with
   * protocol 0xff; e.g. password 0x1234 gives {1,0x34,0x12}. Reply slot 2 is taken as the device
   * id and slot 3 as the protocol.
   */
  public short[] startNewCommandSequence(int password, int tries, boolean deviceIDCheck)
  throws CommunicationError
  {
    short[] ans={0,0,0,0,0,0,0};
    short deviceId=maxDeviceID;
    // Restores the static session timeout from Mux.globalTimeoutDelay; Download sets the same
    // field to 3000 before its last command.
    lcl.timeoutDelay=Mux.globalTimeoutDelay;
    lcl.checkLocalIF();
    do
    {
      try
      {
        ans=lcl.SendAndReceive(new short[] {1,(short)(password & 0xff),
          (short)((password >> 8) & 0xff)}, (short)0xff);
        localProtocol=ans[3];
        deviceId=ans[2];
        // Setting tries to zero is what ends the loop after a success.
        tries=0;
      }
      catch (CommunicationError ex)
      {
        ans=new short[] {0,0,0,0,0,0,0};
        // The count is decremented before the test, so 10 tries allow 10 attempts; a cancel stops
        // retrying at the next failure.
        if (--tries == 0 || ExceptionMessage.canceled)
          throw new CommunicationError ("Local communication error");
        ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
        // debug
        System.out.println(ex+" (Remain "+tries+" tries)");
      }
    } while (tries != 0);
    // Write access is granted unless reply slot 1 is 245 and passwords are not ignored.
    Mux.writeAccess=true;
    if ((ans[1] == 245) & (!Mux.ignorePass))
    {
      Mux.writeAccess=false;
      // A 245 status is refused outright only for an id within range whose protocol bit 0 is
      // clear; otherwise the session goes on with write access cleared.
      if((deviceId<=maxDeviceID) & ((localProtocol&1)==0))
        throw new CommunicationError ("Access denied. Enter correct password. ",0xff);
    }
    // An id above 160 is refused only when the caller asks for the check.
    if (deviceId>maxDeviceID && deviceIDCheck)
      throw new CommunicationError ("This software doesn't match with local device ",deviceId);
    return ans;
  }

  /**
   * Sends command 0 and returns the raw reply; the sequence methods store its slots 2 and 3 in
   * stationData.
   */
  public short[] getFirmwareId(int tries)
  throws CommunicationError
  {
    short[] ans={0,0,0,0,0,0,0};
    do
    {
      try
      {
        ans=lcl.SendAndReceive(new short[] {0,0,0}, localProtocol);
        tries=0;
      }
      catch (CommunicationError ex)
      {
        ans=new short[] {0,0,0,0,0,0,0};
        if (--tries == 0 || ExceptionMessage.canceled)
          throw new CommunicationError ("Local communication error");
        ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
        // debug
        System.out.println(ex+" (Remain "+tries+" tries)");
      }
    } while (tries != 0);
    return ans;
  }

  /**
   * Sends command 0x34 and builds (slot2 | netNumber<<1)*256 + slot3; e.g. net 3, slot 2 = 1 and
   * slot 3 = 32 give 7*256+32 = 1824, whose low 9 bits (288) are the station and higher bits the
   * net. Uses the netNumber field, so it must follow getNetNumber in a sequence method.
   */
  public int getStationNum(int tries)
  throws CommunicationError
  {
    int stationNumber=0;
    short[] ans;
    do
    {
      try
      {
        ans=lcl.SendAndReceive(new short[] {0x34,0,0},
            localProtocol);
        stationNumber=(ans[2]|(netNumber<<1))*256+ans[3];
        tries=0;
      }
      catch (CommunicationError ex)
      {
        if (--tries == 0 || ExceptionMessage.canceled)
          throw new CommunicationError ("Local communication error");
        ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
        // debug
        System.out.println(ex+" (Remain "+tries+" tries)");
      }
    } while (tries != 0);
    return stationNumber;
  }

  /**
   * Sends command 0x30 and returns reply slot 2; the local variable shadows the field, which
   * callers set from the returned value.
   */
  public int getNetNumber(int tries)
  throws CommunicationError
  {
    int netNumber=0;
    short[] ans;
    do
    {
      try
      {
        ans=lcl.SendAndReceive(new short[] {0x30,0,0},
            localProtocol);
        netNumber=ans[2];
        tries=0;
      }
      catch (CommunicationError ex)
      {
        if (--tries == 0 || ExceptionMessage.canceled)
          throw new CommunicationError ("Local communication error");
        ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
        // debug
        System.out.println(ex+" (Remain "+tries+" tries)");
      }
    } while (tries != 0);
    return netNumber;
  }

  /**
   * Packs the address the way getStationNum unpacks it: net 3, station 288 gives 288+(3<<9) =
   * 1824, so par1 = 7 and par2 = 32.
   */
  public void setStation(int netNumber, int stationNum, int tries)
  throws CommunicationError
  {
    short par1=(short)(((stationNum+(netNumber<<9)) >>8));
    short par2=(short)(stationNum & 0xff);
    do
    {
      try
      {
        lcl.SendAndReceive(new short[] {0x24,par1,par2}, localProtocol);
        tries=0;
      }
      catch (CommunicationError ex)
      {
        if (--tries == 0 || ExceptionMessage.canceled)
          throw new CommunicationError ("Local communication error");
        ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
        // debug
        System.out.println(ex+" (Remain "+tries+" tries)");
      }
    } while (tries != 0);
  }

  /**
   * Sends command 0x25 once setStation has addressed the far station; reply slot 2 is checked
   * against maxDeviceID like the local id.
   */
  public short[] checkRemoteStation(int tries, boolean deviceIDCheck)
  throws CommunicationError
  {
    short[] ans={0,0,0,0,0,0,0};
    short deviceId=maxDeviceID;
    do
    {
      try
      {
        ans=lcl.SendAndReceive(new short[] {0x25,0,0}, localProtocol);
        tries=0;
        deviceId=ans[2];
      }
      catch (CommunicationError ex)
      {
        ans=new short[] {0,0,0,0,0,0,0};
        if (--tries == 0 || ExceptionMessage.canceled)
          throw new CommunicationError("Remote communication error");
        ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
        // debug
        System.out.println(ex+" (Remain "+tries+" tries)");
      }
    } while (tries != 0);
    if (deviceId>maxDeviceID && deviceIDCheck)
      throw new CommunicationError ("This software doesn't match with remote device",deviceId);
    return ans;
  }

  /**
   * Command 0x27 with the transmit and receive port numbers as given; the sequence methods pass
   * the same value for both.
   */
  public void setHDLCPort(int tx, int rx, int tries)
  throws CommunicationError
  {
    do
    {
      try
      {
        lcl.SendAndReceive(new short[] {0x27,(short)tx,(short)rx},
            localProtocol);
        tries=0;
      }
      catch (CommunicationError ex)
      {
        if (--tries == 0 || ExceptionMessage.canceled)
          throw new CommunicationError ("Local communication error");
        ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
        // debug
        System.out.println(ex+" (Remain "+tries+" tries)");
      }
    } while (tries != 0);
  }

  /**
   * Command 0x20 with the two slot numbers; no reply data is used.
   */
  public void setTS0Cross(int fromSlot, int toSlot, int tries)
  throws CommunicationError
  {
    do
    {
      try
      {
        lcl.SendAndReceive(new short[] {0x20,(short)fromSlot,(short)toSlot},
            localProtocol);
        tries=0;
      }
      catch (CommunicationError ex)
      {
        if (--tries == 0 || ExceptionMessage.canceled)
          throw new CommunicationError ("Local communication error");
        ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
        // debug
        System.out.println(ex+" (Remain "+tries+" tries)");
      }
    } while (tries != 0);
  }

  /**
   * Command 0x28; returns reply slot 3 straight from the try block on the first success.
   */
  public int returnConnectionPort(int tries)
  throws CommunicationError
  {
    short[] ans;
    do
    {
    try
    {
      ans=lcl.SendAndReceive(new short[] {0x28,0,0}, localProtocol);
      tries=0;
      return(ans[3]);
    }
    catch (CommunicationError ex)
    {
      if (--tries == 0 || ExceptionMessage.canceled)
        throw new CommunicationError ("Local communication error");
      ExceptionMessage.msg(ex+" (Remain "+tries+" tries)");
      // debug
      System.out.println(ex+" (Remain "+tries+" tries)");
    }
    } while (tries != 0);
    return 0;
  }

  // return station number
  public int startLocalCommandSequence(boolean deviceIDCheck)
  throws CommunicationError
  {
    short[] answ;
    // clear data
    Mux.stationData[0]=0;
    // Slots 0 and 7 are zeroed first, so a failure part way leaves them zero rather than holding
    // values from an earlier station.
    Mux.stationData[7]=0;
    // start command sequence
    answ=startNewCommandSequence(Mux.password,10,deviceIDCheck);
    localProtocol=answ[3];
    Mux.stationData[0]=answ[2];
    Mux.stationData[1]=answ[3];
    setStation(0,0,10);
    // A device id of 0xf0 skips the firmware query, so slots 2 and 3 then take the id and protocol
    // from the opening reply.
    if (Mux.stationData[0] !=0xf0)
      answ=getFirmwareId(5);
    Mux.stationData[2]=answ[2];
    Mux.stationData[3]=answ[3];
    netNumber=getNetNumber(10);
    // Slot 3 is overwritten with the net number, so of the two values stored just before, only
    // slot 2 survives.
    Mux.stationData[3]=netNumber;
    // Slot 4 is refreshed only when the id check is requested; otherwise the returned value is
    // whatever slot 4 held before.
    if (deviceIDCheck)
      Mux.stationData[4]=getStationNum(10);
    return (Mux.stationData[4]);
  }

  // return station number
  public int startRemoteCommandSequence(int stationNum, int txrxHDLC, boolean deviceIDCheck)
  throws CommunicationError
  {
    int stan;
    short[] answ;
    // clear data
    Mux.stationData[0]=0;
    Mux.stationData[7]=0;
    // start command sequence
    answ=startNewCommandSequence(Mux.password,10,false);
    localProtocol=answ[3];
    Mux.stationData[0]=answ[2];
    Mux.stationData[1]=answ[3];
    setStation(0,0,10);
    if (Mux.stationData[0] !=0xf0)
      answ=getFirmwareId(5);
    Mux.stationData[2]=answ[2];
    Mux.stationData[3]=answ[3];
    netNumber=getNetNumber(10);
    Mux.stationData[3]=netNumber;
    Mux.stationData[4]=getStationNum(10);
    stan=Mux.stationData[4];
    // Only the low 9 bits are compared, so asking for the local station, e.g. 288 when slot 4
    // holds 1824, skips the remote steps and returns the local value.
    if (stationNum!=(Mux.stationData[4]&0x1ff))
    {
      // The port is set and the remote station addressed before checkRemoteStation, which is given
      // 60 tries.
      setHDLCPort(txrxHDLC,txrxHDLC,10);
      setStation(netNumber,stationNum,10);
      answ=checkRemoteStation(60,deviceIDCheck);
      Mux.stationData[5]=answ[2];
      Mux.stationData[6]=answ[3];
      if (Mux.stationData[5] !=0xf0)
        answ=getFirmwareId(5);
      Mux.stationData[8]=answ[2];
      Mux.stationData[9]=answ[3];
      // Read after the remote station is addressed, stored in slot 7 and returned in place of the
      // local number.
      Mux.stationData[7]=getStationNum(10);
      stan=Mux.stationData[7];
    }
    return (stan);
  }

  // return station number
  public int whoIsRemote(int txrxHDLC)
  throws CommunicationError
  {
    short[] answ;
    // clear data
    Mux.stationData[0]=0;
    Mux.stationData[7]=0;
    // start command sequence
    answ=startNewCommandSequence(Mux.password,10,false);
    localProtocol=answ[3];
    Mux.stationData[0]=answ[2];
    Mux.stationData[1]=answ[3];
    setStation(0,0,10);
    if (Mux.stationData[0] !=0xf0)
      answ=getFirmwareId(5);
    Mux.stationData[2]=answ[2];
    Mux.stationData[3]=answ[3];
    netNumber=getNetNumber(10);
    Mux.stationData[3]=netNumber;
    setHDLCPort(txrxHDLC,txrxHDLC,10);
    // Station 0x100 on net 0 gives par1 = 1 and par2 = 0.
    setStation(0,0x100,10);
    answ=checkRemoteStation(60,false);
    Mux.stationData[5]=answ[2];
    Mux.stationData[6]=answ[3];
    if (Mux.stationData[5] !=0xf0)
      answ=getFirmwareId(5);
    Mux.stationData[8]=answ[2];
    Mux.stationData[9]=answ[3];
    Mux.stationData[7]=getStationNum(10);
    // Slot 10 holds reply slot 3 of command 0x28 plus one, e.g. 1 becomes 2.
    Mux.stationData[10]=returnConnectionPort(10)+1;
    return (Mux.stationData[7]);
  }

}
