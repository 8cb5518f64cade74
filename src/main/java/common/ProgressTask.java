/*
 * Resets the shared cancel and error flags, then runs the task's start method on a new thread and,
 * once it returns, sets ProgressBar.status and calls ProgressBar.finalAction. After an error the
 * worker turns the Cancel button into an enabled Close button on the Swing thread. It then blocks
 * on closeLock until close() sets closed, so the window stays up for the message.
 */
package common;

import javax.swing.SwingUtilities;

// Runs a NeedProgress on its own thread and ends the progress window
public class ProgressTask {
  NeedProgress needProgress;
  boolean done = false;
  static boolean closed = false;
  static Object closeLock = new Object();

  public ProgressTask(NeedProgress _needProgress) {
    needProgress = _needProgress;
    ExceptionMessage.canceled = false;
    ExceptionMessage.endlessDone = false;
    // closed is cleared under the lock before the worker starts, so a Close left over from an
    // earlier task cannot release this one.
    synchronized (closeLock) {
      closed = false;
    }
    new Thread() {
      public void run() {
        work();
      }
    }.start();
  }

  void work() {
    try {
      needProgress.start();
    } catch (RuntimeException ex) {
      ExceptionMessage.endlessDone = true;
      ExceptionMessage.msg(ex.toString());
      ex.printStackTrace();
    }
    done = true;
    if (ExceptionMessage.endlessDone) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          ProgressBar.cancelButton.setText("Close");
          ProgressBar.cancelButton.setEnabled(true);
        }
      });
      synchronized (closeLock) {
        while (!closed) {
          try {
            closeLock.wait();
          } catch (InterruptedException ex) {
            // An interrupt ends the wait as if Close had been pressed.
            break;
          }
        }
      }
      ProgressBar.status = "Close";
    } else if (ExceptionMessage.canceled) {
      ProgressBar.status = "Cancel";
    }
    ProgressBar.finalAction();
  }

  // The user pressed Close: let the task end
  static void close() {
    synchronized (closeLock) {
      closed = true;
      closeLock.notifyAll();
    }
  }

  public boolean isDone() {
    return done;
  }
}
