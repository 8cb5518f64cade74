/*
 * Keeps one TCP socket to the station in muxSocket. itemStateChanged closes the old socket, then
 * connects on a new thread with a five-second timeout, optionally from a fixed source port. The
 * attempt counter, changed only under the class lock, lets a late attempt see that it is stale.
 * stopSocket also bumps the counter, so a connection still pending is closed instead of kept.
 */
package common;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

// LAN local interface: a TCP connection to the local station
public class SocketIF {
  public static String hostName = "localhost";
  public static int socketDstPort = 0;
  public static int socketSrcPort = 0;
  public static String socketStatus = "";
  public static Socket muxSocket = null;
  static DisplaySocketStatus displayPanel = null;
  // Number of the last connection attempt: an older attempt that ends late is dropped
  static int attempt = 0;

  public static void setDisplayPanel(DisplaySocketStatus panel) {
    displayPanel = panel;
  }

  static void setStatus(String st) {
    socketStatus = st;
    if (displayPanel != null) displayPanel.setSocStatus(st);
  }

  // Closes the old connection and connects in the background
  public static void itemStateChanged() {
    final int myAttempt;
    // The settings are copied before the thread starts, so edits made meanwhile do not change an
    // attempt in flight.
    final String host = hostName;
    final int dstPort = socketDstPort;
    final int srcPort = socketSrcPort;
    final boolean withSrc = ReceiveCfg.withSourcePort;
    synchronized (SocketIF.class) {
      closeSocket();
      // Closing and numbering happen together under the lock, so a thread from an older attempt
      // cannot store its socket after this point.
      myAttempt = ++attempt;
    }
    setStatus("Try " + host + ":" + dstPort);
    new Thread() {
      public void run() {
        Socket s = new Socket();
        String st = "Status <OK>";
        try {
          if (withSrc) {
            // Reuse lets the fixed source port be bound again soon after an earlier connection on
            // it has closed.
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(srcPort));
          }
          s.connect(new InetSocketAddress(host, dstPort), 5000);
          s.setTcpNoDelay(true);
        } catch (IOException ex) {
          System.out.println(ex);
          st = "Status <Bad>";
          try {
            s.close();
          } catch (IOException ex2) {
          }
        }
        synchronized (SocketIF.class) {
          if (myAttempt != attempt) {
            try {
              s.close();
            } catch (IOException ex) {
            }
            return;
          }
          // The == test works because st always holds one of the two literals assigned above. A
          // failed attempt leaves muxSocket null.
          if (st == "Status <OK>") muxSocket = s;
        }
        setStatus(st);
      }
    }.start();
  }

  static void closeSocket() {
    if (muxSocket != null) {
      try {
        muxSocket.close();
      } catch (IOException ex) {
      }
      muxSocket = null;
    }
  }

  public static void stopSocket() {
    synchronized (SocketIF.class) {
      closeSocket();
      attempt++;
    }
    setStatus("");
  }
}
