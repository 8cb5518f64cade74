/*
 * Shows a button that opens a file chooser at the last used path, filtered by MuxFilter, and loads
 * the chosen file into Mux.cfgMem. After a load the configuration counts as not uploaded and
 * sending is allowed for every board variable and the cross table. Then the descriptions file with
 * the same base name is read.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ReadCfg extends JPanel {
  JButton jButton1 = new JButton("Read Configuration");
  JFileChooser fc;

  public ReadCfg() {
    setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    jButton1.addActionListener(new ReadCfg_jButton1_actionAdapter());
    add(jButton1);
  }

  public void jButton1_actionPerformed(ActionEvent e) {
    // The chooser is built once and reused, so the filter is added only one time.
    if (fc == null) {
      fc = new JFileChooser();
      fc.addChoosableFileFilter(new MuxFilter());
    }
    File cfgFile = new File(Mux.lastAbsolutePath);
    fc.setCurrentDirectory(cfgFile);
    fc.setAcceptAllFileFilterUsed(false);
    if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) readFile(fc.getSelectedFile());
  }

  // Loads a .mcf file and the .dsc beside it; a file with a wrong checksum is refused
  void readFile(File cfgFile) {
    // At most 0x1000 bytes are read. On a read error, length keeps the count read so far, and the
    // size and checksum test below decides.
    byte[] b = new byte[0x1000];
    int length = 0;
    try (FileInputStream in = new FileInputStream(cfgFile)) {
      int i;
      while (length < b.length && (i = in.read(b, length, b.length - length)) > 0) length += i;
    } catch (IOException ex) {
      System.out.println(ex);
    }
    // The file must reach past 0xF7F and pass compareChecksum at offset 0xF7C. Otherwise cfgMem is
    // left as it was.
    if (length < 0xF80 || !Mux.compareChecksum(b, 0xF7C, b)) {
      JOptionPane.showMessageDialog(this, "Damaged configuration file " + cfgFile.getName());
      return;
    }
    System.arraycopy(b, 0, Mux.cfgMem, 0, length);
    String path = cfgFile.getPath();
    Mux.lastAbsolutePath = path;
    int i = path.lastIndexOf(".");
    // The extension is cut only when the last dot comes after the last separator: dir/x.mcf
    // becomes dir/x, while a.b/cfg stays whole.
    if (i > path.lastIndexOf(File.separatorChar)) path = path.substring(0, i);
    Mux.uploaded = false;
    for (int ii = 0; ii < Mux.allowSendingBrdVar.length; ii++) Mux.allowSendingBrdVar[ii] = true;
    Mux.allowSendingCross(true);
    Mux.descriptions.readFromFile(path + ".dsc");
  }

  class ReadCfg_jButton1_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      jButton1_actionPerformed(e);
    }
  }
}
