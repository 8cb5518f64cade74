/*
 * Relays TCP between the program and the station: each accepted program connection gets a fresh
 * connection to the station, a daemon thread copies the station's bytes back unchanged, and the
 * run loop forwards the program's frames one by one. Frames whose third byte is 0x11 are counted,
 * and the one that brings writes to holdAt is held until release is called; held tells the caller
 * that point was reached.
 */
package common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

// A TCP line between the program and the stand-in that holds the program's n-th block write until released
public class Line extends Thread {
  ServerSocket server;
  int stationPort;
  /**
   * At -1 no frame is ever held, since writes only counts up from 1.
   */
  volatile int holdAt = -1;
  volatile int writes = 0;
  volatile boolean held = false;
  boolean released = false;

  Line(int _stationPort) throws IOException {
    stationPort = _stationPort;
    server = new ServerSocket(0);
    setDaemon(true);
    start();
  }

  int port() {
    return server.getLocalPort();
  }

  synchronized void release() {
    released = true;
    notifyAll();
  }

  public void run() {
    try {
      while (true) {
        Socket program = server.accept();
        Socket station = new Socket("127.0.0.1", stationPort);
        Thread back = new Thread(() -> copy(station, program));
        back.setDaemon(true);
        back.start();
        InputStream in = program.getInputStream();
        OutputStream out = station.getOutputStream();
        byte[] frame = new byte[300];
        // A frame is a 6-byte head whose last byte n gives the data count, then n data bytes and
        // one more byte, n + 7 in all; with n at most 255 that is 262, within the 300-byte buffer.
        while (in.readNBytes(frame, 0, 6) == 6) {
          int n = frame[5] & 0xFF;
          in.readNBytes(frame, 6, n + 1);
          // The hold comes before the write, so the station never sees the held frame until it is
          // released.
          if (frame[2] == 0x11 && ++writes == holdAt) hold();
          out.write(frame, 0, n + 7);
          out.flush();
        }
      }
    } catch (IOException ex) {
    }
  }

  synchronized void hold() {
    held = true;
    // Loops because wait can return without a notify; if release came first there is no wait at
    // all, and an interrupt gives up and forwards the frame at once.
    while (!released) {
      try {
        wait();
      } catch (InterruptedException ex) {
        return;
      }
    }
  }

  /**
   * Ends quietly when either socket closes or fails.
   */
  static void copy(Socket from, Socket to) {
    try {
      from.getInputStream().transferTo(to.getOutputStream());
    } catch (IOException ex) {
    }
  }
}
