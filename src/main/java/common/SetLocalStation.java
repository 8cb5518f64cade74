/*
 * Edits the station area of the configuration memory. start fills the fields from Mux.cfgMem, and
 * the send button writes them back and downloads only that area. The number fields come from
 * numberField, which keeps entries inside a range. The name is trimmed and cut to 20 characters
 * before it is stored.
 */
package common;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

// Station area of the configuration: number (0xF80 low, 0xF81 high), net (0xF82), name (3991)
public class SetLocalStation extends JPanel implements ConfigurationStart {
  JFormattedTextField fStationNum = numberField(0, 511);
  JFormattedTextField fNetNum = numberField(0, 127);
  JTextField fName = new JTextField(20);
  JButton sendButton = new JButton("Send station settings");

  public SetLocalStation() {
    JPanel pane = new JPanel(new GridLayout(4, 2, 10, 10));
    pane.add(new JLabel("Station number"));
    pane.add(fStationNum);
    pane.add(new JLabel("Net number"));
    pane.add(fNetNum);
    pane.add(new JLabel("Station name"));
    pane.add(fName);
    pane.add(new JLabel(""));
    pane.add(sendButton);
    sendButton.addActionListener(new SetLocalStation_sendButton_actionAdapter());
    add(pane);
  }

  /**
   * The formatter refuses values outside min..max, so a committed value is always a Number in that
   * range.
   */
  static JFormattedTextField numberField(int min, int max) {
    NumberFormat numberFormat = NumberFormat.getIntegerInstance();
    NumberFormatter formatter = new NumberFormatter(numberFormat);
    formatter.setMinimum(new Integer(min));
    formatter.setMaximum(new Integer(max));
    JFormattedTextField field = new JFormattedTextField(numberFormat);
    field.setFormatterFactory(new DefaultFormatterFactory(formatter));
    field.setColumns(4);
    return field;
  }

  public void start() {
    // The station number has 9 bits: byte 0xF80 plus bit 0 of 0xF81 times 256. For example, 0x2C
    // and 0x01 give 44 + 256 = 300.
    fStationNum.setValue(new Integer(Mux.B2I(Mux.cfgMem[0xF80]) + 256 * (Mux.cfgMem[0xF81] & 1)));
    fNetNum.setValue(new Integer(Mux.B2I(Mux.cfgMem[0xF82])));
    fName.setText(Mux.getStringFromCfg(3991));
  }

  class SetLocalStation_sendButton_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Relies on start having set both number fields. An unset field returns null from getValue.
      int station = ((Number)fStationNum.getValue()).intValue();
      // The number is split into a low and a high byte: 300 stores 0x2C and 0x01. For numbers up
      // to 511, the upper bits of 0xF81 become 0.
      Mux.cfgMem[0xF80] = (byte)station;
      Mux.cfgMem[0xF81] = (byte)(station >> 8);
      Mux.cfgMem[0xF82] = (byte)((Number)fNetNum.getValue()).intValue();
      String name = fName.getText().trim();
      if (name.length() > 20) name = name.substring(0, 20);
      Mux.putStringInCfg(name, 3991);
      // Only the station area, starting at 0xF80, is downloaded. The rest of the configuration is
      // left alone.
      ProgressBar.go(new Download(0xF80, 1, 128), null);
    }
  }
}
