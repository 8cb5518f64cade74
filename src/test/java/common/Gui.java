package common;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

// Test helper: starts the program as a user does and drives its Swing components
public class Gui {
  static final List<Throwable> edtErrors = new ArrayList<Throwable>();
  static Process station;

  // Writes ecomuxG3.ini (LAN to localhost:port) in the working directory and starts common.Mux
  static void start(int port) throws Exception {
    // Written to the working directory before start, so the program reads this LAN setting at
    // startup.
    FileWriter w = new FileWriter("ecomuxG3.ini");
    w.write("LocalIF=1\nCommPort=\nHostName=localhost\nSocketPort=" + port
        + "\nSocketSrcPort=0\nWithSrcSocket=false\nCfgDir=.\nRouDir=.\nTimeout=300\n");
    w.close();
    // Each start begins without a stations.ser left by an earlier run.
    new File("stations.ser").delete();
    // Collects uncaught exceptions from every thread, the event thread included. The list is
    // static and never cleared, so an error from an earlier test in the same JVM also fails later
    // tests.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
      synchronized (edtErrors) {
        edtErrors.add(e);
      }
      e.printStackTrace();
    });
    Mux.main(new String[0]);
    waitFor(() -> Mux.mainFrame != null && Mux.mainFrame.isShowing(), 10000);
  }

  static int freePort() throws IOException {
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  // Starts the device stand-in with the given network file text; returns its port
  static int startStation(String network) throws Exception {
    File f = File.createTempFile("network", ".txt");
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    w.write(network);
    w.close();
    int port = freePort();
    String stub = new File(System.getProperty("basedir", "."), "stubs/EcoMuxStation.java").getPath();
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", stub, f.getPath(),
        Integer.toString(port)).redirectError(ProcessBuilder.Redirect.appendTo(new File("station.log"))).start();
    Runtime.getRuntime().addShutdownHook(new Thread(() -> p.destroy()));
    station = p;
    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
    String line = in.readLine();
    if (line == null || !line.contains("listening")) fail("stand-in did not start: " + line);
    return port;
  }

  static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /**
   * A checked exception from c is wrapped in a RuntimeException. invokeAndWait then reports it as
   * an InvocationTargetException.
   */
  static <T> T edt(Callable<T> c) throws Exception {
    AtomicReference<T> ref = new AtomicReference<T>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        ref.set(c.call());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    return ref.get();
  }

  /**
   * The condition runs on the event thread every 50 ms. A condition checked just after the
   * deadline still counts before the test fails.
   */
  static void waitFor(BooleanSupplier cond, long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    while (true) {
      if (edt(() -> cond.getAsBoolean())) return;
      if (System.currentTimeMillis() > end) fail("timed out waiting");
      Thread.sleep(50);
    }
  }

  // Chooses an item of the Control Panel tree, as a click on it does
  static void select(String item) throws Exception {
    edt(() -> {
      JTree tree = find(Mux.mainFrame, JTree.class, null);
      DefaultMutableTreeNode top = (DefaultMutableTreeNode)tree.getModel().getRoot();
      java.util.Enumeration e = top.depthFirstEnumeration();
      while (e.hasMoreElements()) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
        if (node.getUserObject().toString().equals(item)) {
          // Clearing first makes a repeated choice of the same item a selection change again, so
          // the panel is shown anew.
          tree.clearSelection();
          tree.setSelectionPath(new TreePath(node.getPath()));
          return;
        }
      }
      fail("no tree item " + item);
    });
  }

  // First component of the class (with this text, if not null) inside root, depth first
  static <T extends Component> T find(Container root, Class<T> cls, String text) {
    List<T> all = findAll(root, cls, text);
    return all.isEmpty() ? null : all.get(0);
  }

  static <T extends Component> List<T> findAll(Container root, Class<T> cls, String text) {
    List<T> out = new ArrayList<T>();
    collect(root, cls, text, out);
    return out;
  }

  static <T extends Component> void collect(Container c, Class<T> cls, String text, List<T> out) {
    for (Component comp : c.getComponents()) {
      // Parents are tested before their children, so find returns the outermost match.
      if (cls.isInstance(comp) && (text == null || text.equals(textOf(comp)))) out.add(cls.cast(comp));
      if (comp instanceof Container) collect((Container)comp, cls, text, out);
    }
  }

  /**
   * Only buttons, labels and text components have a text here. Any other component matches only
   * when text is null.
   */
  static String textOf(Component c) {
    if (c instanceof AbstractButton) return ((AbstractButton)c).getText();
    if (c instanceof javax.swing.JLabel) return ((javax.swing.JLabel)c).getText();
    if (c instanceof javax.swing.text.JTextComponent) return ((javax.swing.text.JTextComponent)c).getText();
    return null;
  }

  // Clicks a button later on the event thread (a modal dialog may follow)
  static void click(Container root, String text) throws Exception {
    AbstractButton b = edt(() -> find(root, AbstractButton.class, text));
    if (b == null) fail("no button " + text);
    // Queued because a button that opens a modal dialog would block this call. The empty task
    // below waits until the click has started.
    SwingUtilities.invokeLater(() -> b.doClick(0));
    edt(() -> {});
  }

  // Waits for a message dialog, returns its message and closes it
  static String closeDialog() throws Exception {
    AtomicReference<String> msg = new AtomicReference<String>();
    waitFor(() -> {
      for (Window w : Window.getWindows()) {
        // Dialogs without a JOptionPane, such as a file chooser, are skipped. dispose closes the
        // dialog without pressing any of its buttons.
        if (w instanceof JDialog && w.isShowing()) {
          JOptionPane p = find((JDialog)w, JOptionPane.class, null);
          if (p == null) continue;
          msg.set(String.valueOf(p.getMessage()));
          w.dispose();
          return true;
        }
      }
      return false;
    }, 5000);
    return msg.get();
  }

  // Waits for the file chooser dialog and chooses this file in it
  static void chooseFile(File f) throws Exception {
    AtomicReference<javax.swing.JFileChooser> fc = new AtomicReference<javax.swing.JFileChooser>();
    waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing()) fc.set(find((JDialog)w, javax.swing.JFileChooser.class, null));
      return fc.get() != null;
    }, 5000);
    edt(() -> {
      fc.get().setSelectedFile(f);
      fc.get().approveSelection();
    });
  }

  // Waits until the progress window of the running task has gone
  static void waitTask(long ms) throws Exception {
    // Needs a task to have been started. The sleep and the empty task let the events queued after
    // the window closes run.
    waitFor(() -> ProgressBar.task != null && ProgressBar.task.isDone() && !ProgressBar.frame.isShowing(), ms);
    Thread.sleep(100);
    edt(() -> {});
  }

  // Receive panel: LAN to localhost:port, Reconnect, and waits for the status
  static String connect(int port) throws Exception {
    // Directories is selected first, so the Receive panel is a new selection and is rebuilt.
    select("Directories");
    select("Receive Cfg. From MUX");
    edt(() -> {
      ReceiveCfg.fAddress.setText("localhost");
      ReceiveCfg.fDstPort.setValue(new Integer(port));
    });
    click(Mux.itemPanel, "Reconnect");
    waitFor(() -> SocketIF.socketStatus.startsWith("Status"), 10000);
    edt(() -> {});
    return SocketIF.socketStatus;
  }

  // Receive configuration, as the Receive panel's button does, and waits for the rack
  static void receive() throws Exception {
    select("Directories");
    select("Receive Cfg. From MUX");
    click(Mux.itemPanel, "Receive configuration");
    waitTask(20000);
    waitFor(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing(), 5000);
  }

  // A task that ended with a message: returns the messages and presses Close
  static String closeProgress() throws Exception {
    // A task that ended with a message shows "Close" on its cancel button.
    waitFor(() -> ProgressBar.cancelButton.getText().equals("Close"), 60000);
    Thread.sleep(100);
    String st = edt(() -> ExceptionMessage.taskOutput.getText());
    edt(() -> ProgressBar.cancelButton.doClick(0));
    waitTask(5000);
    return st;
  }

  static void noEdtErrors() {
    synchronized (edtErrors) {
      if (!edtErrors.isEmpty()) fail("exception in the program: " + edtErrors.get(0));
    }
  }
}
