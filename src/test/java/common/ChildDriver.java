package common;

import java.io.File;

// Runs the program in a JVM of its own for ChildRunTest: "exit" chooses Exit, "about" opens the web link
public class ChildDriver {

  public static void main(String[] args) throws Exception {
    Mux.main(new String[0]);
    Gui.waitFor(() -> Mux.mainFrame != null && Mux.mainFrame.isShowing(), 10000);
    if (args[0].equals("about")) {
      Gui.select("About");
      Gui.click(Mux.itemPanel, "www.acmetel.example");
      long end = System.currentTimeMillis() + 10000;
      while (!new File("opened.txt").isFile() && System.currentTimeMillis() < end) Thread.sleep(50);
    }
    Gui.select("Exit");
  }
}
