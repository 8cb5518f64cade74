/*
 * Opens a URL with the desktop browse action, or runs xdg-open when that action is not supported;
 * any failure is only printed.
 */
package common;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

// Opens a URL in the desktop's browser
public class BrowserControl {

  public static void displayURL(String url) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(url));
      } else {
        Runtime.getRuntime().exec(new String[] {"xdg-open", url});
      }
    } catch (Exception ex) {
      System.out.println("Could not open " + url + ": " + ex);
    }
  }
}
