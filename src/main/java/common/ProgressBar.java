/*
 * Shows a shared progress window for one long task at a time, all through static state. go()
 * disables the main views on the Swing event thread, builds a frame holding a cancel button, a bar
 * sized by the task's length and the shared text output, then creates the ProgressTask. incCurrent
 * advances the bar while the task runs. finalAction re-enables the views, disposes the frame and
 * then calls the post action with the status as its command.
 */
package common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ProgressBar {

  public static JInternalFrame frame;
  private static JProgressBar progressBar;

  public static JButton cancelButton;
  public static ProgressTask task;
  private static String newline = "\n";
  /**
   * Progress so far; go() resets it and incCurrent adds to it.
   */
  private static int current = 0;
  static JPanel prPanel;
  static ActionListener postAction;
  static String status;
  /**
   * Last frame position; it is reused when Mux.defaultSize is off.
   */
  static int progressFrameX = 0;
  static int progressFrameY = 0;

  public static void go(NeedProgress needProgress,
                        ActionListener _postAction) {
    status = "OK";
    postAction = _postAction;
    Mux.components.clear();
    // Disabling is queued on the event thread, so it can run after the frame below is already
    // shown.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (Mux.crossFrame != null) {
          Mux.setDisabledAll(Mux.crossTable.getComponents());
        }
        if (Mux.rackFrame != null) {
          Mux.setDisabledAll(Mux.rack.getComponents());
        }
        Mux.setDisabledAll(Mux.splitPane.getComponents());
        if (Rack.visibleSlot != 0 && Rack.sButton[Rack.visibleSlot - 1].boardFrame != null) {
          Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot - 1].anyBoard.
                             getComponents());
        }
      }
    });

    // Initialize progress information components to display within
    // the GUI
    progressBar = new JProgressBar(0, 100000);
    progressBar.setValue(0);
    progressBar.setStringPainted(true);
    JPanel panel = new JPanel();
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new AnyBoard_cancelButton_actionAdapter(
          prPanel));
    panel.add(cancelButton);
    panel.add(progressBar);

    prPanel = new JPanel();
    prPanel.setLayout(new BorderLayout());
    prPanel.add(panel, BorderLayout.PAGE_START);
    prPanel.add(new JScrollPane(ExceptionMessage.taskOutput),
                BorderLayout.CENTER);
    prPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

    JFrame.setDefaultLookAndFeelDecorated(true);
    prPanel.setOpaque(true);

    // The bar's maximum becomes this length, replacing the 100000 it was created with.
    int lenght = needProgress.progressLenght();
    current = 0;

    // Progress Bar - set the maximum value, set text in button
    progressBar.setMaximum(lenght);
    cancelButton.setText("Cancel");
    ExceptionMessage.taskOutput.replaceRange("", 0,
                                             ExceptionMessage.taskOutput.
                                             getDocument().
                                             getLength()); // clear text output

    //Create and set up the window
    frame = new JInternalFrame("Progress Bar");
    frame.setContentPane(prPanel);
    frame.setTitle(needProgress.titleName());
    frame.setFrameIcon(null);
    frame.pack();
    // Centers the frame on the desktop; otherwise the stored position is used, starting at 0,0.
    if(Mux.defaultSize) {
      progressFrameX = Mux.desktopFrameSize.width / 2 - frame.getSize().width / 2;
      progressFrameY = Mux.desktopFrameSize.height / 2 - frame.getSize().height / 2;
    }
    frame.setLocation(progressFrameX, progressFrameY);
    Mux.desktop.add(frame);
    frame.setVisible(true);

    task = new ProgressTask(needProgress);
  }

  /**
   * Adds to the running total, so callers pass increments in the same units as progressLenght.
   */
  public static void incCurrent(int i) {
    current += i;
    progressBar.setValue(current);
  }

  public static void finalAction() {
    if (task.isDone()) {
    	cancelButton.setEnabled(true);
      progressBar.setValue(progressBar.getMinimum());
    }

    // invokeAndWait blocks until the views are re-enabled and the frame is gone, so the post
    // action runs after cleanup; it must not be called from the event thread.
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          Mux.setEnabledAll();
          frame.removeAll();
          frame.dispose();
        }
      });
    }
    catch (InvocationTargetException ex) {}
    catch (InterruptedException ex) {}
    if(postAction != null) {
      postAction.actionPerformed(new ActionEvent(progressBar, ActionEvent.ACTION_PERFORMED, status));
    }
  }
}
