package common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Exchange of frames with the local station, over RS232 (Mux.localComm 0) or LAN (1), the same
 * bytes on both. A remote station is reached through the local one (commands 0x24, 0x25, 0x27).
 *
 * Request:  0xA5, protocol, command, p1, p2, n, data[0..n-1], checksum
 * Reply:    0x5A, n, ans[0..n-1], checksum            (n >= 7)
 * checksum: low byte of the sum of all preceding bytes of the frame.
 * ans[0] = the command, ans[1] = status: 0 OK, 245 wrong password (start command, otherwise a full
 * answer), 1 refused (no full access), 2 apply refused (checksum at 0xF7C), 3 unknown command or
 * address; ans[2..6] values, ans[7..] data read. A bad frame or an unreachable station gives no reply:
 * the reply is awaited timeoutDelay ms.
 * Commands: 0x00 firmware id, 0x01 start (p1, p2 password), 0x20 TS0 cross (p1 from, p2 to stream),
 * 0x24 address a station, 0x25 check the addressed remote, 0x27 HDLC stream, 0x28 far end's stream,
 * 0x30 net number, 0x34 station number, 0x10 read configuration (p1, p2 address, data[0] length-1),
 * 0x11 write configuration (p1, p2 address, data), 0x12 download check (ans[4..5] mux id,
 * ans[6..8] bytes 0xF41-0xF43), 0x13 higher layer (p1 what: 1 apply), 0x14 read alarms (p1 first
 * 8-byte block, p2 blocks), 0x15 reset alarms.
 */
public class LocalSession {
  /**
   * Time allowed for a whole reply, in ms, counted from sending.
   */
  public static int timeoutDelay = 1000;
  /**
   * Shared by all sessions, so only one request and its reply use the single link at a time.
   */
  static Object lock = new Object();

  public void checkLocalIF() throws CommunicationError {
    // a LAN connection that is being made is waited for
    long end = System.currentTimeMillis() + 6000;
    while (Mux.localComm == 1 && SocketIF.socketStatus.startsWith("Try") && System.currentTimeMillis() < end) {
      try {
        Thread.sleep(20);
      } catch (InterruptedException ex) {
      }
    }
    if (Mux.localComm == 0) {
      if (RS232IF.serialPort == null || !RS232IF.serialPort.isOpen())
        throw new CommunicationError("RS232 port is not open");
    } else if (SocketIF.muxSocket == null || SocketIF.muxSocket.isClosed()) {
      throw new CommunicationError("LAN connection is not open");
    }
  }

  public short[] SendAndReceive(short[] cmd, short protocol) throws CommunicationError {
    // cmd[0] is the command, cmd[1] p1 and cmd[2] p2. No data bytes are sent.
    return exchange(protocol, cmd[0], cmd[1], cmd[2], new byte[0]);
  }

  // Writes cfgMem[addr..addr+lenMinus1] to the station
  public void SendCfgMem(int addr, short lenMinus1) throws CommunicationError {
    // Example: addr 0x123 with lenMinus1 15 sends 16 bytes, with p1 0x01 and p2 0x23.
    exchange(CommonDeviceCommands.localProtocol, 0x11, addr >> 8, addr & 0xFF,
        Mux.getBytesFromCfg(addr, lenMinus1 + 1));
  }

  // Reads the station's configuration memory into cfgMem[addr..addr+lenMinus1]
  public void ReceiveCfgMem(int addr, short lenMinus1) throws CommunicationError {
    short[] ans = exchange(CommonDeviceCommands.localProtocol, 0x10, addr >> 8, addr & 0xFF,
        new byte[] {(byte)lenMinus1});
    copyData(ans, Mux.cfgMem, addr, lenMinus1 + 1);
  }

  // Reads blocks of 8 bytes of the station's alarms into Mux.alarmMem at the same place
  public void ReceiveAlarmMem(int block, int blocks) throws CommunicationError {
    short[] ans = exchange(CommonDeviceCommands.localProtocol, 0x14, block, blocks, new byte[0]);
    // Block 3 lands at alarmMem[24], and 2 blocks copy 16 bytes.
    copyData(ans, Mux.alarmMem, block * 8, blocks * 8);
  }

