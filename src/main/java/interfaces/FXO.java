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

public class FXO extends AnalogBoard {

    /**
     * Written into the first configuration byte of the slot by applyFunction and returned by
     * getBoardId; FXOModel compares it with the stored description owner so that names are loaded
     * only for this board type.
     */
    public final static int boardId = 26;
    public final static String boardName = "FXO";

    public FXO() {
        super();

	// Channel count must be set before the model is built, because FXOModel sizes its rows from
	// chNum.
	chNum = 10;

	table.setModel(new FXOModel(this));

	table.setBoardType(boardId);

        tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
        tableContainer.add(table, BorderLayout.CENTER);

        table.getColumnModel().getColumn(colChan).setPreferredWidth(25);
        table.getColumnModel().getColumn(colDescription).setPreferredWidth(180);
        table.getColumnModel().getColumn(colStrm).setPreferredWidth(40);
        table.getColumnModel().getColumn(colTS).setPreferredWidth(30);
 	table.getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
 	table.getColumnModel().getColumn(colRxLev).setPreferredWidth(45);

        // Edit limits match the gain encoding in applyFunction, where -18.1 dB maps to 0 and 7.4
        // dB maps to 255.
        table.getColumnModel().getColumn(colTxLev).setCellEditor(new DecimalEditor(-18.1f,7.4f));
        // The Rx range maps -24 dB to 0 and 1.5 dB to 255 in the same way.
        table.getColumnModel().getColumn(colRxLev).setCellEditor(new DecimalEditor(-24f,1.5f));

        table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table,colStrm, false, false));
        table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table,colStrm, true, false));
        table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table,colStrm, true, false));
        table.getColumnModel().getColumn(colTxLev).setCellRenderer(new BoardRender(table,colStrm, true, true));
        table.getColumnModel().getColumn(colRxLev).setCellRenderer(new BoardRender(table,colStrm, true, true));

	setMouseListener();
	setSelection();

	// Keeps the stream selector enabled only while no channel has a stream assigned.
	table.getModel().addTableModelListener(new TableModelListener() {
	    public void tableChanged(TableModelEvent evt) {
		if(evt.getType() == TableModelEvent.UPDATE) {
		    int column = evt.getColumn();
		    int row = evt.getFirstRow();
                    if(column == colStrm) {
			boolean f = false;
			for(int i = 0; i < chNum; i++) {
			    // For Integer cells hashCode is the int value, so any nonzero stream in any row
			    // sets f.
			    f |= table.getValueAt(i,colStrm).hashCode() != 0;
			}
			selectStreams.setEnabled(!f);
		    }
		}
	    }
	});

        setLayout(new BorderLayout());

        add (northButtonPane, BorderLayout.NORTH);
        add (tableContainer, BorderLayout.CENTER);
        add (southButtonPane, BorderLayout.SOUTH);

	Mux.setEnDisabledAll(upperWestPanel.getComponents(), false);
	Mux.setEnDisabledAll(upperEastPanel.getComponents(), false);
    }

    public void fillSignaling() {
	signalingType.addItem("CAS - Subscriber no Teletax");
	signalingType.addItem("CAS - E&M");
	signalingType.addItem("CAS - Subscriber with Teletax");
	signalingType.addItem("CAS - Other");

	bitATx.addItem("1");
	bitATx.addItem("Pol");
	bitATx.addItem("TTX");
	bitATx.addItem("Ring");
	bitATx.addItem("0");

	bitBTx.addItem("Ring");
	bitBTx.addItem("0");
	bitBTx.addItem("1");
	bitBTx.addItem("Pol");
	bitBTx.addItem("TTX");

	bit1Rx.addItem("a-bit > Loop");
	bit1Rx.addItem("b-bit > Loop");

	gnd2M.add(new JLabel("Pol/TTX active"));
	gnd2M.add(activ1bitTx);

	gnd2M.add(new JLabel("Ring active"));
	gnd2M.add(activ2bitTx);

	gnd2E.add(new JLabel("Loop active"));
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

    /**
     * Index matches the order of the signalingType items; the presets produce the configuration
     * word that reloadFunction recognises again.
     */
    public void setSignaling(int what) {
	switch(what) {
	case 0:	// Subscriber
	    activ1bitTx.setSelectedIndex(0);
	    activ2bitTx.setSelectedIndex(0);
	    activ1bitRx.setSelectedIndex(0);

	    bitATx.setSelectedIndex(0);
	    bitBTx.setSelectedIndex(0);
	    bitCTx.setSelectedIndex(0);
	    bitDTx.setSelectedIndex(0);
	    bit1Rx.setSelectedIndex(0);
	    break;

	case 1: // E&M
	    activ1bitTx.setSelectedIndex(0);
	    activ2bitTx.setSelectedIndex(0);
	    activ1bitRx.setSelectedIndex(0);

	    // E&M: a = Ring (0x410) and b = 1 (0x800), giving a word of 0xC10, which is 3088.
	    bitATx.setSelectedIndex(3);
	    bitBTx.setSelectedIndex(2);
	    bitCTx.setSelectedIndex(0);
	    bitDTx.setSelectedIndex(0);
	    bit1Rx.setSelectedIndex(0);
	    break;

	case 2:	// Subscriber Teletax
	    activ1bitTx.setSelectedIndex(0);
	    activ2bitTx.setSelectedIndex(0);
	    activ1bitRx.setSelectedIndex(0);

	    // Teletax: a = TTX gives 0x1400, which is 5120, and b stays Ring, adding nothing.
	    bitATx.setSelectedIndex(2);
	    bitBTx.setSelectedIndex(0);
	    bitCTx.setSelectedIndex(0);
	    bitDTx.setSelectedIndex(0);
	    bit1Rx.setSelectedIndex(0);
	    break;

	default:
	    break;
	}
    }

    public String toString() {
	return boardName;
    }

    public String getFrameName() {
	String st;
	// Each slot owns 128 bytes, so slot 2 reads byte 2209; zero means no version is shown in the
	// title.
	if(Mux.cfgMem[2081+(slotNum-1)*128] == 0)
	    st = boardName + " in";
	else 
	    st = boardName +" (ver. "+ Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128]) + ") in";
	return st;
    }


    public String getBoardName() {
	return boardName;
    }

    public void applyFunction() {
        // Clears the slot's previous settings before anything is written, so fields left unset
        // here do not keep stale values.
        clearMuxCfg();

        Mux.cfgMem[cfgBase] = boardId;
        setCfgNumberOfChans(chNum);
        int i,j=0;
        byte rx[] = new byte[chNum];
        byte tx[] = new byte[chNum];
        Double dr,dt;

        for(i=0; i < chNum; i++) {
            dr = new Double(table.getValueAt(i,colRxLev).toString());
            dt = new Double(table.getValueAt(i,colTxLev).toString());

            // Converts dB to tenths above the lowest allowed level and rounds; for example, -12.0
            // dB gives (12/0.1)+0.5 = 120.5, which becomes 120.
            dr = new Double((dr.doubleValue() + 24.)/.1 + .5);
            dt = new Double((dt.doubleValue() + 18.1)/.1 + .5);

            // byteValue narrows through int, so 255 is stored as the byte 0xFF.
            rx[i] = dr.byteValue();
            tx[i] = dt.byteValue();
        }

        if(activ1bitTx.getSelectedIndex() == 1) j|=0x01;
        if(activ2bitTx.getSelectedIndex() == 1) j|=0x02;
        if(activ1bitRx.getSelectedIndex() == 1) j|=0x60;
        if(bit1Rx.getSelectedIndex() == 1) j|=0x80;
        
        if(bitDTx.getSelectedIndex() == 1) j|=0x08;
        if(bitCTx.getSelectedIndex() == 1) j|=0x04;
        // Case labels follow the item order of bitATx in fillSignaling, not the order of these
        // cases.
        switch(bitATx.getSelectedIndex()) {
        // 1, Pol, TTX, Ring, 0
        case 2:		// TTX
            j|=0x1400;
            break;
        case 3:		// Ring
            j|=0x410;
            break;
        case 1:		// Pol
            j|=0x400;
            break;
        case 4:		// 0
            j|=0x100;
            break;
        case 0:		// 1
            break;
        }
        // Item order of bitBTx differs from bitATx, so the same index selects a different code.
        switch(bitBTx.getSelectedIndex()) {
        // Ring, 0, 1, Pol, TTX
        case 3:		// Pol
            j|=0x10;
            break;
        case 4:		// TTX
            j|=0x1010;
            break;
        case 2:		// 1
            j|=0x800;
            break;
        case 1:		// 0
            j|=0xa00;
            break;

        case 0:		// Ring
            break;
        }

        setCfgCommonCfg((byte)(j >> 8), (byte)j, (byte)0, (byte)selectStreams.getSelectedIndex(), (byte)0);

        // Stores the required version right after the board id.
        Mux.cfgMem[cfgBase+1] = (byte)getRequiredVersion();

        start = cfgBase + 0x28;     // posicion al inicio del 40 byte
        // Register blocks begin at offset 0x28, the same place where reloadFunction starts
        // scanning.
        setCfgControlRegister((byte)0xe4);
        setCfgDirectionRegister((byte)0x08);
        setCfgReceiveGainRegister(rx);
        setCfgTransmitGainRegister(tx);

        byte b[] = new byte[chNum];
        int tmp;

        for(i=0;i<chNum;i++){
            tmp=table.getValueAt(i,colStrm).hashCode();
            // Timeslot 0 means the channel is unassigned and writes 0.
            j=table.getValueAt(i,colTS).hashCode();   // me da el ordinal del timeslot elegido
            if(j != 0)
                b[i] = (byte)(((j-1) << 1) | ((tmp^1)&1) | 0x80);
            else
                b[i]=0x00;
        }

        // Receive and transmit use the same timeslot map.
        setCfgReceiveTSRegister(b);
        setCfgTransmitTSRegister(b);

        setCfgBalance1Register((byte)0xeb);
        setCfgBalance2Register((byte)0x24);
        setCfgBalance3Register((byte)0x3f);
    }

    public void reloadFunction() {
        byte b[]=getCfgCommonCfg();
        // Rebuilds the word from applyFunction, for example 0x0C and 0x10 give 3088.
        int hword = Mux.B2I(b[0]) * 256 + Mux.B2I(b[1]);

	int aux;

	// Bit 2 of the high byte is set by every "a" choice except "1" and "0"; 0x100 alone decodes to
	// index 4, meaning "0".
	if ((b[0] & 4) == 0) {
	    bitATx.setSelectedIndex((b[0] & 1) * 4);	// 1 o 0: 0 o 4
	} else {
	    // Low bit 4 marks Ring (0x410); otherwise high bit 4 separates TTX (0x14) from Pol (0x04).
	    aux = (b[1] & 0x10) == 0 ? 1 + ((b[0] >> 4) & 1) : 3; // Ring o Pol/TTX
	    bitATx.setSelectedIndex(aux);
	}

	// High bit 3 is set by "1" (0x800) and "0" (0xa00); high bit 1 tells them apart, giving index
	// 2 or 1.
	if ((b[0] & 8) != 0){
	    aux = 1 + (((b[0] >> 1) & 1) ^ 1); // 0 o 1
	    bitBTx.setSelectedIndex(aux);
	} else {
	    // Low bit 4 with high bit 4 gives TTX (index 4), without it Pol (index 3); with neither
	    // the choice is Ring.
	    aux = (b[1] & 0x10) != 0 ? 3+((b[0] >> 4)&1) : 0; // Pol/TTX o Ring
	    bitBTx.setSelectedIndex(aux);
	}

	bitCTx.setSelectedIndex((b[1] >> 2) & 1);
	bitDTx.setSelectedIndex((b[1] >> 3) & 1);

	activ1bitTx.setSelectedIndex(b[1] & 1);
	activ2bitTx.setSelectedIndex((b[1] >> 1) & 1);
	bit1Rx.setSelectedIndex((b[1] >> 7) & 1);
	// applyFunction sets bits 5 and 6 together for this option, and only bit 5 is read back here.
	activ1bitRx.setSelectedIndex((b[1] >> 5) & 1);

	// Only the exact preset words select a named signaling type; any other combination shows as
	// "Other".
	switch(hword) {
	case 5120:
	    signalingType.setSelectedIndex(2);	// Sub-Teletax
	    break;

	case 3088:
	    signalingType.setSelectedIndex(1);	// E&M
	    break;

	case 0:
	    signalingType.setSelectedIndex(0);	// Sub-noTeletax
	    break;

	default:
	    signalingType.setSelectedIndex(3);	// Otro
	    break;
	}

	// seteo de strm y TS
	int streamSel = Mux.B2I(b[3]);
	selectStreams.setSelectedIndex(streamSel);

	// resto de la carga: bloques 0xfd de 12 bytes, 0xfe de 3 bytes
	for(int k = cfgBase+0x28; k < cfgBase+0x80; k++) {
		// A block tagged 0xfd is 12 bytes long: the loop's k++ together with k+=11 moves to the
		// next tag.
		if(Mux.cfgMem[k] == (byte)0xfd) {
		    if(Mux.cfgMem[k+1] == 0x22) {	// Rx Gain
			for(int i = 0; i < chNum; i++) {
			    // Reverses the encoding with a byte value in tenths of dB plus a small offset
			    // against float rounding; 120 gives -24 + 12.0 = -12.0.
			    Float f = new Float(1e-5f + (new Float(Mux.B2I(Mux.cfgMem[k+2+i]))).floatValue()/10);
			    table.setValueAt(new Double(-24.0 + f.floatValue()), i, colRxLev);
			}
		    }

		    // leo los TX Gain
		    if(Mux.cfgMem[k+1] == 0x2a) {		      // TX gain
			for(int i=0;i<chNum;i++){
			    Float f = new Float(1e-5f + 
						(new Float(Mux.B2I(Mux.cfgMem[k+2+i]))).floatValue()/10);
			    table.setValueAt(new Double(-18.1 + f.floatValue()),i,colTxLev);
			}
		    }
		    // Strm/TS
		    if(Mux.cfgMem[k+1] == 0x4a) {
			setStrmTs(k, Mux.B2I(b[3]));
		    }

                        k+=11;
                } else if(Mux.cfgMem[k] == (byte)0xfe){
                    k+=2;
                } else {
                    break;
                }
	    }


	connectIF(0);

    }

    public void alarmInit() {
	// Four columns: three alarm flags per channel plus the channel number.
	alarmTable.setModel(new AlarmFXOModel(this));

	for(int i=0;i<4;i++)
	    alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));

	super.alarmInit();
    }

    public void processAlarms() {
	super.processAlarms();

	// Clears only the three flag columns, so the channel numbers in column 3 stay.
	for(int i=0;i<3;i++){
	    for(int j=0;j<chNum;j++){
		alarmTable.setValueAt("",j,i);
	    }
	}

	// Each slot has 64 alarm bytes; flags are read from the most significant bit down, one channel
	// per bit.
	int base = (slotNum-1) * 64;
        int i;

	// Tx POL/TTX: bits 7 to 0 of byte 0 are channels 1 to 8, and bits 7 and 6 of byte 1 are
	// channels 9 and 10.
	for(i=0;i<8;i++){
	    if(((Mux.alarmMem[base] >> (7-i)) & 1)==1)
		alarmTable.setValueAt("X",i,0);
	}
	if(((Mux.alarmMem[base+1] >> 7) & 1)==1)
	    alarmTable.setValueAt("X",8,0);
	    if(((Mux.alarmMem[base+1] >> 6) & 1)==1)
	alarmTable.setValueAt("X",9,0);

	// Tx RING carries on from bit 5 of byte 1 (channels 1 to 6) into the upper nibble of byte 2
	// (channels 7 to 10).
	for(i=0;i<6;i++){
	    if(((Mux.alarmMem[base+1] >> (5-i)) & 1)==1)
		alarmTable.setValueAt("X",i,1);
	}
	for(i=0;i<4;i++){
	    if(((Mux.alarmMem[base+2] >> (7-i)) & 1)==1)
		alarmTable.setValueAt("X",i+6,1);
	}
	// Rx LOOP: the low nibble of byte 2 is channels 1 to 4, and bits 7 to 2 of byte 3 are channels
	// 5 to 10.
	for(i=0;i<4;i++){
	    if(((Mux.alarmMem[base+2] >> (3-i)) & 1)==1)
		alarmTable.setValueAt("X",i,2);
	}
	for(i=0;i<6;i++){
	    if(((Mux.alarmMem[base+3] >> (7-i)) & 1)==1)
		alarmTable.setValueAt("X",i+4,2);
	}
	if(((Mux.alarmMem[base+3] >> 3) & 1)==1)
	    alarmTable.setValueAt("X",8,2);
	    if(((Mux.alarmMem[base+3] >> 2) & 1)==1)
	alarmTable.setValueAt("X",9,2);
    }

    public int getBoardId() {	// devuelve el ID de la placa
        return boardId;
    }

    static class FXOModel extends InterfaceTableModel {

	FXO parent;

	FXOModel(FXO _parent) {
	    parent = _parent;

	    columnNames = new String[] { "Ch", "Description", "Strm", "TS", "TxLev", "RxLev" };
	    data = new Object[_parent.chNum][6];

	    for(int i = 0; i < _parent.chNum; i++) {
		data[i][0] = new Integer(i + 1);
		data[i][1] = "";
		data[i][2] = new Integer(0);
		data[i][3] = new Integer(0);
		data[i][4] = new Float(0f);
		data[i][5] = new Float(0f);
	    }

	    // Descriptions are used only if they were stored for a board of this type in the same
	    // slot; entries whose index is past chNum are ignored.
	    if(Mux.descriptions.boardId[parent.slotNum-1] == parent.boardId) {

		// show the descriptions
		for(int j = 0; j < Mux.descriptions.list[parent.slotNum-1].size(); j++) {
		    int i = Mux.descriptions.getIndex(parent.slotNum-1, j);
		    if(i < _parent.chNum) {
			data[i][1] = Mux.descriptions.getName(parent.slotNum-1, j);
		    }
		}
	    }

	}

	public boolean isCellEditable(int row,int col) {
	    // Stream and timeslot cannot be typed into the table; reloadFunction fills them through
	    // setStrmTs.
	    if(col == parent.colChan ||
	       col == parent.colStrm ||
	       col == parent.colTS ) {
		return false;
	    } else {
		return true;
	    }
	}

    }

    static class AlarmFXOModel extends InterfaceTableModel {

	AlarmFXOModel(FXO _parent) {
	    data = new Object[_parent.chNum][4];
	    columnNames = new String[] {"Tx POL/TTX", "Tx RING", "Rx LOOP", "Channels"};
	    for(int i = 0; i < _parent.chNum; i++) {
		data[i][0] = "";
		data[i][1] = "";
		data[i][2] = "";
		data[i][3] = new Integer(i+1);
	    }
	}
    }

}
