/*
 * File chooser filter that lists directories and files ending in .mcf, in any letter case.
 */
package common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

// Directories and configuration files (*.mcf)
public class MuxFilter extends FileFilter {

  public boolean accept(File f) {
    return f.isDirectory() || f.getName().toLowerCase().endsWith(".mcf");
  }

  public String getDescription() {
    return "Mux configuration (*.mcf)";
  }
}
