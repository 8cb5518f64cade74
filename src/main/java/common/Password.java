/*
 * Panel with a password field and a button. Pressing Enter in the field or pressing the button
 * converts the typed characters with Mux.passConvert and stores the result in Mux.password.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

// The password sent with the next command sequence
public class Password extends JPanel {
  JPasswordField passwordField = new JPasswordField(12);
  JButton setButton = new JButton("Set password");

  public Password() {
    setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    Password_set_actionAdapter set = new Password_set_actionAdapter();
    passwordField.addActionListener(set);
    setButton.addActionListener(set);
    add(new JLabel("Password"));
    add(passwordField);
    add(setButton);
  }

  class Password_set_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Each press overwrites the stored value, even when the field is empty.
      Mux.password = Mux.passConvert(passwordField.getPassword());
    }
  }
}
