/*
 * Checks the refusals a send can meet: no password, a station that denies reads, a configuration
 * received from another station, and one from another device type. Station and stream are set
 * through the receive panel. send() returns the closed progress message or ProgressBar.status.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;

public class StationChecksTest {
  /**
   * Every station has the password secret; station 1 links stream 1 to station 2 and stream 2 to
   * station 3.
   */
  static final String NETWORK =
      "station 1 net 0 id 0xA0 muxid 4097 password secret protocol 1 name Alpha local\n"
      + "station 2 net 0 id 0xA0 muxid 4098 password secret protocol 1 name Beta\n"
      + "station 3 net 0 id 0x9F muxid 4099 password secret protocol 1 name Gamma\n"
      + "link 1 1 2 1\nlink 1 2 3 1\n";

  static void station(int station, int stream) throws Exception {
    Gui.select("Directories");
    Gui.select("Receive Cfg. From MUX");
    // Station 0 means the local one; the next receive or send goes to this station over this
    // stream.
    Gui.edt(() -> {
      ((ReceiveCfg)Mux.itemPanel).fStationNum.setValue(new Integer(station));
      ((ReceiveCfg)Mux.itemPanel).ftxrxHDLC.setValue(new Integer(stream));
    });
  }

  static String send() throws Exception {
    Gui.select("Send Cfg. to MUX");
    Gui.click(Mux.itemPanel, "Send configuration");
    Gui.waitFor(() -> ProgressBar.task.isDone(), 20000);
    // After the task is done, it returns the progress window's message when
    // ExceptionMessage.endlessDone is set, else the bare status.
    return ExceptionMessage.endlessDone ? Gui.closeProgress() : ProgressBar.status;
  }

  @Test
  void passwordAndTheStationsOwnChecks() throws Exception {
    int port = Gui.startStation(NETWORK);
    Gui.start(port);
    Gui.connect(port);
    // a wrong password reads but does not write
    Gui.receive();
    // Protocol 1 has bit 0 set, so this station serves reads without the password but refuses
    // writes.
    assertTrue(send().contains("This function requires password for full access"));
    // a station whose reads need it refuses the receive: nothing is left to send
    Gui.connect(Gui.startStation(NETWORK.replace("protocol 1 name Alpha", "protocol 0 name Alpha")));
    Gui.click(Mux.itemPanel, "Receive configuration");
    assertTrue(Gui.closeProgress().contains("Access denied"));
    Gui.select("Synchronization");
    assertFalse(SendCfg.jButton1.isEnabled() || WriteCfg.jButton1.isEnabled() || Synchronization.jButton1.isEnabled());
    // the password set in its panel goes with the next command
    Gui.select("Password");
    // Once secret is set, the session password matches the station's, so the same receive and send
    // pass.
    Gui.edt(() -> Gui.find(Mux.itemPanel, JPasswordField.class, null).setText("secret"));
    Gui.click(Mux.itemPanel, "Set password");
    Gui.connect(port);
    Gui.receive();
    assertEquals("OK", send());

    // a configuration received from another station
    station(2, 1);
    Gui.receive();
    assertTrue(Gui.edt(() -> Mux.rackFrame.getTitle()).contains("Station: 2 (Beta)"));
    station(0, 1);
    assertTrue(send().contains("Receive old configuration before Send new configuration!"));
    // one of another device type
    station(3, 2);
    Gui.receive();
    station(0, 1);
    assertTrue(send().contains("Trying to send invalid configuration!"));
    Gui.noEdtErrors();
  }
}
