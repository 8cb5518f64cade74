/*
 * Serves the progress window's button: the command Close closes the window, and any other command
 * only sets the cancel flag that a task such as MakeRoute checks between steps.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

// Cancel / Close button of the progress window
class AnyBoard_cancelButton_actionAdapter
       implements ActionListener {
  private JPanel adaptee;
  AnyBoard_cancelButton_actionAdapter(JPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    if ("Close".equals(e.getActionCommand())) ProgressTask.close();
    else ExceptionMessage.canceled = true;
  }
}
