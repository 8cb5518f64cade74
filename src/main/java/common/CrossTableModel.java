/*
 * Starts with 32 timeslot rows: empty interface, the timeslot number, bidirectional on, and source
 * stream and timeslot 0. Only the last three columns can be edited.
 */
package common;

// One stream of the cross-connect table: a row per timeslot
public class CrossTableModel extends InterfaceTableModel {
  CrossTable crossTable;

  public CrossTableModel(CrossTable _crossTable) {
    crossTable = _crossTable;
    columnNames = new String[] {"Interface", "TS", "Bidir", "Strm", "TS"};
    data = new Object[32][5];
    for (int i = 0; i < 32; i++) {
      data[i][0] = "";
      data[i][1] = new Integer(i);
      data[i][2] = Boolean.TRUE;
      data[i][3] = new Integer(0);
      data[i][4] = new Integer(0);
    }
  }

  public boolean isCellEditable(int row, int col) {
    return col >= 2;
  }
}
