/*
 * A panel whose single static button opens the common alarms window on the Swing thread. The
 * button starts disabled.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ReceiveAlarms extends JPanel {
  // Enabled by Rack when the configuration has slots
  static JButton jButton1 = new JButton();

  public ReceiveAlarms() {
    setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    jButton1.setText("Receive alarms");
    jButton1.addActionListener(new ReceiveAlarms_jButton1_actionAdapter(this));
    jButton1.setEnabled(false);
    add(jButton1);
  }

  public void jButton1_actionPerformed(ActionEvent e) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        CommonAlarms.createAndShowGUI();
      }
    });
  }
}
