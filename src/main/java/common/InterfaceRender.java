/*
 * Colours the interface column of either cross-connect table by the state of the row. rowColor is
 * shared with ColorRenderer so that a whole row looks alike.
 */
package common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// Interface column of the cross-connect table: test rows and reserved timeslots have their own colour
public class InterfaceRender extends DefaultTableCellRenderer {
  static Color testColor = new Color(0xFF, 0xCC, 0x99);
  static Color reservedColor = Color.LIGHT_GRAY;
  CrossTable crossTable;

  public InterfaceRender(CrossTable _crossTable) {
    crossTable = _crossTable;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (!isSelected) setBackground(rowColor(crossTable, table, row));
    return this;
  }

  static Color rowColor(CrossTable crossTable, JTable table, int row) {
    // tables[0] uses curStrm[0] and any other table uses curStrm[1], so each of the two tables
    // follows the stream it shows.
    int strm = crossTable.curStrm[table == crossTable.tables[0] ? 0 : 1];
    // A reserved timeslot wins over a test: row 16 is reserved when cas is set for the stream, and
    // row 0 when frame is set.
    if ((row == 16 && crossTable.cas[strm]) || (row == 0 && crossTable.frame[strm])) return reservedColor;
    if (crossTable.tests[strm][row] != 0) return testColor;
    return table.getBackground();
  }
}
