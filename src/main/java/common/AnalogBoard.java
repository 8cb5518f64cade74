/*
 * Abstract Swing base for analog interface boards: it builds Transmit and Receive panels plus a
 * signaling selector, and keeps a table that maps each channel row to a stream and timeslot.
 * Connections are mirrored into the shared Mux.crossTable slots and chans arrays and refreshed
 * through updateIFDescriptions. Configuration bytes go into the shared image through
 * Mux.putBytesInCfg, with fixed header bytes at cfgBase+32..39. Register records are appended at a
 * running cursor, start, so their write order sets their layout. Subclasses supply setSignaling
 * and fillSignaling.
 */
package common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public abstract class AnalogBoard extends Board4M{

    public JComboBox signalingType = new JComboBox();
    public JComboBox activ1bitTx = new JComboBox();
    public JComboBox activ2bitTx = new JComboBox();
    public JComboBox activ1bitRx = new JComboBox();
    public JComboBox activ2bitRx = new JComboBox();
    public JComboBox bitATx = new JComboBox();
    public JComboBox bitBTx = new JComboBox();
    public JComboBox bitCTx = new JComboBox();
    public JComboBox bitDTx = new JComboBox();
    public JComboBox bit1Rx = new JComboBox();
    public JComboBox bit2Rx = new JComboBox();

    public JPanel upperPanel = new JPanel();
    public JPanel upperNorthPanel = new JPanel();
    public JPanel upperWestPanel = new JPanel();
    public JPanel upperEastPanel = new JPanel();
    public JPanel gnd2M = new JPanel();
    public JPanel gnd2E = new JPanel();
    public JPanel casBitsTx = new JPanel();
    public JPanel casBitsRx = new JPanel();
    
    /**
     * start is the write cursor for register records, and chNum sets both the loop bounds and the
     * record lengths.
     */
    public int start, chNum;
    public abstract void setSignaling(int type);
    public abstract void fillSignaling();
    
    public AnalogBoard(){
        // This fills selectStreams before that combo is placed in the north panel.
        streamsToAttachBoard();

        upperPanel.setLayout(new BorderLayout());
        
    	gnd2M.setLayout(new BoxLayout(gnd2M, BoxLayout.LINE_AXIS));
    	gnd2E.setLayout(new BoxLayout(gnd2E, BoxLayout.LINE_AXIS));
        casBitsTx.setLayout(new BoxLayout(casBitsTx, BoxLayout.LINE_AXIS));
        casBitsRx.setLayout(new BoxLayout(casBitsRx, BoxLayout.LINE_AXIS));
        upperNorthPanel.setLayout(new BoxLayout(upperNorthPanel, BoxLayout.Y_AXIS));
        upperNorthPanel.add(selectStreams);
        upperNorthPanel.add(new JSeparator(JSeparator.HORIZONTAL));
        upperNorthPanel.add(signalingType);
        upperNorthPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        
        upperWestPanel.setLayout(new BoxLayout(upperWestPanel, BoxLayout.Y_AXIS));
        upperWestPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        upperWestPanel.add(new JLabel("Transmit"));
        upperWestPanel.add(new JSeparator(JSeparator.HORIZONTAL));
        upperWestPanel.add(gnd2M);//GND2
        upperWestPanel.add(new JSeparator(JSeparator.HORIZONTAL));
        upperWestPanel.add(casBitsTx);//CAS
        
        upperEastPanel.setLayout(new BoxLayout(upperEastPanel, BoxLayout.Y_AXIS));
        upperEastPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        upperEastPanel.add(new JLabel("Receive"));
        upperEastPanel.add(new JSeparator(JSeparator.HORIZONTAL));
        upperEastPanel.add(gnd2E);//GND2
        upperEastPanel.add(new JSeparator(JSeparator.HORIZONTAL));
        upperEastPanel.add(casBitsRx);//CAS
        
        activ1bitTx.addItem("0");
        activ1bitTx.addItem("1");
        activ2bitTx.addItem("0");
        activ2bitTx.addItem("1");
        
        activ1bitRx.addItem("0");
        activ1bitRx.addItem("1");
        activ2bitRx.addItem("0");
        activ2bitRx.addItem("1");        
        
        bitCTx.addItem("0");
        bitCTx.addItem("1");
        // The items are listed with "1" first, so this combo's initial selection is "1", unlike
        // bitCTx.
        bitDTx.addItem("1");
        bitDTx.addItem("0");
        
        // Subclass override runs here before the subclass's own field initializers, so it can only
        // rely on fields of this class and its parents.
        fillSignaling();
        
        upperPanel.add(upperNorthPanel, BorderLayout.NORTH);
        upperPanel.add(upperWestPanel, BorderLayout.WEST);
        upperPanel.add(upperEastPanel, BorderLayout.CENTER);
        northButtonPane.add(upperPanel);
        
        selectStreams.addActionListener(new AnalogBoard_selectStreams_actionAdapter(this));
        signalingType.addActionListener(new AnalogBoard_signalingType_actionAdapter(this));
        
        // Header bytes use cfgBase+32 to cfgBase+39 (id, version, channel count, five common
        // bytes), so records begin right after, at cfgBase+40.
        this.start = cfgBase + 40;
        
    }
    public void showConnectionOnTable(int colChan, int colStrm, int colTS){
        int stm, ts, tabl;
        // Selection changes that arrive while the table lacks focus are ignored.
        if(!table.isFocusOwner())return;
        Rack.slotWhereMadeSelection = slotNum;
        Mux.crossTable.clearSel(0);
        Mux.crossTable.clearSel(1);
        if(selectedCol == colChan){
            // The cells hold Integer, whose hashCode is its int value; a stream of 0 marks an
            // unconnected channel.
            stm = table.getValueAt(selectedMinRow, colStrm).hashCode();
            if(stm == 0) return;
            ts = table.getValueAt(selectedMinRow, colTS).hashCode();
            // Odd streams pick table 0 and even streams pick table 1: stream 5 gives (1 ^ 1) = 0,
            // and stream 6 gives (0 ^ 1) = 1.
            tabl = (((stm%2) ^ 1));

            Mux.crossTable.displayStream(tabl, (stm - 1));
            Mux.crossTable.showConnectionFromIF(tabl, ts);
        }
    }
    public void setFromCross(int ch, int stm, int ts){
        table.setValueAt(new Integer(stm), ch, colStrm);
        table.setValueAt(new Integer(ts), ch, colTS);
    }
    public void changeSelection(int row){
        table.changeSelection(row, 0, false, false);
    }
    public void setCasInCross(){
        // The two flags sit at selectedStrm*2+4 and +5; for example, index 0 sets entries 4 and 5.
        Mux.crossTable.cas[selectedStrm*2 + 4] = true;
        Mux.crossTable.cas[selectedStrm*2 + 5] = true;
    }
	 /**
	  * No sync choices come from this board, so callers receive null.
	  */
	 public SyncChoice[] getSync(){
		return null;		     
	 }
    public void clearConnections(){
        int stm, ts;
        for(int i = 0; i < table.getRowCount(); i++){
            // Stream numbers are 1-based, and this converts them to a row of slots and chans; an
            // unconnected row gives -1 and is skipped.
            stm = table.getValueAt(i, colStrm).hashCode() - 1;
            ts = table.getValueAt(i, colTS).hashCode();
            if(stm > 0){
                Mux.crossTable.slots[stm][ts] = 0;
                Mux.crossTable.chans[stm][ts] = 0;
                table.setValueAt(new Integer(0), i, colStrm);
                table.setValueAt(new Integer(0), i, colTS);
            }//end if stm>0
        }
        Mux.crossTable.updateIFDescriptions();
    }

    public void addDescriptions(){
        String st;
        Mux.descriptions.boardId[slotNum-1] = getBoardId();
        // Only the first ten rows are scanned, and blank or whitespace-only descriptions are not
        // recorded.
        for(int i = 0; i < 10; i++){
            st = table.getValueAt(i, colDescription).toString().trim();
            if((st.length() > 0) )
                   Mux.descriptions.add(slotNum-1, i, st);
        }
    }
    public int getSelectedRange(){
        if(selectedCol != colChan) return -1;
        // The result is the selected row count minus one: rows 2..5 give 3, and -1 means the
        // selection is outside the channel column.
        return selectedMaxRow - selectedMinRow;
    }
    public int getIfBoardChannel(int i){
        return i + selectedMinRow;
    }

    public String getIFDescription(int ch){
        String st = getBoardName() + "-S" + Integer.toString(slotNum);
        String str = table.getValueAt(ch, colDescription).toString();
        // Board name "X" in slot 3 with an empty description on channel 0 gives "X-S3-Ch1"; with a
        // description "d" it gives "X-S3-d".
        if(str.length() > 0) st = st + "-" + str;
        else st = st.concat("-Ch" + Integer.toString(ch + 1));
        return st;
    }
    /**
     * This works like clearConnections, but only on the selected rows.
     */
    public void clearSelected(){
        int stm, ts;
        for(int i = selectedMinRow; i <= selectedMaxRow; i++){
            stm = table.getValueAt(i, colStrm).hashCode() - 1;
            ts = table.getValueAt(i, colTS).hashCode();
            if(stm > 0){
                Mux.crossTable.slots[stm][ts] = 0;
                Mux.crossTable.chans[stm][ts] = 0;
                table.setValueAt(new Integer(0), i, colStrm);
                table.setValueAt(new Integer(0), i, colTS);
            }//end if stm>0
        }
        Mux.crossTable.updateIFDescriptions();
    }
   public void maybeShowPopup(MouseEvent e) {
          if (e.isPopupTrigger()) {
            // The channel column offers the connect menu, and any other column offers the fill
            // menu.
            if (selectedCol == colChan)
                popupConnect.show(e.getComponent(),
                   e.getX(), e.getY());
            else
                popupFill.show(e.getComponent(),
                   e.getX(), e.getY());
          }
      }
      public void fillSelected(){
        // The first selected cell's value is copied down the selection, and the channel column is
        // excluded.
        if(selectedCol == colChan) return;
        Object o = table.getValueAt(selectedMinRow, selectedCol);
        for(int i = selectedMinRow; i <= selectedMaxRow; i++){
            table.setValueAt(o, i, selectedCol);
        }
    }
      public void showConnection(){
          showConnectionOnTable(colChan, colStrm, colTS);
      }
      public void connectIF(int i){
          int ts, strm;
          // Each connected row records this slot and its row number at [stream-1][timeslot] in the
          // cross table, so chNum must be set first.
          for(int j = 0; j < chNum; j++){
              strm = table.getValueAt(j, colStrm).hashCode();
              ts = table.getValueAt(j, colTS).hashCode();
              if(strm == 0) continue;
              Mux.crossTable.slots[strm-1][ts] = slotNum;
              Mux.crossTable.chans[strm-1][ts] = j;
          }

      }
      public void selectStreams_actionPerformed(ActionEvent e) {
        // The stream pair index is updated before CAS flags and descriptions are recomputed and
        // the streams are redisplayed.
        selectedStrm = selectStreams.getSelectedIndex();
        Rack.setCasInCross();
        Mux.crossTable.updateIFDescriptions();
        displayStrmsInCrossTable();

      }
    public byte sendAndReceiveCodec(byte slot, byte chan, byte mode, byte infin){
            // This board type does no codec exchange and always answers 0.
            return 0;
    }
    public void signalingType_actionPerformed(ActionEvent e) {
        int i = signalingType.getSelectedIndex();
        setSignaling(i);
        // Transmit and Receive controls are enabled only when signaling index 3 is selected, and
        // disabled otherwise.
        Mux.setEnDisabledAll(upperWestPanel.getComponents(), i==3);
        Mux.setEnDisabledAll(upperEastPanel.getComponents(), i==3);
    }
    public void streamsToAttachBoard(){
    // The range is inclusive; pair index 2, for example, is listed as "Streams 5-6".
    for(int i = minDoubleStream; i <= maxDoubleStream; i++){
        selectStreams.addItem("Streams " + (i*2 + 1)
            + "-" + (i*2 + 2));
        }
    }
    public void setCfgBoardId(int id){
        byte[] b = new byte[1];
        // The cast keeps only the low 8 bits of id.
        b[0] = (byte)id;
        Mux.putBytesInCfg(b, cfgBase + 32);
    }
    public int getCfgBoardId(){
        byte[] b = Mux.getBytesFromCfg(cfgBase + 32, 1);
        return Mux.B2I(b[0]);
    }
    public void setCfgBoardVer(int id){
        byte[] b = new byte[1];
        b[0] = (byte)id;
        Mux.putBytesInCfg(b, cfgBase + 33);
    }
    public int getCfgBoardVer(){
        byte[] b = Mux.getBytesFromCfg(cfgBase + 33, 1);
        return Mux.B2I(b[0]);
    }
    public void setCfgNumberOfChans(int n){
        byte[] b = new byte[1];
        b[0] = (byte)n;
        Mux.putBytesInCfg(b, cfgBase + 34);
        // The cached chNum also sets how far each gain and timeslot record moves the cursor.
        this.chNum = n;
    }
    public int getCfgNumberOfChans(){
        byte[] b = Mux.getBytesFromCfg(cfgBase + 34, 1);
        this.chNum = Mux.B2I(b[0]);
        return this.chNum;
    }
    public void setCfgCommonCfg(byte ch, byte cl, byte casP, byte strm, byte reserve){
        byte[] b = new byte[5];
        b[0] = ch;
        b[1] = cl;
        b[2] = casP;
        b[3] = strm;
        b[4] = reserve;
        // The five bytes occupy cfgBase+35 through cfgBase+39.
        Mux.putBytesInCfg(b, cfgBase + 35);
    }
    public byte[] getCfgCommonCfg(){
        return Mux.getBytesFromCfg(cfgBase + 35, 5);
    }
    public void setCfgControlRegister(byte c){
        byte[] b = new byte[3];
        // This is a three-byte record: the tag 0xfe, a register code, and then the value; the
        // cursor advances by 3.
        b[0] = (byte)0xfe;b[1] = (byte)2;b[2] = c;
        Mux.putBytesInCfg(b, this.start);
        this.start += 3;
    }
    public void setCfgDirectionRegister(byte c){
        byte[] b = new byte[3];
        b[0] = (byte)0xfe;b[1] = (byte)0x12;b[2] = c;
        Mux.putBytesInCfg(b, this.start);
        this.start += 3;
    }
    public void setCfgReceiveGainRegister(byte[] g){
        byte[] b = new byte[2];
        b[0] = (byte)0xfd;b[1] = (byte)0x22;
        // This is a variable record: the tag 0xfd and a register code, followed by g; the cursor
        // moves by 2 + chNum, so with 8 channels it moves 10, and g must hold exactly chNum bytes
        // or the next record overlaps or leaves a gap.
        Mux.putBytesInCfg(b, this.start);
        Mux.putBytesInCfg(g, this.start + 2);
        this.start += 2 + this.chNum;
    }
    public void setCfgTransmitGainRegister(byte[] g){
        byte[] b = new byte[2];
        b[0] = (byte)0xfd;b[1] = (byte)0x2a;
        Mux.putBytesInCfg(b, this.start);
        Mux.putBytesInCfg(g, this.start + 2);
        this.start += 2 + this.chNum;
    }
    public void setCfgReceiveTSRegister(byte[] g){
        byte[] b = new byte[2];
        b[0] = (byte)0xfd;b[1] = (byte)0x4a;
        Mux.putBytesInCfg(b, this.start);
        Mux.putBytesInCfg(g, this.start + 2);
        this.start += 2 + this.chNum;
    }
    public void setCfgTransmitTSRegister(byte[] g){
        byte[] b = new byte[2];
        b[0] = (byte)0xfd;b[1] = (byte)0x52;
        Mux.putBytesInCfg(b, this.start);
        Mux.putBytesInCfg(g, this.start + 2);
        this.start += 2 + this.chNum;
    }
    public void setCfgBalance1Register(byte c){
        byte[] b = new byte[3];
        b[0] = (byte)0xfe;b[1] = (byte)0x32;b[2] = c;
        Mux.putBytesInCfg(b, this.start);
        this.start += 3;
    }
    public void setCfgBalance2Register(byte c){
        byte[] b = new byte[3];
        b[0] = (byte)0xfe;b[1] = (byte)0x3a;b[2] = c;
        Mux.putBytesInCfg(b, this.start);
        this.start += 3;
    }
    public void setCfgBalance3Register(byte c){
        byte[] b = new byte[3];
        b[0] = (byte)0xfe;b[1] = (byte)0x42;b[2] = c;
        Mux.putBytesInCfg(b, this.start);
        this.start += 3;
    }
    public void setStrmTs(int i, int pr){
        int ts, strm;
        for(int j = 0; j < this.chNum; j++){
            // The bytes are read after a 2-byte record header at i; a clear bit 7 marks the
            // channel unconnected, and both values become 0.
            if((Mux.cfgMem[i+2+j] & 0x80) == 0) {
                ts = strm = 0;
            }
            else{
                // Byte 0x87 with pr 0 gives ts = ((0x87 >> 1) & 0x1f) + 1 = 4 and strm = 1 + 0 + 5
                // = 6; the timeslot always falls in 1..32.
                ts = ((Mux.cfgMem[i+2+j] >> 1) & 0x1f) + 1;
                strm = (Mux.cfgMem[i+2+j] & 1) +  pr*2 + 5;
            }
            table.setValueAt(new Integer(ts), j, colTS);
            table.setValueAt(new Integer(strm), j, colStrm);
        }
    }


}
