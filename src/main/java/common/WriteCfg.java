/*
 * Saves the configuration held in Mux.cfgMem to a file chosen in a save dialog, with a description
 * file beside it. The click handler first applies pending cross-table and rack edits. It then
 * stamps the version and checksum into cfgMem and writes the first 0xF80 bytes. Only when that
 * write succeeds does it record the path and write the descriptions.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class WriteCfg extends JPanel{
  /**
   * Static and shared by every instance, so allowSending toggles it for all of them; it starts
   * disabled.
   */
  static JButton jButton1 = new JButton();
  JFileChooser fc;

  public WriteCfg(){
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception{
    setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
    jButton1.setText("Write Configuration");
    jButton1.addActionListener(new WriteCfg_jButton1_actionAdapter(this));
    add(jButton1);
    jButton1.setEnabled(false);
  }

  public void jButton1_actionPerformed(ActionEvent e) {
    int  returnVal;
    File cfgFile;
    String filePathCfg, filePathDescr, path;

    Mux.crossTable.applyButton_actionPerformed();
    Mux.rack.applyFunction();
    // The chooser is created once and reused, so its filter is added only once.
    if (fc == null) {
      fc = new JFileChooser();
      fc.addChoosableFileFilter(new MuxFilter());
    }
    cfgFile = new File(Mux.lastAbsolutePath);
    fc.setCurrentDirectory(cfgFile);
    fc.setAcceptAllFileFilterUsed(false);
    fc.setSelectedFile(cfgFile);
    returnVal = fc.showSaveDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
        cfgFile = fc.getSelectedFile();
        filePathCfg = cfgFile.getName();
        // The extension is replaced, so choosing dir/site.txt yields dir/site.mcf and
        // dir/site.dsc.
        int i = filePathCfg.lastIndexOf(".");
        if (i != -1) filePathCfg = filePathCfg.substring(0, i);
        path = cfgFile.getParent();
        if(!path.endsWith(String.valueOf(File.separatorChar)))
          path = path.concat(String.valueOf(File.separatorChar));
        filePathCfg = path.concat(filePathCfg);
        filePathDescr = filePathCfg.concat(".dsc");
        filePathCfg = filePathCfg.concat(".mcf");
        // The version is stored low byte first, e.g. 0x0102 puts 0x02 at 0xF44 and 0x01 at 0xF45,
        // before putChecksum runs.
        Mux.cfgMem[0xF44] = (byte)(Mux.version&0xFF);
        Mux.cfgMem[0xF45] = (byte)((Mux.version>>8)&0xFF);
        Mux.putChecksum();
        try (FileOutputStream fileOut = new FileOutputStream(filePathCfg)) {
          DataOutputStream out;

          out = new DataOutputStream(fileOut);
          for (int j = 0; j < 0xF80; j++){
            out.write(Mux.cfgMem[j]);
          }
          out.flush();
          out.close();                    // closes the file
        } catch (IOException IOE) {
          System.out.println(IOE);
          JOptionPane.showMessageDialog(this, "Configuration not written: " + IOE.getMessage());
          // Returning here leaves lastAbsolutePath and the description file untouched.
          return;
        }
        Mux.lastAbsolutePath= filePathCfg;
        Mux.descriptions.writeToFile(filePathDescr);  
        fc.setSelectedFile(null);
    } else {
        System.out.println("Save command cancelled by user.");
    }
  }

  public static void allowSending(boolean arg) {
    jButton1.setEnabled(arg);
  }
}
