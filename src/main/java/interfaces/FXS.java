/*
 * Builds the configuration panel for a ten-channel analog board: a channel table with stream, time
 * slot and transmit/receive levels, a set of signaling combo boxes, and an alarm table.
 * applyFunction turns the table and combo choices into bytes in Mux.cfgMem from cfgBase on, and
 * reloadFunction reads the same bytes back into the widgets, so the bit layouts in the two methods
 * must stay in step. fillSignaling must fill the bit combo boxes before setSignaling,
 * applyFunction or reloadFunction select indexes in them. processAlarms marks channels in the
 * alarm table from this slot's bytes in Mux.alarmMem.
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

public class FXS extends AnalogBoard {
	/**
	 * Table model for the channel table with one row per channel. The channel number is the row
	 * index plus one, and stream, time slot and levels start at zero. Descriptions are copied from
	 * Mux.descriptions only when the descriptions stored for this slot belong to this board id.
	 */
	static class FXSModel extends InterfaceTableModel {
		FXS parent;

		FXSModel(FXS fxs) {
			this.parent = fxs;
			columnNames =
				new String[] { "Ch", "Description", "Strm", "TS", "TxLev", "RxLev" };
			data = new Object[fxs.chNum][6];
			for (int i = 0; i < fxs.chNum; i++) {
				data[i][0] = new Integer(i + 1);
				data[i][1] = "";
				data[i][2] = new Integer(0);
				data[i][3] = new Integer(0);
				data[i][4] = new Float(0);
				data[i][5] = new Float(0);
			}
			// add descriptions from Descriptions
			if (Mux.descriptions.boardId[this.parent.slotNum - 1]
				== this.parent.boardId) {
				for (int i = 0;
					i < Mux.descriptions.list[this.parent.slotNum - 1].size();
					i++) {
					int j =
						Mux.descriptions.getIndex(this.parent.slotNum - 1, i);
					// Entries whose index is past the last channel are ignored, so a longer
					// description list cannot overrun data.
					if (j < fxs.chNum) {
						data[j][1] =
							Mux.descriptions.getName(this.parent.slotNum - 1, i);
					}
				}
			}
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int row, int col) {
			// Channel, stream and time slot cells are read-only here; description and the two
			// level columns, which have range editors, can be edited.
			return
				(col == parent.colChan) ||
				(col == parent.colStrm) || (col == parent.colTS) ? false : true;
		}

	}
	/**
	 * Alarm table model: the three mark columns start blank and processAlarms fills them with X,
	 * while the last column holds the channel number 1 to chNum.
	 */
	static class AlarmFXSModel extends InterfaceTableModel {

		AlarmFXSModel(FXS fxs) {
			data = new Object[fxs.chNum][4];
			columnNames =
				new String[] { "Tx LOOP", "Rx POL/TTX", "Rx RING", "Channels" };
			for (int i = 0; i < fxs.chNum; i++) {
				data[i][0] = "";
				data[i][1] = "";
				data[i][2] = "";
				data[i][3] = new Integer(i + 1);
			}
		}
	}
	public static final String boardName = "FXS";
	public static final int boardId = 0x2A;

	public FXS() {
		// chNum must be set before the model is built, because FXSModel and AlarmFXSModel size
		// their rows from it.
		chNum = 10;
		table.setModel(new FXSModel(this));
		table.setBoardType(boardId);
		tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add(table, BorderLayout.CENTER);

		table.getColumnModel().getColumn(colChan).setPreferredWidth(25);
		table.getColumnModel().getColumn(colDescription).setPreferredWidth(180);
		table.getColumnModel().getColumn(colStrm).setPreferredWidth(40);
		table.getColumnModel().getColumn(colTS).setPreferredWidth(30);
		table.getColumnModel().getColumn(colTxLev).setPreferredWidth(45);
		table.getColumnModel().getColumn(colRxLev).setPreferredWidth(45);
		
		// The editors bound Tx levels to -18.6..6.9 and Rx levels to -23.5..2.0. applyFunction
		// maps both ranges in 0.1 steps onto 0..255, so a wider range would overflow the gain
		// byte.
		table.getColumnModel().getColumn(colTxLev).setCellEditor(
				new DecimalEditor(-18.6f, 6.9f));
		table.getColumnModel().getColumn(colRxLev).setCellEditor(
				new DecimalEditor(-23.5f, 2.0f));
		table
			.getColumnModel()
			.getColumn(colDescription)
			.setCellRenderer(new BoardRender(table, colStrm, false, false));
		table
			.getColumnModel()
			.getColumn(colStrm)
			.setCellRenderer(new BoardRender(table, colStrm, true, false));
		table
			.getColumnModel()
			.getColumn(colTS)
			.setCellRenderer(new BoardRender(table, colStrm, true, false));
		table
			.getColumnModel()
			.getColumn(colTxLev)
			.setCellRenderer(new BoardRender(table, colStrm, true, true));
		table
			.getColumnModel()
			.getColumn(colRxLev)
			.setCellRenderer(new BoardRender(table, colStrm, true, true));
		setMouseListener();
		setSelection();
		// stream selection is only allowed while no channel has a stream assigned
		table.getModel().addTableModelListener(new TableModelListener() {
			// For an Integer the hash code equals its value, so f becomes true once any row's
			// stream is non-zero, and the stream selector is then disabled.
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE) {
					int j = e.getColumn(), i = e.getFirstRow();
					if (j == colStrm) {
						boolean f = false;
						for (int k = 0; k < chNum; k++) {
							f |=
								(table.getValueAt(k, colStrm).hashCode() != 0);
						}
						selectStreams.setEnabled(!f);
					}
				}
			}
		});
		setLayout(new BorderLayout());
		add(northButtonPane, BorderLayout.NORTH);
		add(tableContainer, BorderLayout.CENTER);
		add(southButtonPane, BorderLayout.SOUTH);
		Mux.setEnDisabledAll(upperWestPanel.getComponents(), false);
		Mux.setEnDisabledAll(upperEastPanel.getComponents(), false);

	}

	/**
	 * Item order defines the indexes used by setSignaling, applyFunction and reloadFunction:
	 * bitATx 0 is Loop, 1 is '0', 2 is '1', while bitBTx 0 is '1', 1 is Loop, 2 is '0'.
	 */
	public void fillSignaling() {
		signalingType.addItem("CAS - Subscriber no Teletax");
		signalingType.addItem("CAS - E&M");
		signalingType.addItem("CAS - Subscriber with Teletax");
		signalingType.addItem("CAS - Other");
		bitATx.addItem("Loop");
		bitATx.addItem("0");
		bitATx.addItem("1");
		bitBTx.addItem("1");
		bitBTx.addItem("Loop");
		bitBTx.addItem("0");
		bit1Rx.addItem("a > Off");
		bit1Rx.addItem("a > Pol");
		bit1Rx.addItem("a > TTX");
		bit1Rx.addItem("a > Ring");
		bit2Rx.addItem("b > Ring");
		bit2Rx.addItem("b > Off");
		bit2Rx.addItem("b > Pol");
		bit2Rx.addItem("b > TTX");
		gnd2M.add(new JLabel("Loop active"));
		gnd2M.add(activ1bitTx);
		gnd2E.add(new JLabel("Pol/TTX active"));
		gnd2E.add(activ1bitRx);
		gnd2E.add(new JLabel("Ring active"));
		gnd2E.add(activ2bitRx);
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
		casBitsRx.add(bit2Rx);
	}
	/**
	 * Applies a preset for signaling types 0 to 2; any other type, such as 3 for Other, leaves the
	 * widgets as they are. Traced through applyFunction, type 0 yields common value 0, type 1
	 * yields 0x40 (64) and type 2 yields 0xC00 (3072), the values reloadFunction maps back to
	 * these types.
	 */
	public void setSignaling(int type) {

		switch (type) {
			case 0 :
				activ1bitTx.setSelectedIndex(0);
				activ1bitRx.setSelectedIndex(0);
				activ2bitRx.setSelectedIndex(0);
				bitATx.setSelectedIndex(0);
				bitBTx.setSelectedIndex(0);
				bitCTx.setSelectedIndex(0);
				bitDTx.setSelectedIndex(0);
				bit1Rx.setSelectedIndex(0);
				bit2Rx.setSelectedIndex(0);
				break;
			case 1 :
				activ1bitTx.setSelectedIndex(0);
				activ1bitRx.setSelectedIndex(0);
				activ2bitRx.setSelectedIndex(0);
				bitATx.setSelectedIndex(0);
				bitBTx.setSelectedIndex(0);
				bitCTx.setSelectedIndex(0);
				bitDTx.setSelectedIndex(0);
				bit1Rx.setSelectedIndex(3);
				bit2Rx.setSelectedIndex(1);
				break;
			case 2 :
				activ1bitTx.setSelectedIndex(0);
				activ1bitRx.setSelectedIndex(0);
				activ2bitRx.setSelectedIndex(0);
				bitATx.setSelectedIndex(0);
				bitBTx.setSelectedIndex(0);
				bitCTx.setSelectedIndex(0);
				bitDTx.setSelectedIndex(0);
				// a > TTX
				bit1Rx.setSelectedIndex(2);
				// b > Ring
				bit2Rx.setSelectedIndex(0);
				break;
			default :
				break;
		}
	}	public String toString() {
		return boardName;
	}

	/**
	 * @return the frame title for this board
	 */
	public String getFrameName() {
		// The byte at 2081 + (slotNum - 1) * 128 supplies the version shown in the title; zero
		// leaves the version out.
		String st =
			Mux
				.cfgMem
				[2081 + (slotNum - 1) * 128] == 0
				? "FXS in"
				: "FXS" + " (ver. " + Integer.toString(Mux.cfgMem[2081
					+ (slotNum - 1) * 128])
					+ ") in ";
		return st;

	}

	public String getBoardName() {
		return boardName;
	}

	public void applyFunction() {
		clearMuxCfg();
		// The first byte of this slot's block identifies the board.
		Mux.cfgMem[cfgBase] = boardId;
		setCfgNumberOfChans(chNum);
		// x - number of channels
		int x = chNum, b = 0;
		Double dr, dt;
		byte[] rx = new byte[x];
		byte[] tx = new byte[x];
		for (int i = 0; i < x; i++) {
			dr = Double.valueOf((table.getValueAt(i, colRxLev).toString()));
			dt = Double.valueOf((table.getValueAt(i, colTxLev).toString()));
			// Rounds the level to the nearest 0.1 step above the range minimum: an Rx of 0.0 gives
			// 23.5 / 0.1 + 0.5 = 235.5, stored as 235, and a Tx of 6.9 gives 255. byteValue keeps
			// the low eight bits, so values above 127 become negative bytes.
			dr = new Double((dr + 23.5) / .1 + .5);
			dt = new Double((dt + 18.6) / .1 + .5);
			rx[i] = dr.byteValue();
			tx[i] = dt.byteValue();
		}
		//Bytes for Digital Interface Configuration
		// split into each bit

		if (activ1bitTx.getSelectedIndex() == 1)
			b |= 1 << 0; // Loop Active
		if (bitDTx.getSelectedIndex() == 1)
			b |= 1 << 3; // Loop d
		if (bitCTx.getSelectedIndex() == 1)
			b |= 1 << 2; // Loop c

		// a and b cannot both be Loop: with a on Loop, a b choice of Loop is reset to '1'. A fixed
		// a sets bit 9, plus bit 8 when it is '0'.
		int sela = bitATx.getSelectedIndex();
		int selb = bitBTx.getSelectedIndex();
		switch (sela) {
			case 1 : //'0'
				b |= 1 << 9 | 1 << 8;
				break;
			case 2 :
				b |= 1 << 9 | 0 << 8;
				break;
			default :
				if (selb == 1) {
					selb = 0;
					bitBTx.setSelectedIndex(0);
				}
				break;
		}
		switch (selb) {
			case 1 : //'loop b: ' 
				b |= 1 << 4;
				// With b looped, bit 1 records a's fixed value instead: set when a is '0' (sela
				// 1), clear when a is '1' (sela 2). Bits 8 and 9 are cleared, and reloadFunction
				// reads a back from bit 1.
				b |= (((sela - 1) ^ 1) & 1) << 1;
				b &= 0xFCFF;
				break;
			case 2 :
				// b fixed at '0' sets bit 1.
				b |= 1 << 1;
				break;
		}
		// Ring can be on only one receive bit. If b carries Ring, an a choice of Ring drops to
		// Off; otherwise a is forced to Ring, bit 6 is set and the two active flags swap bits 5
		// and 7. The other bit's Pol or TTX sets bit 10, and bit 11 marks TTX.
		int AR = bit1Rx.getSelectedIndex();
		int BR = bit2Rx.getSelectedIndex();
		if (BR == 0) {
			if (activ2bitRx.getSelectedIndex() == 1)
				b |= 1 << 5; // Ring active
			if (activ1bitRx.getSelectedIndex() == 1)
				b |= 1 << 7;
			if (AR == 3)
				AR = 0;
			if (AR != 0) {
				b |= 1 << 10;
				b |= (AR - 1) << 11;
			}
		} else {
			AR = 3;
			b |= 0x01 << 6;
			if (activ2bitRx.getSelectedIndex() == 1)
				b |= 1 << 7;
			if (activ1bitRx.getSelectedIndex() == 1)
				b |= 1 << 5;
			if (BR != 1) {
				b |= 1 << 10;
				b |= (BR - 2) << 11;
			}
		}
		// Writes the possibly corrected a choice back so the widget matches what is stored.
		bit1Rx.setSelectedIndex(AR);
		b = b & 0x0FFF;
		// The 12-bit value is split into a high and a low byte, followed by the stream index.
		setCfgCommonCfg(
			(byte) (b >> 8),
			(byte) b,
			(byte) 0xFF,
			(byte) selectStreams.getSelectedIndex(),
			(byte) 0);
		Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion();
		// analog board block 
		start = 40 + cfgBase;
		// The analog register block begins at start, 40 bytes into the slot's block, where
		// reloadFunction scans for it.
		setCfgControlRegister((byte) 0xE4);
		setCfgDirectionRegister((byte) 0x3C);
		setCfgReceiveGainRegister(rx);
		setCfgTransmitGainRegister(tx);
		byte[] c = new byte[x];
		int src, addr; // stream and time slot
		// Each assigned channel gets 0x80, with time slot minus one in bits 1 to 6 and the
		// inverted stream bit in bit 0. Time slot 5 on stream 1 gives 0x88; on stream 0 it gives
		// 0x89. Time slot 0 means unassigned and writes 0. The same bytes serve both directions.
		for (int i = 0; i < x; i++) { // cycle by channels
			src = table.getValueAt(i, colStrm).hashCode();
			addr = table.getValueAt(i, colTS).hashCode();
			if (addr != 0)
				c[i] = (byte) (0x80 | ((addr - 1) << 1) | ((src ^ 1) & 1));
			else
				c[i] = 0;
		}
		setCfgReceiveTSRegister(c);
		setCfgTransmitTSRegister(c);
		setCfgBalance1Register((byte) 0xA9);
		setCfgBalance2Register((byte) 0x20);
		setCfgBalance3Register((byte) 0x44);
	}

	public void reloadFunction() {
		// The decoding below inverts applyFunction's encoding, and n is the same 16-bit value.
		byte[] b = getCfgCommonCfg();
		// from common configuration	
		int n = Mux.B2I(b[0]) * 256 + Mux.B2I(b[1]);
		bitCTx.setSelectedIndex(((b[1] >> 2) & 0x01));
		bitDTx.setSelectedIndex(((b[1] >> 3) & 0x01));
		activ1bitTx.setSelectedIndex(b[1] & 0x01);
		// Transmission
		if ((b[1] & 0x10) == 0) {
			// Without a b loop, bitATx is 0 (Loop) when bit 9 is clear, 1 ('0') when bits 9 and 8
			// are both set, and 2 ('1') when only bit 9 is set; bit 1 selects b '0'.
			bitATx.setSelectedIndex(((b[0] >> 1) & 0x01) * (((b[0] & 0x01) ^ 0x01) + 1));
			bitBTx.setSelectedIndex(((b[1] >> 1) & 0x01) * 2);
		} else {
			// loop on b
			bitATx.setSelectedIndex((((b[1] >> 1) & 0x01) ^ 0x01) + 1);
			// With a b loop, bit 1 set gives a '0', otherwise '1'; b shows Loop unless bit 9 is
			// set.
			bitBTx.setSelectedIndex(((b[0] >> 1) & 0x01) == 1 ? (b[1] & 0x01) * 2 : 1);
		}

		// Reception
		if ((b[1] & 0x40) == 0) { // ring on b
			activ2bitRx.setSelectedIndex((b[1] >> 5) & 0x01);
			activ1bitRx.setSelectedIndex((b[1] >> 7) & 0x01);
			bit2Rx.setSelectedIndex(0);
			// Ring on b: a is Off when bit 10 is clear, otherwise Pol (1) or TTX (2) by bit 11.
			bit1Rx.setSelectedIndex(((b[0] >> 2) & 0x01) * (((b[0] >> 3) & 0x01) +1));
		} else {	// ring on a
			activ2bitRx.setSelectedIndex((b[1] >> 7) & 0x01);
			activ1bitRx.setSelectedIndex((b[1] >> 5) & 0x01);
			// Ring on a: b is Off when bit 10 is clear, otherwise Pol (2) or TTX (3) by bit 11.
			bit1Rx.setSelectedIndex(3);
			if ((b[0] & 0x04) != 0) // b2 
				bit2Rx.setSelectedIndex(((b[0] >> 3) & 0x01) + 2); /* 2 = Pol; 3 = TTX */
			else
				bit2Rx.setSelectedIndex(1);
		}

		// Only the exact values the three presets produce map to their type; any other combination
		// shows as Other.
		switch (n) {
			case 0 :
				signalingType.setSelectedIndex(0);
				break;
			case 64 :
				signalingType.setSelectedIndex(1); // 0x40
				break;
			case 3072 :
				signalingType.setSelectedIndex(2);
				break;
			default :
				signalingType.setSelectedIndex(3);
				break;
		}
		selectStreams.setSelectedIndex(Mux.B2I(b[3]));
		// walk the register blocks of the analog board
		for (int i = cfgBase + 40; i < cfgBase + 128; i++) {
			//if control
			if (Mux.cfgMem[i] == (byte) 0xFD) {
				// A block opened by 0xFD holds a register id and chNum data bytes, and the step of
				// 11 plus the loop increment skips the 12 bytes of a ten-channel block. A 0xFE
				// byte skips three bytes, and any other byte ends the scan.
				if (Mux.cfgMem[i + 1] == 0x22) {
					// read receive gain
					for (int j = 0; j < chNum; j++) { // set each value
						// Inverse of the gain encoding: a stored 235 gives 23.5 plus a small 1e-5
						// offset, so the level shown is about 0.0.
						Float dr = // construct float number
							new Float(
								1e-5f + (new Float(Mux.B2I(Mux.cfgMem[i + 2 + j])).floatValue())
									/ 10);
						table.setValueAt(new Double(-23.5 + dr.floatValue()), j, colRxLev);
					}
				}
				if (Mux.cfgMem[i + 1] == 0x2A) {
					// read transmit gain
					for (int j = 0; j < chNum; j++) { // set each value
						Float dt = new Float(1e-5f + (new Float(Mux.B2I(Mux.cfgMem[i + 2 + j])).floatValue()) / 10);
						table.setValueAt(new Double(-18.6 + dt.floatValue()), j, colTxLev);
					}
				}
				// read ts and streams
				if (Mux.cfgMem[i + 1] == 0x4A) {
					// Stream and time slot decoding is left to setStrmTs, given the block position
					// and the stored stream index.
					setStrmTs(i, Mux.B2I(b[3]));
				}
				i += 11;
			} else if (Mux.cfgMem[i] == (byte) 0xFE)
				i += 2;
			else
				break;
		}
		// connect interface 
		super.connectIF(
			0);
	}

	public void alarmInit() {
		alarmTable.setModel(new AlarmFXSModel(this));
		for (int i = 0; i < 4; i++)
			alarmTable.getColumnModel().getColumn(i).setCellRenderer(
				new AlarmRender(alarmTable));
		super.alarmInit();
	}

	public void processAlarms() {
		super.processAlarms();
		// The mark columns are cleared before each pass so alarms that have ended no longer show;
		// the channel column is left alone.
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < chNum; j++)
				alarmTable.setValueAt("", j, i);
		// Each slot owns 64 alarm bytes, read from the most significant bit down in channel order.
		// Tx loop uses byte 0 bits 7..0 for channels 1-8 and byte 1 bits 7 and 6 for channels 9
		// and 10.
		int b = (slotNum - 1) * 64; // base of alarm mem
		// Tx
		for (int i = 0; i < 8; i++)
			if ((((Mux.alarmMem[b] >> (7 - i)) & 0x01) == 1))
				alarmTable.setValueAt("X", i, 0);
		if (((Mux.alarmMem[b + 1] >> 7) & 0x01) == 1)
			alarmTable.setValueAt("X", 8, 0);
		if (((Mux.alarmMem[b + 1] >> 6) & 0x01) == 1)
			alarmTable.setValueAt("X", 9, 0);
		// Rx
		// - Ring
		for (int i = 0; i < 4; i++)
			if ((((Mux.alarmMem[b + 2] >> (3 - i)) & 0x01) == 1))
				alarmTable.setValueAt("X", i, 2);
		// Ring uses byte 2 bits 3..0 for channels 1-4 and byte 3 bits 7..2 for channels 5-10.
		for (int i = 0; i < 6; i++)
			if ((((Mux.alarmMem[b + 3] >> (7 - i)) & 0x01) == 1))
				alarmTable.setValueAt("X", i + 4, 2);
		if (((Mux.alarmMem[b + 3] >> 3) & 0x01) == 1)
			alarmTable.setValueAt("X", 8, 2);
		if (((Mux.alarmMem[b + 3] >> 2) & 0x01) == 1)
			alarmTable.setValueAt("X", 9, 2);
		// - Pol/TTX
		if (((Mux.alarmMem[b + 3] >> 1) & 0x01) == 1)
			alarmTable.setValueAt("X", 0, 1);
		if (((Mux.alarmMem[b + 3]) & 0x01) == 1)
			alarmTable.setValueAt("X", 1, 1);
		// Pol/TTX uses byte 3 bits 1 and 0 for channels 1 and 2 and byte 4 bits 7..0 for channels
		// 3-10.
		for (int i = 0; i < 8; i++)
			if ((((Mux.alarmMem[b + 4] >> (7 - i)) & 0x01) == 1))
				alarmTable.setValueAt("X", i + 2, 1);
	}

	public int getBoardId() {
		return boardId;
	}

}
