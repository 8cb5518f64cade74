/*
 * Table model with twelve alarm rows, four port columns and a final column naming each alarm.
 */
package interfaces;

import common.InterfaceTableModel;
import common.Rack;

class AlarmCom4xe1Model extends InterfaceTableModel {
  El4xe1 parent;

  AlarmCom4xe1Model(El4xe1 parent){
    this.parent=parent;
    data = new Object[12][5];

    if (Rack.commonBoard) {
      columnNames = new String[] {"P1","P2","P3","P4","Description"};
    } else {
      // Without a common board, ports are numbered four per slot, so slotNum 3 gives P9 to P12.
      columnNames = new String[] {
        "P"+Integer.toString(1+(parent.slotNum-1)*4),
        "P"+Integer.toString(2+(parent.slotNum-1)*4),
        "P"+Integer.toString(3+(parent.slotNum-1)*4),
        "P"+Integer.toString(4+(parent.slotNum-1)*4),
        "Description"
      };
    }
    // Port cells start as empty strings; only the description column is filled here.
    for (int i = 0; i < data.length; i++) {
      data[i][0] = "";
      data[i][1] = "";
      data[i][2] = "";
      data[i][3] = "";
    }
    data[0][4] = "No Signal";
    data[1][4] = "AIS";
    data[2][4] = "No Frame";
    data[3][4] = "Remote Alarm Indication";
    data[4][4] = "No MultiFrame";
    data[5][4] = "Remote MultiFrame Alarm Indication";
    data[6][4] = "Slips";
    data[7][4] = "Code Errors";
    data[8][4] = "CRC Errors";
    data[9][4] = "Far CRC Errors";
    data[10][4]= "Local SES";
    data[11][4]= "Remote SES";
  }
}
