/*
 * Builds a panel with three sync-source selectors and keeps their choices in Mux.cfgMem. start()
 * reads each source from cfgMem, refills its combo box with internal, board-supplied and external
 * entries, and selects the match while stopWrite mutes the item listener. After that, each
 * selection is written back to cfgMem, and the button downloads that data.
 */
package common;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Synchronization extends JPanel implements ConfigurationStart{
  /**
   * Static, so it is shared by every instance; it stays disabled until allowSending(true) is
   * called.
   */
  static JButton jButton1 = new JButton();
  JComboBox[] jComboBox = new JComboBox[3];
  JLabel[] jLabel = new JLabel[3];
  JPanel syncPane = new JPanel();
  JPanel[] syncItem = new JPanel[3];
  /**
   * Each selector's 16-bit source code, kept in cfgMem as a low byte at 3944+i and a high byte at
   * 3947+i.
   */
  int[] source = {0,0,0};
  SyncChoice[] syncChoiceArr;

  /**
   * While true, the item listener writes nothing; it starts true so no write happens before
   * start() has filled the boxes.
   */
  boolean stopWrite = true;
  public Synchronization() {
    setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
    syncPane.setLayout(new BoxLayout(syncPane,BoxLayout.Y_AXIS));
    jButton1.setText("Send Synchronization");
    jButton1.addActionListener(new Synchronization_jButton1_actionAdapter());
    for (int i=0; i<3; i++){
      syncItem[i] = new JPanel(new FlowLayout());
      jComboBox[i] = new JComboBox();
      jComboBox[i].addItemListener(new Synchronization_jComboBox_actionAdapter());
      jLabel[i] = new JLabel("Source "+Integer.toString(i+1));
      syncItem[i].add(jLabel[i]);
      syncItem[i].add(jComboBox[i]);
      syncPane.add(syncItem[i]);
      syncPane.add(Box.createVerticalStrut(10));
    }
    syncPane.add(jButton1);
    jButton1.setEnabled(false);
    add(syncPane);
  }

  public static void allowSending(boolean arg) {
    jButton1.setEnabled(arg);
  }

  public void start(){
    int setCurrent, curItem;

    stopWrite = true;
    for (int i=0; i<3; i++){
      // Low byte plus 256 times high byte, e.g. bytes 0x30 and 0x01 give 0x130.
      source[i] = Mux.B2I(Mux.cfgMem[3944+i]) + 256*Mux.B2I(Mux.cfgMem[3947+i]);
      setCurrent = 0;
      curItem = 0;
      jComboBox[i].removeAllItems();
      // Index 0 stays selected if no later entry matches the stored source.
      jComboBox[i].addItem(new SyncChoice(0,"Internal Sync"));
      for(int j=0; j<Rack.totalSlots; j++) {
        AnyBoard curIfBoard = Rack.sButton[j].anyBoard;
        if (curIfBoard!=null){
          syncChoiceArr  = curIfBoard.getSync();
          if (syncChoiceArr != null){
            for(int s=0; s<syncChoiceArr.length;s++) {
              jComboBox[i].addItem(syncChoiceArr[s]);
              curItem++;
              if (syncChoiceArr[s].getData() == source[i]) setCurrent = curItem;
            }
          }
        }
      }
      // Moves to the index the external entry will take, e.g. after board entries at 1 and 2 it
      // becomes 3.
      curItem++;
      if (Rack.commonBoard) {
        jComboBox[i].addItem(new SyncChoice(0x30,"External Sync"));
        if (0x30 == source[i]) setCurrent = curItem;
      } else {
        jComboBox[i].addItem(new SyncChoice(0x21,"External Sync"));
        if (0x21 == source[i]) setCurrent = curItem;
      }
      jComboBox[i].setSelectedIndex(setCurrent);
    }
    stopWrite = false;
    // With a common board only the first selector is shown.
    syncItem[1].setVisible(!Rack.commonBoard);
    syncItem[2].setVisible(!Rack.commonBoard);
  }

  class Synchronization_jButton1_actionAdapter implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Without a common board the download starts at 0xF68, which is 3944, the first source byte.
      if (Rack.commonBoard) {
        Mux.rack.applyFunction();
        ProgressBar.go(new Download(0x800,15,128), null);
      } else ProgressBar.go(new Download(0xF68,1,6), null);
    }
  }

  class Synchronization_jComboBox_actionAdapter implements java.awt.event.ItemListener {
    public void itemStateChanged(ItemEvent e) {
      SyncChoice src;
      JComboBox jb;

      // A selection change also fires a deselect event for the old item; only the select event is
      // handled.
      if (e.getStateChange() == ItemEvent.DESELECTED) return;
      if (stopWrite) return; // while start()
      jb = (JComboBox)e.getSource();
      if (jb.getItemCount()==0) return;
      src = (SyncChoice) jb.getSelectedItem();
      if (src == null)  return;
      if (jb == jComboBox[0]) source[0] = src.getData();
      if (jb == jComboBox[1]) source[1] = src.getData();
      if (jb == jComboBox[2]) source[2] = src.getData();

      // All three sources are rewritten, low byte then high byte.
      for(int i=0; i<3; i++){
        Mux.cfgMem[3944 + i] = (byte)(source[i]);
        Mux.cfgMem[3947 + i] = (byte)(source[i]>>8);
      }
    }
  }
}
