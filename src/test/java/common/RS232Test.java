/*
 * Runs the serial path end to end. socat pseudo-terminals are joined to the port from
 * Gui.startStation. The program must list and open them, report status texts and button colours,
 * and pass a send/receive round trip. The tests also switch between RS232 and LAN and check the
 * ini values a child run leaves. Each pseudo-terminal must exist before the program lists ports,
 * so socat runs before Gui.start.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

public class RS232Test {

  // A pseudo-terminal /dev/<name> that socat links to the stand-in's port, as README says
  static Process socat(String name, int port) throws Exception {
    // raw with echo=0 passes the frame bytes through unchanged, and the link name under /dev is
    // what the program lists.
    Process p = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/" + name, "tcp:127.0.0.1:" + port).start();
    // Destroys socat when the JVM exits, also when a test fails before it destroys the process
    // itself.
    Runtime.getRuntime().addShutdownHook(new Thread(() -> p.destroy()));
    // Polls every 50 ms for up to 5000 ms for the link; on timeout it returns anyway, and the
    // later port assertions fail instead.
    long end = System.currentTimeMillis() + 5000;
    while (!new File("/dev/" + name).exists() && System.currentTimeMillis() < end) Thread.sleep(50);
    return p;
  }

  @Test
  void receiveAndSendOverTheSerialPortThenSwitchToLan() throws Exception {
    int port = Gui.startStation(SendTest.NETWORK);
    socat("ttyUSB91", port);
    // ttyUSB92 is killed right after Gui.start, so it is still found in RS232IF.ports, but opening
    // it gives Status <Bad> and a red receive button.
    Process gone = socat("ttyUSB92", port);
    Gui.start(port);
    gone.destroy();
    gone.waitFor();

    Gui.select("Receive Cfg. From MUX");
    ReceiveCfg panel = (ReceiveCfg)Mux.itemPanel;
    JButton receive = Gui.edt(() -> Gui.find(panel, JButton.class, "Receive configuration"));
    Gui.edt(() -> panel.rs232.doClick(0));
    assertTrue(RS232IF.ports.contains("ttyUSB91") && RS232IF.ports.contains("ttyUSB92"));
    Gui.edt(() -> panel.ports.setSelectedItem("ttyUSB92"));
    Gui.waitFor(() -> panel.serialStatus.getText().equals("Status <Bad>"), 5000);
    assertEquals(Color.RED, Gui.edt(() -> receive.getBackground()));
    Gui.edt(() -> panel.ports.setSelectedItem("ttyUSB91"));
    Gui.waitFor(() -> panel.serialStatus.getText().equals("Status <OK>") && receive.isEnabled(), 5000);
    assertEquals(Color.GREEN, Gui.edt(() -> receive.getBackground()));

    Gui.receive();
    // Row 3, column 3 of table 0 set to 7 is read back as strm[0][3], which shows the send went
    // out over the serial port.
    Gui.edt(() -> Mux.crossTable.tables[0].setValueAt(new Integer(7), 3, 3));
    Gui.select("Send Cfg. to MUX");
    Gui.click(Mux.itemPanel, "Send configuration");
    Gui.waitTask(30000);
    assertEquals("OK", ProgressBar.status);
    Gui.receive();
    assertEquals(7, Mux.crossTable.strm[0][3]);

    // LAN closes the serial port, RS232 closes the socket again
    Gui.select("Receive Cfg. From MUX");
    // Choosing LAN must release the serial port (serialPort null); choosing RS232 again must close
    // the socket and reopen the serial port with status OK.
    Gui.edt(() -> panel.socket.doClick(0));
    Gui.waitFor(() -> SocketIF.socketStatus == "Status <OK>", 5000);
    assertNull(RS232IF.serialPort);
    Gui.edt(() -> panel.rs232.doClick(0));
    assertNull(SocketIF.muxSocket);
    assertEquals("Status <OK>", RS232IF.serialStatus);

    // Get from list receives over the entry's port, not over the one chosen before
    Gui.edt(() -> panel.ports.setSelectedItem("ttyUSB92"));
    Gui.waitFor(() -> panel.serialStatus.getText().equals("Status <Bad>"), 5000);
    StationListTest.open();
    Gui.edt(() -> ((StationList)StationList.frame.getContentPane()).param1TextField.setText("ttyUSB91"));
    Gui.click(StationList.frame, "Get from List");
    Gui.waitTask(20000);
    Gui.waitFor(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing(), 5000);
    Gui.noEdtErrors();
  }

  @Test
  void theChoiceAndPortAreKeptAtExit() throws Exception {
    int port = Gui.startStation(SendTest.NETWORK);
    socat("ttyUSB93", port);
    File dir = Files.createTempDirectory("run").toFile();
    File ini = new File(dir, "ecomuxG3.ini");
    // Starts from LAN (LocalIF=1) with no CommPort, so both values checked afterwards come from
    // the child run.
    Files.write(ini.toPath(), "LocalIF=1\nCommPort=\nSocketPort=7100\nSocketSrcPort=0\nTimeout=500\n".getBytes());
    // The run with rs232 and ttyUSB93 must exit with 0 and leave LocalIF=0 and CommPort=ttyUSB93.
    assertEquals(0, ChildRunTest.run(dir, "rs232", "ttyUSB93"));
    Properties p = new Properties();
    p.load(new FileInputStream(ini));
    assertEquals("0", p.getProperty("LocalIF"));
    assertEquals("ttyUSB93", p.getProperty("CommPort"));
    // A second run that only exits must not clear CommPort.
    assertEquals(0, ChildRunTest.run(dir, "exit"));
    p.load(new FileInputStream(ini));
    assertEquals("ttyUSB93", p.getProperty("CommPort"));
  }
}
