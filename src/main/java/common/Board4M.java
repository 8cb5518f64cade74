/*
 * Common behaviour of 4M boards: a stream selector, a Get/Clear connect popup, the alarm-pane
 * layout, and alarm handling that reads a per-slot status byte. processAlarms shows a
 * board-mismatch notice, a version-mismatch notice with the required version, or the alarm table.
 */
package common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Tasks are the same for all 4M boards
 */


public abstract class Board4M extends MuxBoard {
  public JComboBox selectStreams = new JComboBox();


  public Board4M() {
    createConnectPopupMenu();
  }


  public abstract void setFromCross(int row,int col,int value);
  public abstract int getSelectedRange();
  public abstract void clearSelected();

  public void displayStrmsInCrossTable() {
    // Each stream index maps to two cross-table streams, e.g. selectedStrm 1 shows streams 6 and
    // 7.
    Mux.crossTable.displayStream(0,selectedStrm*2+4);
    Mux.crossTable.displayStream(1,selectedStrm*2+5);
  }

  public int getRequiredVersion() {
    // Any stream choice other than the first needs board version 3; the first needs none.
    if (selectStreams.getSelectedIndex() > 0) return 3;
    return 0;
  }
  public void processAlarms() {
    if (!alarmNorthButtonPane.isVisible())
      alarmNorthButtonPane.setVisible(true);

    // The alarm memory holds 64 bytes per slot and byte 61 is the status: 1 means board mismatch,
    // 2 version mismatch, and anything else shows the alarm table. For slot 2 that is index 125.
    if (Mux.B2I(Mux.alarmMem[(slotNum-1)*64+61]) == 1) {
      mismatchedBoard.setVisible(true);
      mismatchedVersion.setVisible(false);
      alarmTable.setVisible(false);
    }
    else if  (Mux.B2I(Mux.alarmMem[(slotNum-1)*64+61]) == 2) {
      mismatchedVersion.setText("Board version must be ver." +
          Integer.toString(getRequiredVersion()) + " or greater");
      mismatchedVersion.setVisible(true);
      mismatchedBoard.setVisible(false);
      alarmTable.setVisible(false);
    }
    else {
      mismatchedBoard.setVisible(false);
      mismatchedVersion.setVisible(false);
      alarmTable.setVisible(true);
    }

  }

  public void alarmInit() {
    // Header on top, the two mismatch notices west and east, and the table in the centre;
    // processAlarms toggles which of these are visible.
    alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.
                             PAGE_START);
    alarmNorthButtonPane.add(mismatchedBoard, BorderLayout.WEST);
    alarmNorthButtonPane.add(mismatchedVersion, BorderLayout.EAST);
    alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);

  }

  public void getSelected() {
    // Marks the current selection as taken; any new table selection in AnyBoard clears it again.
    validSel = true;
  }

   public ImageIcon getIcon() {
    return null;
   }

  public void createConnectPopupMenu() {
    popupConnect = new JPopupMenu();
    JMenuItem menuItem = new JMenuItem("Get selected", KeyEvent.VK_1);
    menuItem.addActionListener(new ConnectItemListener());
    popupConnect.add(menuItem);
    menuItem = new JMenuItem("Clear selected", KeyEvent.VK_2);
    menuItem.addActionListener(new ConnectItemListener());
    popupConnect.add(menuItem);
    popupConnect.addSeparator();

    popupConnect.addSeparator();
    // Cancel has no listener, so it only closes the popup.
    menuItem = new JMenuItem("Cancel", KeyEvent.VK_3);
    popupConnect.add(menuItem);
  }

  //Event listener in the pop up menu
  class ConnectItemListener implements ActionListener  {

    public void actionPerformed (ActionEvent e) {

      int mn = ((JMenuItem)e.getSource()).getMnemonic();
      if (mn==KeyEvent.VK_1) {

      getSelected();
      }
      // Get and Clear are told apart by mnemonic, VK_1 and VK_2.
      if (mn==KeyEvent.VK_2) clearSelected();
    }

  }


}
