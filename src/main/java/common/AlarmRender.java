/*
 * Colours the cells of an alarm table by their text. Each call first lets the default renderer set
 * the text and the selection colours, then replaces the background, so a selected alarm cell still
 * shows red or yellow.
 */
package common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// Alarm cells: "X" and "!" are shown red, "?" yellow, anything else plain
public class AlarmRender extends DefaultTableCellRenderer {
  JTable table;

  public AlarmRender(JTable _table) {
    table = _table;
    setHorizontalAlignment(JLabel.CENTER);
  }

  public Component getTableCellRendererComponent(JTable tbl, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(tbl, value, isSelected, hasFocus, row, column);
    // A null cell counts as empty text, so it gets the table's own background.
    String st = value == null ? "" : value.toString();
    if (st.equals("X") || st.equals("!")) setBackground(Color.RED);
    else if (st.equals("?")) setBackground(Color.YELLOW);
    else setBackground(table.getBackground());
    return this;
  }
}
