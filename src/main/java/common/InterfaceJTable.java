package common;

import javax.swing.JTable;

// Table of a board's channels
public class InterfaceJTable extends JTable {
  /**
   * Stays 0 until setBoardType is called.
   */
  int boardType = 0;

  public InterfaceJTable() {
    super();
  }

  public void setBoardType(int type) {
    boardType = type;
  }
}
