/*
 * Holds one entry of the station list and copies it to and from the StationList form: getFromBlank
 * reads the form and fillBlank writes it back. Number fields are read through intValue, so an
 * empty field is stored as 0.
 */
package common;

import java.io.Serializable;

// An entry of the station list, kept in stations.ser
public class StationInfo implements Serializable {
  private static final long serialVersionUID = 1L;
  String name = "";
  // 0 RS232, 1 LAN
  int localIF = 0;
  // COM port or host name
  String param1 = "";
  // baud rate or TCP port
  int param2 = 0;
  int station = 0;
  int outputStream = 1;
  String routeFile = "";

  public void getFromBlank(StationList sl) {
    name = sl.nameTextField.getText();
    localIF = sl.localIFComboBox1.getSelectedIndex();
    param1 = sl.param1TextField.getText();
    param2 = intValue(sl.param2Field.getValue());
    station = intValue(sl.fStationNum.getValue());
    outputStream = intValue(sl.ftxrxHDLC.getValue());
    routeFile = sl.rouFileTextField.getText();
  }

  public void fillBlank(StationList sl) {
    sl.nameTextField.setText(name);
    sl.localIFComboBox1.setSelectedIndex(localIF);
    sl.param1TextField.setText(param1);
    sl.param2Field.setValue(new Integer(param2));
    sl.fStationNum.setValue(new Integer(station));
    sl.ftxrxHDLC.setValue(new Integer(outputStream));
    sl.rouFileTextField.setText(routeFile);
  }

  /**
   * Null becomes 0. Any other value must be a Number, or the cast throws.
   */
  static int intValue(Object o) {
    return o == null ? 0 : ((Number)o).intValue();
  }

  public String getUserName() {
    return name;
  }
}
