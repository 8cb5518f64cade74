/*
 * A panel with a static Send configuration button, disabled at first and switched by allowSending.
 * A click writes the cross table and rack settings into the configuration, then starts Download(0,
 * 31, 128) in the progress window.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SendCfg extends JPanel {
  static JButton jButton1 = new JButton();

  public SendCfg() {
    setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    jButton1.setText("Send configuration");
    jButton1.addActionListener(new SendCfg_jButton1_actionAdapter());
    add(jButton1);
    jButton1.setEnabled(false);
  }

  public static void allowSending(boolean arg) {
    jButton1.setEnabled(arg);
  }

  // The configuration area 0x000-0xF7F: the station area is not sent
  class SendCfg_jButton1_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // The cross table and rack are applied first, so the download carries the latest edits.
      Mux.crossTable.applyButton_actionPerformed();
      Mux.rack.applyFunction();
      ProgressBar.go(new Download(0, 31, 128), null);
    }
  }
}
