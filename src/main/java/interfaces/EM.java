/*
 * Defines a ten-channel E&M analog board panel. It has a channel table with stream, timeslot,
 * 4-wire flag and transmit/receive level columns, CAS signaling selectors and an alarm table.
 * applyFunction packs the table and selectors into the slot's part of the shared Mux.cfgMem, and
 * reloadFunction reads that part back into the same controls, so the bit layouts in the two
 * methods must stay in step. setSignaling presets the selectors by combo index, so it depends on
 * the item order fillSignaling sets up. processAlarms marks per-channel alarm bits from
 * Mux.alarmMem in the alarm table.
 */
package interfaces;

import common.AlarmRender;
import common.AnalogBoard;
import common.BoardRender;
import common.DecimalEditor;
import common.InterfaceTableModel;
import common.Mux;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class EM extends AnalogBoard {
  public static final String boardName = "E&M";
  public static final int boardId = 0x3a;
  
  /**
   * Index of the 4W column in the model; it sits between the timeslot column and the level
   * columns, which the constructor puts at 5 and 6.
   */
  int col2w4w = 4;
  
  public EM() {
    // The level column indices and chNum are set before the model is built, since EMModel sizes
    // its rows from chNum.
    colTxLev = 5;
    colRxLev = 6;
    chNum = 10;

    table.setModel(new EMModel(this));
    table.setBoardType(boardId);
    
    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
    tableContainer.add(table, BorderLayout.CENTER);
    
    // Column widths
    table.getColumnModel().getColumn(colChan).setPreferredWidth(25);
    table.getColumnModel().getColumn(colDescription).setPreferredWidth(180);
    table.getColumnModel().getColumn(colStrm).setPreferredWidth(40);
    table.getColumnModel().getColumn(colTS).setPreferredWidth(30);
    table.getColumnModel().getColumn(col2w4w).setPreferredWidth(30);
    table.getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
    table.getColumnModel().getColumn(colRxLev).setPreferredWidth(45);
    
    // Cell editors
    table.getColumnModel().getColumn(colTxLev).setCellEditor(new DecimalEditor(-18.4f, 7.1f));
    // The editor bounds are the 2-wire level ranges, which applyFunction maps to raw 0..255:
    // transmit 7.1 gives (7.1+18.4)/0.1+0.5 = 255.5, truncated to 255, and receive -23.6 gives
    // 0.5, truncated to 0.
    table.getColumnModel().getColumn(colRxLev).setCellEditor(new DecimalEditor(-23.6f, 1.9f));
    
    // Cell renderers
    table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm, false, false));
    table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm, true, false));
    table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm, true, false));
    table.getColumnModel().getColumn(colTxLev).setCellRenderer(new BoardRender(table, colStrm, true, true));
    table.getColumnModel().getColumn(colRxLev).setCellRenderer(new BoardRender(table, colStrm, true, true));

    setMouseListener();
    
    setSelection();

    // Table Model Listener
    table.getModel().addTableModelListener(
      new TableModelListener() {
        public void tableChanged(final TableModelEvent e) {
          if (e.getType() == TableModelEvent.UPDATE) {
            int j = e.getColumn();
            int i = e.getFirstRow();
            // Stream values are Integers, so hashCode is the stream number itself; the stream
            // selector is disabled while any channel has a nonzero stream and enabled again once
            // all are back to 0.
            if (j == colStrm) {
              boolean f = false;
              for (int k = 0; k < chNum; k++)
                f |= table.getValueAt(k, colStrm).hashCode() != 0;
              selectStreams.setEnabled(!f);
            }
          }
        }
      }
    );
    
    setLayout(new BorderLayout());
    add(northButtonPane, BorderLayout.NORTH);
    add(tableContainer, BorderLayout.CENTER);
    add(southButtonPane, BorderLayout.SOUTH);

    // Option's panes
    Mux.setEnDisabledAll(upperWestPanel.getComponents(), false);
    Mux.setEnDisabledAll(upperEastPanel.getComponents(), false);
  }
  
  
  /**
   * The item order is part of the configuration format, because setSignaling, applyFunction and
   * reloadFunction all work on selected indices; e.g. bitBTx index 0 is "1" and index 1 is "M", so
   * reordering items changes the encoded bits.
   */
  public void fillSignaling() {
    signalingType.addItem("CAS - E&M");
    signalingType.addItem("CAS - Exchange");
    signalingType.addItem("CAS - Subscriber");
    signalingType.addItem("CAS - Other");
    
    bitATx.addItem("M");
    bitATx.addItem("0");
    bitATx.addItem("1");
    
    bitBTx.addItem("1");
    bitBTx.addItem("M");
    bitBTx.addItem("0");
    
    bit1Rx.addItem("a-bit > E");
    bit1Rx.addItem("b-bit > E");

    // Active 1 bit
    gnd2M.add(new JLabel("GND from M"));
    gnd2M.add(activ1bitTx);
    
    gnd2E.add(new JLabel("GND to E"));
    gnd2E.add(activ1bitRx);
    
    casBitsTx.add(new JLabel("a"));
    casBitsTx.add(bitATx);
    casBitsTx.add(new JSeparator(SwingConstants.VERTICAL));
    casBitsTx.add(new JLabel("   b"));
    casBitsTx.add(bitBTx);
    casBitsTx.add(new JSeparator(SwingConstants.VERTICAL));
    casBitsTx.add(new JLabel("   c"));
    casBitsTx.add(bitCTx);
    casBitsTx.add(new JSeparator(SwingConstants.VERTICAL));
    casBitsTx.add(new JLabel("   d"));
    casBitsTx.add(bitDTx);
    
    casBitsRx.add(bit1Rx);
  }
  
  
  public void setSignaling(final int type) {
    // Only types 0 to 2 are preset; any other index, including the "CAS - Other" entry, leaves the
    // selectors as they are.
    switch (type) {
      case 0: // CAS E&M
        activ1bitTx.setSelectedIndex(0);  // GND from M
        activ1bitRx.setSelectedIndex(0);  // GND to E
        bitATx.setSelectedIndex(0);       // a bit to M - "M"
        bitBTx.setSelectedIndex(0);       // b bit to M - "1"
        bitCTx.setSelectedIndex(0);       // c bit to M
        bitDTx.setSelectedIndex(0);       // d bit to M
        bit1Rx.setSelectedIndex(0);       // a-bit received => E
        break;
      case 1: // Exchange
        activ1bitTx.setSelectedIndex(0);  // GND from M
        activ1bitRx.setSelectedIndex(0);  // GND to E
        bitATx.setSelectedIndex(0);       // a bit to M - "M"
        bitBTx.setSelectedIndex(0);       // b bit to M - "1"
        bitCTx.setSelectedIndex(0);       // c bit to M
        bitDTx.setSelectedIndex(0);       // d bit to M
        bit1Rx.setSelectedIndex(1);       // b-bit received => E
        break;
      case 2: // Subscriber
        activ1bitTx.setSelectedIndex(0);  // GND from M
        activ1bitRx.setSelectedIndex(0);  // GND to E
        bitATx.setSelectedIndex(2);       // a bit to M - "1"
        bitBTx.setSelectedIndex(1);       // b bit to M - "M"
        bitCTx.setSelectedIndex(0);       // c bit to M
        bitDTx.setSelectedIndex(0);       // d bit to M
        bit1Rx.setSelectedIndex(0);       // a-bit received => E
        break;
    }
  }
  
  
  public String toString() {
    return "E&M";
  }
  
  
  /**
   * The byte read is at 2081 plus 0x80 for each slot number above 1; when it is nonzero its value
   * is shown as the version in the title, otherwise the plain title is returned.
   */
  public String getFrameName() {
    String st;
    if (Mux.cfgMem[2081 + (slotNum-1)*0x80] == 0)
      st = "E&M in";
    else
      st = "E&M (ver. " + Integer.toString(Mux.cfgMem[2081 + (slotNum-1)*0x80]) +  ") in ";
    
    return st;
  }


  public String getBoardName() {
    return "E&M";
  }
  
  
  public void applyFunction() {
    int s, t, n;
    Double dr, dt;
    int casP;
    
    // Clear configuration   
    clearMuxCfg();
    
    // Set board type
    Mux.cfgMem[cfgBase] = (byte) boardId;
    
    // Set number of channels
    setCfgNumberOfChans(chNum);
    
    byte rx[] = new byte[chNum];
    byte tx[] = new byte[chNum];
    
    // Получить текущее состояние полей
    n = 0;
    // Each pass shifts n right and puts this channel's 4-wire flag at bit 9, so after ten channels
    // channel 0's flag ends in bit 0 and channel 9's in bit 9; bits 10 to 14 are set only after
    // the loop, so they are not shifted.
    for (int i = 0; i<chNum; i++) {
      dr = new Double(table.getValueAt(i, colRxLev).toString());
      dt = new Double(table.getValueAt(i, colTxLev).toString());
      n >>= 1; // shift already calculated values
      if ((new Boolean(table.getValueAt(i, col2w4w).toString())) == true) { // 4-wire, E&M
        n |= 0x200;
        // the level editors allow the lower 2-wire levels: below the 4-wire range the lowest level is kept
        dr = new Double(Math.max(0, (dr.doubleValue() + 16.4) / 0.1 + 0.5));
        dt = new Double(Math.max(0, (dt.doubleValue() + 16.3) / 0.1 + 0.5));

      }
      else { // 2-wire
        // 2-wire levels take the editor minimum as raw zero; adding 0.5 before byteValue truncates
        // rounds to the nearest 0.1 step, e.g. receive -13.6 gives about 100.5 and so 100.
        dr = new Double((dr.doubleValue() + 23.6) / 0.1 + 0.5); 
        dt = new Double((dt.doubleValue() + 18.4) / 0.1 + 0.5);
      }
      
      // byteValue keeps the low 8 bits, so raw 255 is stored as 0xff.
      rx[i] = dr.byteValue();
      tx[i] = dt.byteValue();
    }
    
    // Construct CAS parameters (active bits)
    casP = 0;
    // casP bits: 0 receive active level when the b-bit drives E, 2 A fixed at 0, 3 B fixed at 0, 4
    // and 5 the C and D selections, 6 A fixed rather than following M, 7 B following M;
    // reloadFunction decodes the same bits.
    casP |= bitCTx.getSelectedIndex() << 4; // C tx bit
    casP |= bitDTx.getSelectedIndex() << 5; // D tx bit
    
    // Tx bits A and B
    switch (bitATx.getSelectedIndex()) { // Active A Lev Tx
      // A fixed at 0 sets bits 6 and 2, A fixed at 1 sets bit 6 and clears bit 2, and A following
      // M clears bit 6.
      case 1: // send "0"
        casP |= 0x44;
        break;
      case 2: // send "1"
        casP |= 0x40;
        casP &= 0xfb;
        break;
      default: // "M"
        casP &= 0xbf;
        break;
    }
    
    switch (bitBTx.getSelectedIndex()) { // Active B Lev Tx
      case 0: // Send "1"
        // Mask 0x77 clears bits 7 and 3, so B is sent as a fixed 1.
        casP &= 0x77;
        break;
      case 2: // Send "0"
        casP &= 0x7f;
        casP |= 8;
        break;
      default: // Send "M"
        casP |= 0x80;
        // B following M is also flagged in bit 10 of n, which is bit 2 of the high common byte
        // that reloadFunction's signaling match reads.
        n |= 0x400;
        break;
    }
    
    // Origination level
    if (activ1bitTx.getSelectedIndex() == 1) // 1
      n |= 0x2000;
    
    // Rx signaling
    if (bit1Rx.getSelectedIndex() == 1) { // b-bit
      n |= 0x4000; // b-bit
      // With the b-bit driving E, the receive active level goes into casP bit 0 instead of n bit
      // 11; the combo index 0 or 1 is added directly as that bit.
      casP |= activ1bitRx.getSelectedIndex();
    }
    else {
      if (activ1bitRx.getSelectedIndex() == 1) // 1
        n |= 0x800;
    }
    
    // Common bytes: the high byte of n (4W flags of channels 8 and 9 in bits 0-1, B from M bit 2,
    // receive level 1 bit 3, origination level bit 5, b-bit receive bit 6), the low byte (4W flags
    // of channels 0 to 7), casP, the stream selection and a zero.
    setCfgCommonCfg((byte) (n >> 8), 
                    (byte) (n), 
                    (byte) (casP),
                    (byte) selectStreams.getSelectedIndex(), // Bits 0..3
                    (byte) 0);
    
    // Set the specific fields of configuration
    Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion(); // Version
    
    // Register records start 0x28 bytes past cfgBase, the same offset reloadFunction scans from.
    start = 0x28 + cfgBase;
    
    setCfgControlRegister((byte) (0xe4));
    
    // Direction
    setCfgDirectionRegister((byte) (0x70));
    
    // Level gain registers
    setCfgReceiveGainRegister(rx);
    setCfgTransmitGainRegister(tx);
          
    // Streams and timeslots
    byte[] b = new byte[chNum];
    for (int i=0; i<chNum; i++) {
      s = table.getValueAt(i, colStrm).hashCode();
      t = table.getValueAt(i, colTS).hashCode();
      // A connected channel is bit 7 set, timeslot-1 in bits 1 to 6 and the inverted low stream
      // bit in bit 0; e.g. stream 0, timeslot 5 gives 0x80|8|1 = 0x89. Timeslot 0 means not
      // connected and writes 0.
      if (t != 0) // Connected
        b[i] = (byte) (((t-1) << 1) | ((s^1) & 1) | 0x80); // Active
      else  // Not connected
        b[i] = 0;                   // Not active
    }
    
    setCfgReceiveTSRegister(b);
    // The same array goes to both registers, so each channel uses one stream and timeslot in both
    // directions.
    setCfgTransmitTSRegister(b);
    
    
    // Balance registers
    setCfgBalance1Register((byte) 0xeb);
    setCfgBalance2Register((byte) 0x24);
    setCfgBalance3Register((byte) 0x3f);
  }
  
  
  public void reloadFunction() {
    byte[] b;
    Float f;
    
    b = getCfgCommonCfg();
    // n rebuilds the 16-bit value applyFunction split into b[0] and b[1]; its low ten bits are the
    // per-channel 4-wire flags read further down.
    int n = (Mux.B2I(b[0])) * 256  + (Mux.B2I(b[1]));
    
    // C bit to M
    bitCTx.setSelectedIndex((b[2] >> 4) & 1);
    // D bit to M
    bitDTx.setSelectedIndex((b[2] >> 5) & 1);
    
    // a bit to M
    if ((b[2] & 0x40) != 0)
      bitATx.setSelectedIndex(2-((b[2] >> 2) & 1));
    else
      bitATx.setSelectedIndex(0);
    
    // b bit to M
    if ((b[2] & 0x80) == 0) {
      // As with A, where bit 6 set gives index 2 minus bit 2, B with bit 7 clear uses bit 3 to
      // choose index 0 ("1") or 2 ("0").
      bitBTx.setSelectedIndex(2*((b[2] >> 3) & 1));
    }
    else { // M
      bitBTx.setSelectedIndex(1);
    }
    
    // Origination level
    activ1bitTx.setSelectedIndex((b[0] >> 5) & 1); // 1
    
    // Rx signaling
    bit1Rx.setSelectedIndex((b[0] >> 6) & 1); // b-bit
    
    // The receive active level comes from casP bit 0 when the b-bit drives E, otherwise from bit 3
    // of the high byte (n bit 11), as applyFunction wrote it.
    if ((b[0] & 0x40) != 0) // b-bit
      activ1bitRx.setSelectedIndex(b[2] & 1);
    else 
      activ1bitRx.setSelectedIndex((b[0] >> 3) & 1); // 1
    
    // Signaling
    int sig = ((b[0] & 0xfc) + b[2] * 256) & 0xffff;
    // sig puts casP in the high byte and the high common byte, minus its two 4W flag bits, in the
    // low byte. The three presets give 0, 0x0040 and 0xc004; e.g. for Subscriber casP 0xc0 is a
    // negative byte, -64*256+4 = -16380, masked to 0xc004. Any other combination selects "CAS -
    // Other".
    switch (sig) {
      case 0:
        signalingType.setSelectedIndex(0);
        break;
      case 0x0040:
        signalingType.setSelectedIndex(1);
        break;
      case 0xc004:
        signalingType.setSelectedIndex(2);
        break;
      default:
        signalingType.setSelectedIndex(3);
        break;
    }
    
    // 4-wire or 2-wire signaling
    boolean[] w4 = new boolean[chNum];
    // This loop must run before the level parsing below, which picks the 4-wire or 2-wire offset
    // from w4.
    for (int i=0; i<chNum; i++) {
      w4[i] = (n & 1) == 1;
      table.setValueAt(new Boolean(w4[i]), i, col2w4w);
      n >>= 1;
    }
    
    // Streams
    selectStreams.setSelectedIndex(Mux.B2I(b[3]));
    
    // Strm and TS
    for (int i=cfgBase+0x28; i<cfgBase+0x80; i++) {
      // A record is 0xfd, a register id and ten data bytes (i += 11 plus the loop step makes 12);
      // 0xfe skips three bytes, and any other byte ends the scan, as does reaching 0x80 bytes past
      // cfgBase. Id 0x22 holds receive levels, 0x2a transmit levels and 0x4a timeslots.
      if (Mux.cfgMem[i] == (byte) 0xfd) { // FD
        if (Mux.cfgMem[i+1] == 0x22) {
          for (int j=0; j<chNum; j++) { // Rx lev
            f = new Float(Mux.B2I(Mux.cfgMem[i+2+j]));
            // Raw/10 is shifted back by the offset applyFunction removed, e.g. raw 100 on a 2-wire
            // channel reads back as -23.6+10.0 = -13.6.
            f = new Float(0.00001f + f.floatValue()/10.0f); // Round
            table.setValueAt(
              new Double((w4[j]) ? -16.4+f.floatValue() : -23.6+f.floatValue()), 
              j, 
              colRxLev);
          } // j
        } // if
        
        if (Mux.cfgMem[i+1] == 0x2a) {
          for (int j=0; j<chNum; j++) { // Tx lev
            f = new Float(Mux.B2I(Mux.cfgMem[i+2+j]));
            f = new Float(0.00001f + f.floatValue()/10.0f); // Round
            table.setValueAt(
              new Double((w4[j]) ? -16.3+f.floatValue() : -18.4+f.floatValue()), 
              j, 
              colTxLev);
          } // j
        }
        
        if (Mux.cfgMem[i+1] == 0x4a) { // TS*
          setStrmTs(i, Mux.B2I(b[3])); // Set Timeslots
        } // if
        i += 11;
      }
      else
        if (Mux.cfgMem[i] == (byte) 0xfe) // FE
          i += 2;
        else
          break;
    } // for
    
    connectIF(0);
  }
  
  
  /**
   * Rows are the chNum channels, with columns matching EM's column indices. Stored descriptions
   * are filled in only when the description store lists this board type for the slot, and
   * description indexes at or above chNum are ignored.
   */
  static class EMModel extends InterfaceTableModel {
    EM parent;
    EMModel(EM _parent) {
      parent = _parent;
      
      columnNames = new String[] {"Ch", "Description", "Strm", "TS", 
                                  "4W", "TxLev", "RxLev"};
      data = new Object[_parent.chNum][columnNames.length];
      for (int i=0; i<_parent.chNum; i++) {
        data[i][0] = new Integer(i+1);
        data[i][1] = "";
        data[i][2] = new Integer(0);
        data[i][3] = new Integer(0);
        data[i][4] = new Boolean(false);
        data[i][5] = new Float(0.0f);
        data[i][6] = new Float(0.0f);
      }
      
      int j;
      if (Mux.descriptions.boardId[parent.slotNum - 1] == parent.boardId)
        for (int i=0; i<Mux.descriptions.list[parent.slotNum - 1].size(); i++) {
          j = Mux.descriptions.getIndex(parent.slotNum - 1, i);
          if (j < _parent.chNum)
            data[j][1] = Mux.descriptions.getName(parent.slotNum - 1, i);
        }
    }
      
    /**
     * Channel, stream and timeslot cells are read-only; description, 4W and level cells are
     * editable.
     */
    public boolean isCellEditable(int row, int col) {
      if ((col != parent.colChan) && (col != parent.colStrm) && (col != parent.colTS))
        return true;
      else
        return false;
    }
  }
  
  
  public void alarmInit() {
    alarmTable.setModel(new AlarmEMModel(this));
    // Alarm table column cell renderers
    for (int i=0; i<3; i++)
      alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
    
    super.alarmInit();
  }
  

  /**
   * Row i is channel i+1; the two text columns hold "X" for a transmit (M) or receive (E) alarm as
   * set by processAlarms.
   */
  static class AlarmEMModel extends InterfaceTableModel {
    AlarmEMModel(final EM _parent) {
      data = new Object[_parent.chNum][3];
      columnNames = new String[] {"Transmit (M)", "Receive (E)", "Channels"};
      for (int i=0; i<_parent.chNum; i++) {
        data[i][0] = "";
        data[i][1] = "";
        data[i][2] = new Integer(i+1);
      }
    }
  }
  
  
  public void processAlarms() {
    super.processAlarms();
    
    // Both alarm columns are blanked first because the checks below only write "X" and never clear
    // a cell.
    int i, j, b;
    
    // Clear alarms
    for (j=0; j<2; j++)
      for (i=0; i<chNum; i++)
        alarmTable.setValueAt("", i, j);
    
    // Each slot has 0x40 alarm bytes. Transmit: byte 0 bits 7..0 are channels 1-8, byte 1 bits 7
    // and 6 channels 9-10. Receive: byte 2 bits 3..0 are channels 1-4, byte 3 bits 7..2 channels
    // 5-10.
    b = (slotNum-1)*0x40;
    // Transmit alarms (M)
    for (i=0; i<8; i++)
      if (((Mux.alarmMem[b] >> (7-i)) & 1) == 1)
        alarmTable.setValueAt("X", i, 0);
    if (((Mux.alarmMem[b+1] >> 7) & 1) == 1)
      alarmTable.setValueAt("X", 8, 0);
    if (((Mux.alarmMem[b+1] >> 6) & 1) == 1)
      alarmTable.setValueAt("X", 9, 0);
    
    // Receive alarms (E)
    for (i=0; i<4; i++)
      if (((Mux.alarmMem[b+2] >> (3-i)) & 1) == 1)
        alarmTable.setValueAt("X", i, 1);
    
    for (i=0; i<6; i++)
      if (((Mux.alarmMem[b+3] >> (7-i)) & 1) == 1)
        alarmTable.setValueAt("X", i+4, 1);
    if (((Mux.alarmMem[b+3] >> 3) & 1) == 1)
      alarmTable.setValueAt("X", 8, 1);
    if (((Mux.alarmMem[b+3] >> 2) & 1) == 1)
      alarmTable.setValueAt("X", 9, 1);
  }
  
  
  public int getBoardId() {
    return boardId;
  }
}
