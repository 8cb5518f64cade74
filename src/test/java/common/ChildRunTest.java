/*
 * Starts ChildDriver in a separate JVM with the current class path, inside a temporary directory.
 * It expects exit code 0 within 60 seconds. One test checks that Exit rewrites the ini, dropping a
 * marker comment but keeping host, ports, timeout and interface. The other puts a fake xdg-open
 * first on PATH and checks that the About link's address reaches it.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

// The program started as a user starts it, in its own JVM and working directory
public class ChildRunTest {

  static int run(File dir, String... args) throws Exception {
    java.util.List<String> cmd = new java.util.ArrayList<String>(java.util.Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "common.ChildDriver"));
    cmd.addAll(java.util.Arrays.asList(args));
    ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).inheritIO();
    // The working directory's bin comes ahead of the inherited PATH, so a program found there,
    // such as the fake xdg-open, wins.
    pb.environment().put("PATH", new File(dir, "bin").getPath() + File.pathSeparator + System.getenv("PATH"));
    Process p = pb.start();
    // A child still running after 60 seconds fails the test instead of hanging it. exitValue is
    // read only after the process ends.
    assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the program did not end");
    return p.exitValue();
  }

  @Test
  void exitEndsTheProgramAndRewritesTheIni() throws Exception {
    File dir = Files.createTempDirectory("run").toFile();
    File ini = new File(dir, "ecomuxG3.ini");
    Files.write(ini.toPath(), ("#mine\nLocalIF=1\nCommPort=\nHostName=station.example\nSocketPort=7200\n"
        + "SocketSrcPort=0\nWithSrcSocket=false\nCfgDir=.\nRouDir=.\nTimeout=700\n").getBytes());
    // ChildDriver treats any argument other than about or rs232 as a plain exit.
    assertEquals(0, run(dir, "exit"));
    assertTrue(!new String(Files.readAllBytes(ini.toPath())).contains("#mine"));
    Properties p = new Properties();
    p.load(new FileInputStream(ini));
    assertEquals("station.example", p.getProperty("HostName"));
    assertEquals("7200", p.getProperty("SocketPort"));
    assertEquals("700", p.getProperty("Timeout"));
    assertEquals("1", p.getProperty("LocalIF"));
  }

  @Test
  void aboutWebLinkGoesToTheBrowser() throws Exception {
    File dir = Files.createTempDirectory("run").toFile();
    Files.write(new File(dir, "ecomuxG3.ini").toPath(), "LocalIF=1\nCommPort=\nSocketPort=7100\nSocketSrcPort=0\nTimeout=500\n".getBytes());
    File bin = new File(dir, "bin");
    bin.mkdir();
    File xdg = new File(bin, "xdg-open");
    // The script writes into its working directory, which is dir. ChildDriver polls for the same
    // file to know the link was opened.
    Files.write(xdg.toPath(), "#!/bin/sh\necho \"$1\" > opened.txt\n".getBytes());
    xdg.setExecutable(true);
    assertEquals(0, run(dir, "about"));
    assertEquals("http://www.acmetel.example", new String(Files.readAllBytes(new File(dir, "opened.txt").toPath())).trim());
  }
}
