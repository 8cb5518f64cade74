/*
 * Renders a board table's cells. When level is set, numbers are shown with one decimal (7 shows as
 * "7.0"). Each row that is not selected gets the connected colour when its stream column is not 0,
 * and the table's background otherwise.
 */
package common;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// Cells of a board's table: a connected channel (stream not 0) has its own background
public class BoardRender extends DefaultTableCellRenderer {
  static Color connectedColor = new Color(0xCC, 0xFF, 0xCC);
  static DecimalFormat levelFormat = new DecimalFormat("0.0");
  JTable table;
  int colStrm;
  boolean level;

  public BoardRender(JTable _table, int _colStrm, boolean centred, boolean _level) {
    table = _table;
    colStrm = _colStrm;
    level = _level;
    setHorizontalAlignment(centred ? JLabel.CENTER : JLabel.LEFT);
  }

  public Component getTableCellRendererComponent(JTable tbl, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(tbl, value, isSelected, hasFocus, row, column);
    if (level && value instanceof Number) setText(levelFormat.format(((Number)value).doubleValue()));
    if (!isSelected) {
      // For an Integer the hash is its own value, so a stream of 0 reads as unconnected.
      boolean connected = table.getValueAt(row, colStrm).hashCode() != 0;
      setBackground(connected ? connectedColor : table.getBackground());
    }
    return this;
  }
}
