/*
 * Lists the machine's serial ports once at class load and keeps at most one open port, and only
 * while Mux.localComm is 0. Every outcome is reported through setStatus, which also updates the
 * registered display panel. stopRS232 closes the port and clears the status.
 */
package common;

import java.util.ArrayList;

import com.fazecast.jSerialComm.SerialPort;

// RS232 local interface: the serial port Mux.CommPort at 9600 8N1
public class RS232IF {
  // Names of the machine's serial ports
  public static ArrayList ports = new ArrayList();
  public static int currentItem = 0;
  public static String serialStatus = "";
  static SerialPort serialPort = null;
  static DisplayRS232Status displayPanel = null;

  static {
    SerialPort[] sp = SerialPort.getCommPorts();
    for (int i = 0; i < sp.length; i++) ports.add(sp[i].getSystemPortName());
  }

  public static void setDisplayPanel(DisplayRS232Status panel) {
    displayPanel = panel;
  }

  static void setStatus(String st) {
    serialStatus = st;
    if (displayPanel != null) displayPanel.setRS232Status(st);
  }

  // Opens the chosen port when RS232 is the local interface
  public static synchronized void itemStateChanged() {
    // Reselecting the port that is already open keeps it open and only reports OK.
    if (serialPort != null && Mux.localComm == 0 && serialPort.getSystemPortName().equals(Mux.CommPort)) {
      setStatus("Status <OK>");
      return;
    }
    // Any other change closes the old port first. If RS232 is no longer chosen, the method returns
    // and the status keeps its old text.
    closePort();
    if (Mux.localComm != 0) return;
    String st = "Status <Bad>";
    // A null or empty name, a failed openPort or a runtime error from the library all end with the
    // status Bad.
    if (Mux.CommPort != null && Mux.CommPort.length() > 0) {
      try {
        SerialPort sp = SerialPort.getCommPort(Mux.CommPort);
        sp.setComPortParameters(9600, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        sp.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
        if (sp.openPort()) {
          serialPort = sp;
          st = "Status <OK>";
        }
      } catch (RuntimeException ex) {
        System.out.println(ex);
      }
    }
    setStatus(st);
  }

  static void closePort() {
    if (serialPort != null) {
      serialPort.closePort();
      serialPort = null;
    }
  }

  public static synchronized void stopRS232() {
    closePort();
    setStatus("");
  }
}
