package common;

// A long task shown in the progress window; start() does the work, off the event thread
public interface NeedProgress {
  /**
   * Total ProgressBar.incCurrent steps that start() makes when it completes.
   */
  int progressLenght();
  String titleName();
  void start();
}
