/*
 * Gives the source stream and timeslot cells the same row background as the interface column,
 * through InterfaceRender.rowColor. Text is right-aligned unless centred is set, and selected
 * cells keep the selection colour.
 */
package common;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// Source stream / timeslot columns of the cross-connect table, coloured as InterfaceRender
public class ColorRenderer extends DefaultTableCellRenderer {
  CrossTable crossTable;

  public ColorRenderer(CrossTable _crossTable, boolean centred) {
    crossTable = _crossTable;
    setHorizontalAlignment(centred ? JLabel.CENTER : JLabel.RIGHT);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (!isSelected) setBackground(InterfaceRender.rowColor(crossTable, table, row));
    return this;
  }
}