  // The data of an answer, ans[7..], into to[at..at+count-1]
  static void copyData(short[] ans, byte[] to, int at, int count) throws CommunicationError {
    // The reply must carry every requested byte after the 7 leading answer bytes.
    if (ans.length < 7 + count) throw new CommunicationError("Short answer");
    for (int i = 0; i < count; i++) to[at + i] = (byte)ans[7 + i];
  }

  public void resetAlarms() throws CommunicationError {
    exchange(CommonDeviceCommands.localProtocol, 0x15, 0, 0, new byte[0]);
  }

  public short[] downloadCheck() throws CommunicationError {
    short[] ans = exchange(CommonDeviceCommands.localProtocol, 0x12, 0, 0, new byte[0]);
    // ans[8] is the last byte of the download check, so shorter answers are refused.
    if (ans.length < 9) throw new CommunicationError("Short answer");
    return ans;
  }

  // 1 = apply the configuration just written
  public void higherLayer(short what, Object data) throws CommunicationError {
    // data is not sent; only p1 goes out.
    exchange(CommonDeviceCommands.localProtocol, 0x13, what, 0, new byte[0]);
  }

  short[] exchange(int protocol, int cmd, int p1, int p2, byte[] data) throws CommunicationError {
    synchronized (lock) {
      checkLocalIF();
      InputStream in;
      OutputStream out;
      try {
        if (Mux.localComm == 0) {
          in = RS232IF.serialPort.getInputStream();
          out = RS232IF.serialPort.getOutputStream();
        } else {
          in = SocketIF.muxSocket.getInputStream();
          out = SocketIF.muxSocket.getOutputStream();
        }
        // a late answer to an earlier command is dropped
        while (in.available() > 0) in.read();
        // Seven bytes of header and checksum plus the data. n is a single byte, so data must stay
        // under 256 bytes.
        byte[] frame = new byte[7 + data.length];
        frame[0] = (byte)0xA5;
        frame[1] = (byte)protocol;
        frame[2] = (byte)cmd;
        frame[3] = (byte)p1;
        frame[4] = (byte)p2;
        frame[5] = (byte)data.length;
        for (int i = 0; i < data.length; i++) frame[6 + i] = data[i];
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) sum += frame[i] & 0xFF;
        // Example: the bytes A5 01 10 00 00 01 0F sum to 0xC6, which becomes the last byte.
        frame[frame.length - 1] = (byte)sum;
        out.write(frame);
        out.flush();
        long end = System.currentTimeMillis() + timeoutDelay;
        while (true) {
          // Bytes before a 0x5A start are skipped, and the deadline still applies.
          if (readByte(in, end) != 0x5A) continue;
          int n = readByte(in, end);
          short[] ans = new short[n];
          // The reply's checksum also covers 0x5A and n.
          sum = 0x5A + n;
          for (int i = 0; i < n; i++) {
            ans[i] = (short)readByte(in, end);
            sum += ans[i];
          }
          // A checksum mismatch fails at once; there is no search for a later start byte.
          if (readByte(in, end) != (sum & 0xFF)) throw new CommunicationError("Checksum error in answer");
          // Replies that are too short or answer another command are ignored, and reading goes on.
          if (n < 7 || ans[0] != (cmd & 0xFF)) continue;
          // Status 245 on the start command is returned for the caller to check.
          if (ans[1] != 0 && !(cmd == 1 && ans[1] == 245))
            throw new CommunicationError("Station refused command " + Integer.toHexString(cmd)
                + " (code " + ans[1] + ")", ans[1]);
          return ans;
        }
      } catch (IOException ex) {
        // Port and socket I/O failures become CommunicationError, keeping the message.
        throw new CommunicationError("Communication error: " + ex.getMessage());
      }
    }
  }

  static int readByte(InputStream in, long end) throws IOException, CommunicationError {
    // Checks every 2 ms. The deadline is for the whole reply, not for each byte.
    while (in.available() <= 0) {
      if (System.currentTimeMillis() > end) throw new CommunicationError("No answer from station");
      try {
        Thread.sleep(2);
      } catch (InterruptedException ex) {
      }
    }
    int b = in.read();
    // -1 means the stream has ended.
    if (b < 0) throw new CommunicationError("Connection closed");
    return b;
  }
}
