package common;

import java.io.File;

// Runs the program in a JVM of its own and ends it with Exit: "about" first opens the web link,
// "rs232 <port>" first chooses RS232 and that port
public class ChildDriver {

  public static void main(String[] args) throws Exception {
    Mux.main(new String[0]);
    Gui.waitFor(() -> Mux.mainFrame != null && Mux.mainFrame.isShowing(), 10000);
    if (args[0].equals("rs232")) {
      Gui.select("Receive Cfg. From MUX");
      Gui.edt(() -> ((ReceiveCfg)Mux.itemPanel).rs232.doClick(0));
      Gui.edt(() -> ((ReceiveCfg)Mux.itemPanel).ports.setSelectedItem(args[1]));
      // serialStatus is set from the same literal, so == matches.
      Gui.waitFor(() -> RS232IF.serialStatus == "Status <OK>", 10000);
    }
    if (args[0].equals("about")) {
      Gui.select("About");
      Gui.click(Mux.itemPanel, "www.acmetel.example");
      long end = System.currentTimeMillis() + 10000;
      while (!new File("opened.txt").isFile() && System.currentTimeMillis() < end) Thread.sleep(50);
    }
    // Exit ends this JVM, and the parent test checks the exit code.
    Gui.select("Exit");
  }
}
