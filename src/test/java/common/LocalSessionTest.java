/*
 * Runs LocalSession over a real loopback socket against a peer thread that answers each request
 * with the next prepared reply, checking how answers are matched, refused, rejected as short or
 * damaged, repeated, or missed. The answers array must follow the order of the calls below, since
 * the peer hands out exactly one entry per request it reads.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

// The frame rules of LocalSession against a peer that answers with the bytes a test gives it
public class LocalSessionTest {

  /**
   * Builds a reply frame: 0x5A, the data length, the data, then the low byte of the sum of all
   * preceding bytes; reply(1, 2) gives 5A 02 01 02 5F.
   */
  static byte[] reply(int... ans) {
    byte[] f = new byte[ans.length + 3];
    f[0] = 0x5A;
    f[1] = (byte)ans.length;
    int sum = 0x5A + ans.length;
    for (int i = 0; i < ans.length; i++) {
      f[2 + i] = (byte)ans[i];
      sum += ans[i];
    }
    f[f.length - 1] = (byte)sum;
    return f;
  }

  @Test
  void answersAreCheckedAndRefusalsThrow() throws Exception {
    ServerSocket server = new ServerSocket(0);
    Mux.localComm = 1;
    SocketIF.muxSocket = new Socket("127.0.0.1", server.getLocalPort());
    Socket peer = server.accept();
    InputStream in = peer.getInputStream();
    OutputStream out = peer.getOutputStream();
    LocalSession lcl = new LocalSession();
    // Shortened so the no-answer case at the end fails quickly.
    LocalSession.timeoutDelay = 300;
    byte[][] answers = {
        concat(reply(0x30, 0, 9, 0, 0, 0, 0), reply(0x34, 0, 1, 44, 0, 0, 0)), // a late answer, then the one asked
        reply(1, 245, 0xA0, 1, 0, 0, 0),                                        // wrong password: still an answer
        reply(0x11, 1, 0, 0, 0, 0, 0),                                          // write refused
        reply(0x12, 0, 0, 0, 0x01, 0x10),                                       // too short
        {0x5A, 7, 0x30, 0, 3, 0, 0, 0, 0, 0},                                   // bad checksum
        {0x5A, 7, 0x28, 0, 0, 5, 0, 0, 0, 0}, reply(0x28, 0, 0, 5, 0, 0, 0)};   // a bad answer, then the one asked again
    // Reads one request, a 6-byte head plus head[5] + 1 bytes, before sending each answer; once
    // the array is used up it stops answering.
    Thread peerThread = new Thread(() -> {
      try {
        for (byte[] a : answers) {
          byte[] head = in.readNBytes(6);
          in.readNBytes((head[5] & 0xFF) + 1);
          out.write(a);
        }
      } catch (Exception e) {
      }
    });
    peerThread.start();

    // The first answer starts with a 0x30 reply that does not match the 0x34 asked, so the session
    // skips it and returns the second; index 3 of the result is 44.
    short[] ans = lcl.SendAndReceive(new short[] {0x34, 0, 0}, (short)0xFF);
    assertEquals(44, ans[3]);
    // A reply to a wrong password is still a well-formed answer, returned and not thrown.
    assertEquals(245, lcl.SendAndReceive(new short[] {1, 0, 0}, (short)0xFF)[1]);
    // The refusal's code is taken from the second byte of the 0x11 reply.
    CommunicationError refused = assertThrows(CommunicationError.class, () -> lcl.SendCfgMem(0x800, (short)127));
    assertEquals(1, refused.code);
    assertThrows(CommunicationError.class, () -> lcl.downloadCheck());
    // The checksum byte is 0 while the bytes before it sum to 0x94 (0x5A + 7 + 0x30 + 3).
    CommunicationError bad = assertThrows(CommunicationError.class, () -> lcl.SendAndReceive(new short[] {0x30, 0, 0}, (short)0));
    assertEquals("Checksum error in answer", bad.toString());
    // The first 0x28 reply has a bad checksum, so port 5 comes from the second, valid one, which
    // the peer only sends for a further request.
    assertEquals(5, new CommonDeviceCommands(lcl).returnConnectionPort(2));
    // no answer at all
    assertEquals("No answer from station",
        assertThrows(CommunicationError.class, () -> lcl.SendAndReceive(new short[] {0, 0, 0}, (short)0)).toString());
    // With muxSocket null, checkLocalIF reports the LAN connection as not open.
    SocketIF.muxSocket = null;
    assertEquals("LAN connection is not open", assertThrows(CommunicationError.class, () -> lcl.checkLocalIF()).toString());
    server.close();
  }

  static byte[] concat(byte[] a, byte[] b) {
    byte[] c = new byte[a.length + b.length];
    System.arraycopy(a, 0, c, 0, a.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }
}
