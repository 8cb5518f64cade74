package common;

import javax.swing.JTextField;

// Host name or IP address of the LAN interface
public class IPfield extends JTextField {

  public IPfield(String address) {
    // 15 columns fit a dotted IPv4 address such as 192.168.100.200.
    super(address, 15);
  }
}
