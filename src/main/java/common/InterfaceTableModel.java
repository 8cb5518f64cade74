package common;

import javax.swing.table.AbstractTableModel;

// Table model of the boards' tables: subclasses fill columnNames and data
public class InterfaceTableModel extends AbstractTableModel {
  protected String[] columnNames;
  protected Object[][] data;

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return data.length;
  }

  public String getColumnName(int col) {
    return columnNames[col];
  }

  public Object getValueAt(int row, int col) {
    return data[row][col];
  }

  // Booleans are shown as check boxes
  public Class getColumnClass(int col) {
    // With no rows or a null first cell, the column class falls back to Object. Every row must
    // hold the first row's types.
    if (data.length == 0 || data[0][col] == null) return Object.class;
    return data[0][col].getClass();
  }

  public boolean isCellEditable(int row, int col) {
    return false;
  }

  public void setValueAt(Object value, int row, int col) {
    // The row and column must exist. The change is announced so the cell is repainted.
    data[row][col] = value;
    fireTableCellUpdated(row, col);
  }
}
