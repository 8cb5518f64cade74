/*
 * Settings panel showing the configuration and routing directories held in Mux, each in a
 * read-only text field with a Get button. A button opens a directory-only chooser at the current
 * directory; approving it shows the chosen canonical path and writes it back to the matching Mux
 * field, so the fields change only through the chooser.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Directories extends JPanel
{
  JPanel cfgPane=new JPanel();
  JButton getCfgButton=new JButton("Get");
  /**
   * Filled once from Mux at construction; later changes to Mux made elsewhere do not reach this
   * field.
   */
  JTextField cfgText=new JTextField(Mux.dirForCfgFiles);
  JLabel cfgLabel=new JLabel("Configuration files directory");

  JPanel rouPane=new JPanel();
  JButton getRouButton=new JButton("Get");
  JTextField rouText=new JTextField(Mux.dirForRouFiles);
  JLabel rouLabel=new JLabel("Routing files directory");

  public Directories()
  {
    setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
    add(Box.createVerticalStrut(10));
    // config files
    cfgPane.setLayout(new FlowLayout(FlowLayout.CENTER));
    // Each label goes into the outer vertical box, above the row pane that holds its field and
    // button.
    add(cfgLabel);
    cfgText.setColumns(30);
    cfgText.setEditable(false);
    cfgPane.add(cfgText);
    cfgPane.add(getCfgButton);
    getCfgButton.addActionListener(new Directories_getCfgButton_actionAdapter(this));
    add(cfgPane);
    // routing files
    rouPane.setLayout(new FlowLayout(FlowLayout.CENTER));
    add(rouLabel);
    rouText.setColumns(30);
    rouText.setEditable(false);
    rouPane.add(rouText);
    rouPane.add(getRouButton);
    getRouButton.addActionListener(new Directories_getRouButton_actionAdapter(this));
    add(rouPane);
  }

  class Directories_getCfgButton_actionAdapter implements ActionListener
  {
    Directories dir;

    Directories_getCfgButton_actionAdapter(Directories _dir)
    {
      dir = _dir;
    }

    public void actionPerformed(ActionEvent e)
    {
      int returnVal;
      JFileChooser fc = new JFileChooser();
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      File currentDir=new File(Mux.dirForCfgFiles);
      fc.setCurrentDirectory(currentDir);
      fc.setAcceptAllFileFilterUsed(false);
      // Selecting the current directory itself makes it the preselected choice when the dialog
      // opens.
      fc.setSelectedFile(currentDir);
      returnVal = fc.showDialog(dir,"Get");
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
        try
        {
          // getCanonicalPath runs before setText, so an IOException leaves both the field and Mux
          // unchanged.
          cfgText.setText(fc.getSelectedFile().getCanonicalPath());
          Mux.dirForCfgFiles=cfgText.getText();
          // Also points Mux.lastAbsolutePath at a "." entry inside the new directory; the routing
          // button does not change it.
          Mux.lastAbsolutePath=Mux.dirForCfgFiles+File.separatorChar+".";
        }
        catch (IOException ex)
        {}
      }
    }
  }

  class Directories_getRouButton_actionAdapter implements ActionListener
  {
    Directories dir;

    Directories_getRouButton_actionAdapter(Directories _dir)
    {
      dir = _dir;
    }

    public void actionPerformed(ActionEvent e)
    {
      int returnVal;
      JFileChooser fc = new JFileChooser();
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      File currentDir=new File(Mux.dirForRouFiles);
      fc.setCurrentDirectory(currentDir);
      fc.setAcceptAllFileFilterUsed(false);
      fc.setSelectedFile(currentDir);
      returnVal = fc.showDialog(dir,"Get");
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
        try
        {
          // As with the configuration button, a failed canonical path leaves everything unchanged.
          rouText.setText(fc.getSelectedFile().getCanonicalPath());
          Mux.dirForRouFiles=rouText.getText();
        }
        catch (IOException ex)
        {}
      }
    }
  }

}
