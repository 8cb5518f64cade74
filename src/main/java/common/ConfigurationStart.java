package common;

// A panel of the Control Panel tree that refreshes itself when its item is chosen
public interface ConfigurationStart {
  /**
   * May run again on every choice, so repeated calls must work.
   */
  void start();
}
