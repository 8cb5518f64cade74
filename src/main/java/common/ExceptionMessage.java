package common;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

// Messages of the running task, shown in the progress and alarm windows
public class ExceptionMessage {
  public static JTextArea taskOutput = new JTextArea(5, 30);
  // The user pressed Cancel in the progress window
  public static boolean canceled = false;
  // The task ended with a message the user must read: the progress window waits for Close
  public static boolean endlessDone = false;

  public ExceptionMessage() {
    // taskOutput is static, so each new instance sets it read-only again.
    taskOutput.setEditable(false);
  }

  public static void msg(final String st) {
    // The text is appended on the event thread, so any thread may call msg.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        taskOutput.append(st + "\n");
      }
    });
  }
}
