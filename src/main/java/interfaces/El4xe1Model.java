/*
 * Builds the table model for an El4xe1 board: 32 rows by four channel/description column pairs
 * hold 128 channels, with channel numbers 0-31 repeated in each pair and only description columns
 * editable.
 */
package interfaces;

import common.InterfaceTableModel;
import common.Mux;

class El4xe1Model extends InterfaceTableModel {
  El4xe1 parent;
  El4xe1Model(El4xe1 _parent) {
    parent = _parent; 
    
    columnNames = new String[] {"Ch", "Description", "Ch", "Description", 
                                "Ch", "Description", "Ch", "Description"};
    data = new Object[32][columnNames.length];
    for (int i=0; i<32; i++) {
      data[i][0] = new Integer(i);
      data[i][1] = "";
      data[i][2] = new Integer(i);
      data[i][3] = "";
      data[i][4] = new Integer(i);
      data[i][5] = "";
      data[i][6] = new Integer(i);
      data[i][7] = "";
    }
    
    int j;
    if (Mux.descriptions.boardId[parent.slotNum - 1] == El4xe1.boardId)
      for (int i=0; i<Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
        j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
        // Channel j goes to row j%32 in pair j/32, e.g. j=70 lands in row 6, column 5; indexes 128
        // and up are dropped.
        if (j < 128)
          data[j % 32][(j/32)*2 + 1] = Mux.descriptions.getName(parent.slotNum - 1, i);
      }
    }
    
    public boolean isCellEditable(int row, int col) {   
      if ((col % 2) == 0) // Channel
        return false;
      else
        return true;
    }
}
