/*
 * Builds and runs the editor panel for a four-port E1 board that sits in one rack slot. Each port
 * has a column of controls: name, target stream, on/off, line code, CAS and a five-digit NFAS
 * pattern. It also has a pair of columns in a 32-row channel table. Switching a port on, or
 * changing its stream, writes its timeslots into the shared Mux.crossTable after checking that no
 * other owner holds the stream, and switching it off clears them. applyFunction packs the controls
 * into Mux.cfgMem, reloadFunction reads them back, and processAlarms decodes Mux.alarmMem into a
 * per-port alarm table.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.BoardBox;
import common.InterfaceTableModel;
import common.Mux;
import common.Rack;
import common.SyncChoice;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.MaskFormatter;

/**
 * Relies on fields inherited from AnyBoard, such as slotNum, cfgBase, table, selectedCol,
 * selectedMinRow and selectedStrm; the listeners below set selectedStrm before calling
 * checkForOcupiedPort.
 */
public class Com4xE1 extends AnyBoard {

	// Board name. To use it in other classes.
	public final static String boardName = "Com4xE1";

	// Frame title.

	final static String frameName = "Common board 4xE1";

	// Id of this board. It must be different for all types
	// of interface boards
	public static final int boardId = 149;

	/**
	 * Static, so it is shared by every port and every instance; it holds the name text captured on
	 * focus gain so focusLost can tell whether the name changed.
	 */
	static String portText = null;

	/**
	 * Port index 0..3 last acted on by a listener; its parity picks the cross-table side in
	 * displayStrmsInCrossTable.
	 */
	int selectedPort = 0;

	/**
	 * Per-port stream number; the low seven bits are the stream index, and a value above 127 marks
	 * a fixed stream whose combo is disabled and never read back in connectIF.
	 */
	int[] selectedStream = {
			0, 1, 2, 3
	};

	/**
	 * Set to true again in connectIF and reloadFunction, so timeslot 0 is always left unmapped.
	 */
	boolean[] frameOnCfg = {
			true, true, true, true
	};

	/**
	 * When true for a port, timeslot 16 of its stream is left unmapped.
	 */
	boolean[] casOnCfg = {
			true, true, true, true
	};

	/**
	 * Committed on/off state, kept apart from the checkbox; disconnectIF and clearConnections only
	 * touch the cross table for ports whose value here is true.
	 */
	boolean[] portOnCfg = {
			false, false, false, false
	};
	/**
	 * 0 or 1, matching the HDB3/AMI item order of the line-code combo.
	 */
	int[] lineCodeCfg = {
			0, 0, 0, 0
	};

	/**
	 * Each widget array below holds one entry per port, indexed by port number 0..3.
	 */
	JPanel[] e1BankPane = new JPanel[4];

	JPanel[] farmecasPane = new JPanel[4];

	JPanel[] nfasPane = new JPanel[4];

	JTextField[] portName = new JTextField[4];

	BoardBox[] selectStreams = new BoardBox[4];

	JCheckBox[] portOn = new JCheckBox[4];

	JComboBox[] hdb3AMI = new JComboBox[4];

	JCheckBox[] casOn = new JCheckBox[4];

	JFormattedTextField[] nfas = new JFormattedTextField[4];

	JCheckBox[] nfasCheck = new JCheckBox[4];

	/**
	 * Stream each port was last connected to, so it can be cleared after the combo already shows a
	 * new stream.
	 */
	int[] prevSelectedStream = new int[4];

	/**
	 * Builds the four port panels, then the channel table, then restores saved port names; the
	 * table model must exist before the widths and layout are set.
	 */
	public Com4xE1() {
		MaskFormatter nfasFormat = null;

		try {
			// Five-character mask restricted to 0 and 1 below; all four NFAS fields share this
			// single formatter.
			nfasFormat = new MaskFormatter("#####");
		} catch (ParseException exc) {}

		nfasFormat.setValidCharacters("01");

		for (int i = 0; i < 4; i++) {
			e1BankPane[i] = new JPanel();
			farmecasPane[i] = new JPanel();
			nfasPane[i] = new JPanel();
			e1BankPane[i].setLayout(new BoxLayout(e1BankPane[i],
					BoxLayout.Y_AXIS));
			portName[i] = new JTextField(8);
			portName[i].addFocusListener(new El4xe1_portName(i));
			e1BankPane[i].add(portName[i]);
			e1BankPane[i].add(Box.createVerticalStrut(0));
			// The BoardBox carries the port index, so one shared listener class can tell which
			// port fired.
			selectStreams[i] = new BoardBox(i);

			for (int j = 0; j < Mux.maxStreams; j++) {
				selectStreams[i].addItem("Stream " + (j + 1));
			}

			// Bit 7 is masked off, so a stored 129 selects combo index 1, which is Stream 2.
			selectStreams[i].setSelectedIndex(selectedStream[i] & 0x7f);

			if (selectedStream[i] > 127) {
				selectStreams[i].setEnabled(false);
			}

			selectStreams[i].addActionListener(new El4xe1_selectStreams_actionAdapter());
			e1BankPane[i].add(selectStreams[i]);
			e1BankPane[i].add(Box.createVerticalStrut(0));
			// Seeded here so the first stream change disconnects the default stream.
			prevSelectedStream[i] = selectedStream[i];
			portOn[i] = new JCheckBox("Port On");
			portOn[i].addActionListener(new PortOn_actionAdapter(i));
			e1BankPane[i].add(portOn[i]);
			e1BankPane[i].add(Box.createVerticalStrut(0));
			hdb3AMI[i] = new JComboBox();
			hdb3AMI[i].addItem("HDB3");
			hdb3AMI[i].addItem("AMI");
			e1BankPane[i].add(hdb3AMI[i]);
			e1BankPane[i].add(Box.createVerticalStrut(0));
			casOn[i] = new JCheckBox("CAS");
			casOn[i].addActionListener(new CasOn_actionAdapter(i));
			farmecasPane[i].add(casOn[i]);
			e1BankPane[i].add(farmecasPane[i]);
			e1BankPane[i].add(Box.createVerticalStrut(-5));
			nfas[i] = new JFormattedTextField(nfasFormat);
			nfas[i].setValue("11111");
			nfasCheck[i] = new JCheckBox("NFAS");
			nfasPane[i].add(nfas[i]);
			nfasPane[i].add(nfasCheck[i]);
			e1BankPane[i].add(nfasPane[i]);
			northButtonPane.add(e1BankPane[i]);
			northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
		}

		table.setModel(new Com4xe1Model(this));

		// Compacts the row height, button margins and border on screens shorter than 1024 pixels.
		if (Mux.screenSize.height < 1024) {
			table.setRowHeight(Mux.fontHeight + 2);
			sendButton.setMargin(new Insets(0, 10, 0, 10));
			alarmButton.setMargin(new Insets(0, 10, 0, 10));
			southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}

		table.setBoardType(boardId);
		tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add(table, BorderLayout.CENTER);

		// Even columns hold channel numbers and get width 25; odd columns hold descriptions and
		// get width 100.
		for (int i = 0; i < 4; i++) {
			table.getColumnModel().getColumn(i * 2).setPreferredWidth(25);
			table.getColumnModel().getColumn(i * 2 + 1).setPreferredWidth(100);
		}

		setMouseListener();
		setSelection();
		this.setLayout(new BorderLayout());
		this.add(northButtonPane, BorderLayout.NORTH);
		this.add(tableContainer, BorderLayout.CENTER);
		this.add(southButtonPane, BorderLayout.SOUTH);

		// Names are restored only when the saved descriptions for this slot were recorded under
		// this board id; for example, index 130 fills portName[2].
		if (Mux.descriptions.boardId[slotNum - 1] == boardId) {
			for (int i = 0;
					 i < Mux.descriptions.list[slotNum - 1].size(); i++) {
				int j = Mux.descriptions.getIndex(slotNum - 1, i);

				// Indices 128..131 hold the port names
				if (((j > 127) & (j < 132))) {
					portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i));
				}
			}
		}


	}

	/**
	 * Clears all 32 entries of the previous stream, but only if the port was committed on.
	 */
	void disconnectIF(int i) {
		for (int j = 0; j < 32; j++) {
			if (portOnCfg[i]) {
				Mux.crossTable.slots[prevSelectedStream[i] & 0x7f][j] = 0;
				Mux.crossTable.chans[prevSelectedStream[i] & 0x7f][j] = 0;
			}
		}
	}

	/**
	 * Copies the port's widgets into the committed arrays, then maps timeslot j to cross-table
	 * owner slotNum and channel i*32+j. For example, port 2 timeslot 5 becomes channel 69. When
	 * the port is off, only the arrays and prevSelectedStream change.
	 */
	public void connectIF(int i) {
		frameOnCfg[i] = true;
		casOnCfg[i] = casOn[i].isSelected();
		portOnCfg[i] = portOn[i].isSelected();
		lineCodeCfg[i] = hdb3AMI[i].getSelectedIndex();

		// Fixed streams (128 and above) keep their stored value.
		if (selectedStream[i] < 128) {
			selectedStream[i] = selectStreams[i].getSelectedIndex();
		}

		int selStrm = selectedStream[i] & 0x7f;

		for (int j = 0; j < 32; j++) {
			if (portOnCfg[i]) {
				Mux.crossTable.cas[selStrm] = casOnCfg[i];
				Mux.crossTable.frame[selStrm] = frameOnCfg[i];
				Mux.crossTable.slots[selStrm][j] = slotNum;
				Mux.crossTable.chans[selStrm][j] = i * 32 + j;

				// These clears run after the assignment above, so the framing and CAS timeslots
				// end as 0 rather than as board channels.
				if (casOnCfg[i] && (j == 16)) {
					Mux.crossTable.slots[selStrm][j] = 0;
					Mux.crossTable.chans[selStrm][j] = 0;
				}

				if (frameOnCfg[i] && (j == 0)) {
					Mux.crossTable.slots[selStrm][j] = 0;
					Mux.crossTable.chans[selStrm][j] = 0;
				}
			}
		}

		prevSelectedStream[i] = selectedStream[i];
	}

	/**
	 * Scans the stream in the inherited selectedStrm, which the caller must set first. Entries
	 * already owned by this same port and channel count as free. On the first foreign entry it
	 * shows a dialog, switches the port off in both checkbox and config, and returns true so the
	 * caller skips connectIF. Timeslot 0 is skipped when framed, since connectIF never fills it.
	 */
	boolean checkForOcupiedPort(int i) {
		if (portOn[i].isSelected()) {
			for (int j = (frameOnCfg[i] ? 1 : 0); j < 32; j++) {
				boolean sameCh = ((Mux.crossTable.slots[selectedStrm][j] == slotNum) &&
						(Mux.crossTable.chans[selectedStrm][j] == i * 32 + j));

				if ((Mux.crossTable.slots[selectedStrm][j] != 0) && !sameCh) {
					JOptionPane.showMessageDialog(null,
							"Stream " + (selectedStrm + 1) + " is already occupied");
					portOn[i].setSelected(false);
					portOnCfg[i] = false;

					return true;
				}
			}
		}

		return false;
	}

	public String toString() {
		return boardName;
	}

	public String getFrameName() {
		return frameName;
	}

	public String getBoardName() {
		return boardName;
	}

	/**
	 * ch is a board channel 0..127 split into port ch/32 and timeslot ch%32. For example, ch 37 in
	 * slot 3 with no names gives "E1-S3-P2-TS5"; the last rack slot uses "COM" instead of "S<n>".
	 */
	public String getIFDescription(int ch) {
		String st = "E1-";

		if (slotNum == Rack.totalSlots) {
			st += "COM";
		} else {
			st += "S" + Integer.toString(slotNum);
		}

		if (portName[ch / 32].getText().length() > 0) {
			st += ("-" + portName[ch / 32].getText());
		} else {
			st += "-P" + Integer.toString(ch / 32 + 1);

		}

		String str = table.getValueAt(ch % 32,
				(ch / 32) * 2 + 1).toString();

		if (str.length() > 0) {
			st += ("-" + str);
		} else {
			st = st.concat("-TS" + Integer.toString(ch % 32));
		}

		return st;
	}

	/**
	 * Moves the table selection to the description cell of a board channel: row 40 maps to row 8,
	 * column 3.
	 */
	public void changeSelection(int row) {
		table.changeSelection(row % 32,
				(row / 32) * 2 + 1, false, false);
	}

	/**
	 * Uses the current selectedStream rather than the previous one, and skips timeslot 0 of framed
	 * ports.
	 */
	public void clearConnections() {
		for (int i = 0; i < 4; i++) {
			if (!portOnCfg[i]) continue;
			for (int j = (frameOnCfg[i] ? 1 : 0); j < 32; j++) {
				Mux.crossTable.slots[selectedStream[i] & 0x7f][j] = 0;
				Mux.crossTable.chans[selectedStream[i] & 0x7f][j] = 0;
			}
		}

		Mux.crossTable.updateIFDescriptions();
	}

	/**
	 * Converts an offset within the selected range to a board channel; for example, selectedCol 5,
	 * selectedMinRow 3 and i 2 give 2+3+64 = 69.
	 */
	public int getIfBoardChannel(int i) {
		return i +
				selectedMinRow +
				(selectedCol / 2) * 32;
	}

	public void displayStrmsInCrossTable() {
		// Ports 0 and 2 use cross-table side 0, and ports 1 and 3 use side 1.
		Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);
	}

	/**
	 * Acts only while the channel table has focus. The local selectedPort shadows the field. Row 0
	 * of a framed port, or any row of a port that is off, shows the stream without highlighting a
	 * connection.
	 */
	public void showConnection() {
		if (table.isFocusOwner()) {
			Mux.crossTable.clearSel(0);
			Mux.crossTable.clearSel(1);

			int selectedPort = (selectedCol / 2);

			selectedStrm = selectStreams[selectedPort].getSelectedIndex();
			Mux.crossTable.displayStream(selectedPort % 2, selectedStrm);

			if (((!frameOnCfg[selectedPort]) ||
					(selectedMinRow > 0)) &&
					portOn[selectedPort].isSelected()) {
				Mux.crossTable.showConnectionFromIF(selectedPort % 2, selectedMinRow);
			}
		}
	}

	/**
	 * The board id goes at cfgBase. Each port has an 8-byte record at cfgBase+32+i*8: +0 stream,
	 * +1 constant 1, +2 CAS, +3 port on, +4 line code, +5 inverted NFAS, +6 NFAS flag. The NFAS
	 * value and an NFAS bit per port also go to shared bytes 3928+i and 3952/3953.
	 */
	public void applyFunction() {
		// First set Board ID
		Mux.cfgMem[cfgBase] = (byte) boardId;

		for (int i = 0; i < 4; i++) {
			Mux.cfgMem[cfgBase + 32 + i * 8] = (byte) (selectedStream[i]);
			Mux.cfgMem[cfgBase + 33 + i * 8] = 1;
			Mux.cfgMem[cfgBase + 34 + i * 8] = casOn[i].isSelected() ? (byte) 1 : (byte) 0;
			Mux.cfgMem[cfgBase + 36 + i * 8] = (byte) (hdb3AMI[i].getSelectedIndex());
			Mux.cfgMem[cfgBase + 35 + i * 8] = portOn[i].isSelected() ? (byte) 1 : (byte) 0;

			// Parse the NFAS bit string into a number; it is stored inverted
			int a = 0;
			String st = nfas[i].getValue().toString();

			// For example, "10110" builds a = 22, and 22 ^ 0x1f stores 9.
			for (int j = 0; j < st.length(); j++) {
				String n = st.substring(j, j + 1);
				int b = Integer.parseInt(n);
				a <<= 1;
				a |= b;
			}

			Mux.cfgMem[cfgBase + 37 + i * 8] = (byte) (a ^ 0x1f);
			// Stored as 0 when NFAS is checked and 1 when not; reloadFunction reads it back the
			// same way.
			Mux.cfgMem[cfgBase + 38 + i * 8] = nfasCheck[i].isSelected() ? (byte) 0 : (byte) 1;
			Mux.cfgMem[3928 + i] = (byte) (a ^ 0x1f);

			// Bit i of a 16-bit mask split over 3952 (low byte) and 3953 (high byte); checking
			// clears it and unchecking sets it. For port 2, k = 4 and checking gives 0xfffb, so
			// 3952 &= 0xfb and 3953 is unchanged.
			int k = 1 << i;

			if (nfasCheck[i].isSelected()) {
				k ^= 0xffff;
				Mux.cfgMem[3952] &= (byte) (k);
				Mux.cfgMem[3953] &= (byte) (k >> 8);
			} else {
				Mux.cfgMem[3952] |= (byte) (k);
				Mux.cfgMem[3953] |= (byte) (k >> 8);
			}
		}
	}

	/**
	 * Reads the same offsets applyFunction writes and sets both the committed arrays and the
	 * widgets, so later connect and disconnect calls see the loaded state.
	 */
	public void reloadFunction() {
		for (int i = 0; i < 4; i++) {
			frameOnCfg[i] = true;

			casOnCfg[i] = Mux.cfgMem[cfgBase + 34 + i * 8] != 0;
			casOn[i].setSelected(casOnCfg[i]);
			lineCodeCfg[i] = Mux.cfgMem[cfgBase + 36 + i * 8];
			hdb3AMI[i].setSelectedIndex(lineCodeCfg[i]);
			portOnCfg[i] = Mux.cfgMem[cfgBase + 35 + i * 8] != 0;
			portOn[i].setSelected(portOnCfg[i]);

			// Undoes the XOR, then left-pads to five digits: a stored 9 gives 22, which is
			// "10110", and a stored 0x1f gives "0", padded to "00000".
			String st = Integer.toBinaryString(Mux.cfgMem[cfgBase + 37 + i * 8] ^ 0x1f);

			if (st.length() < 5) {
				String ss = "00000".substring(st.length());
				st = ss.concat(st);
			}

			nfas[i].setValue(st);
			nfasCheck[i].setSelected(Mux.cfgMem[cfgBase + 38 + i * 8] == 0);
			selectedStream[i] = Mux.B2I(Mux.cfgMem[cfgBase + 32 + i * 8]);
			prevSelectedStream[i] = selectedStream[i];

			int k = selectedStream[i] & 0x7f;

			selectStreams[i].setSelectedIndex(k);

			if (selectedStream[i] > 127) {
				selectStreams[i].setEnabled(false);
			}

			// Relabels entry k in both cross-table stream combos with the stream number and port
			// name, done as a remove followed by an insert at the same index.
			st = "Stream " + (k + 1) + " " + portName[i].getText();
			Mux.crossTable.jComboBox[0].removeItemAt(k);
			Mux.crossTable.jComboBox[0].insertItemAt(st, k);
			Mux.crossTable.jComboBox[1].removeItemAt(k);
			Mux.crossTable.jComboBox[1].insertItemAt(st, k);
		}
	}

	/**
	 * Four narrow port columns drawn with AlarmRender, plus a wide label column, placed in the
	 * alarm pane.
	 */
	public void alarmInit() {
		alarmTable.setModel(new Alarm4xe1Model(this));

		for (int i = 0; i < 4; i++) {
			alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);

			alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
		}

		alarmTable.getColumnModel().getColumn(4).setPreferredWidth(185);
		alarmNorthButtonPane.add(alarmTable.getTableHeader(), BorderLayout.PAGE_START);
		alarmNorthButtonPane.add(alarmTable, BorderLayout.CENTER);
	}

	/**
	 * Clears the cells, then for each port reads a 16-byte block at 1024+i*16, for example 1056
	 * for port 2. Byte b holds flag bits; b+1, b+2, b+3/4, b+5/6, b+14 and b+15 hold the counters
	 * for the matching rows.
	 */
	public void processAlarms() {
		if (alarmNorthButtonPane.isVisible() == false) {
			alarmNorthButtonPane.setVisible(true);
		}

		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 10; j++) {
				alarmTable.setValueAt("", j, i);
			}
		}

		for (int i = 0; i < 4; i++) {
			int b = 1024 + i * 16;

			if (portOn[i].isSelected()) {
				// No signal hides every other row except the two SES counters, and no frame hides
				// slips, CRC, remote alarm and multiframe.
				if ((Mux.alarmMem[b] & 0x01) != 0) {
					alarmTable.setValueAt("!", 0, i);
				} else {
					alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 2])), 7, i);

					if ((Mux.alarmMem[b] & 0x02) != 0) {
						alarmTable.setValueAt("?", 1, i);
					}

					if ((Mux.alarmMem[b] & 0x04) != 0) {
						alarmTable.setValueAt("!", 2, i);
					} else {
						alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 1])), 6, i);

						if ((Mux.alarmMem[b] & 0x80) != 0) {
							if ((Mux.alarmMem[b] & 0x40) != 0) {
								alarmTable.setValueAt("No MFAS", 8, i);
							} else {
								// Two-byte little-endian count: a low byte 0x10 and a high byte
								// 0x02 give 16 + 512 = 528.
								alarmTable.setValueAt(new Integer(
										Mux.B2I(Mux.alarmMem[b + 3]) + 256 * Mux.B2I(Mux.alarmMem[b + 4])), 8, i);
								alarmTable.setValueAt(new Integer(
										Mux.B2I(Mux.alarmMem[b + 5]) + 256 * Mux.B2I(Mux.alarmMem[b + 6])), 9, i);
							}
						}

						if ((Mux.alarmMem[b] & 0x08) != 0) {
							alarmTable.setValueAt("?", 3, i);
						}

						if (casOn[i].isSelected()) {
							if ((Mux.alarmMem[b] & 0x10) != 0) {
								alarmTable.setValueAt("!", 4, i);
							} else if ((Mux.alarmMem[b] & 0x20) != 0) {
								// The remote multiframe alarm is shown only when the remote alarm
								// bit 0x08 is clear.
								if ((Mux.alarmMem[b] & 0x08) == 0) {
									alarmTable.setValueAt("?", 5, i);
								}
							}
						}
					}
				}
			} else {
				alarmTable.setValueAt("Off", 0, i);
			}

			// SES counters are written for every port, whether on or off.
			alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 14])), 10, i);
			alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b + 15])), 11, i);
		}
	}

	public short[] getParam() {
		short[] iParam = {
				8, 128, 0
		};

		return iParam;
	}

	/**
	 * Records the board id, then stores each non-blank trimmed description under index row +
	 * 32*port, and each port name under 128 + port; the constructor and the table model read these
	 * indices back.
	 */
	public void addDescriptions() {
		Mux.descriptions.boardId[slotNum - 1] = boardId;

		for (int i = 0; i < 32; i++) {
			String st = table.getValueAt(i, 1).toString().trim();

			if (st.length() > 0) {
				Mux.descriptions.add(slotNum - 1, i, st);
			}

			st = table.getValueAt(i, 3).toString().trim();

			if (st.length() > 0) {
				Mux.descriptions.add(slotNum - 1, i + 32, st);
			}

			st = table.getValueAt(i, 5).toString().trim();

			if (st.length() > 0) {
				Mux.descriptions.add(slotNum - 1, i + 64, st);
			}

			st = table.getValueAt(i, 7).toString().trim();

			if (st.length() > 0) {
				Mux.descriptions.add(slotNum - 1, i + 96, st);
			}
		}

		for (int i = 0; i < 4; i++) {
			String st = portName[i].getText().trim();

			if (st.length() > 0) {
				Mux.descriptions.add(slotNum - 1, i + 128, st);
			}
		}
	}

	/**
	 * The popup appears only over a description column, which is an odd column.
	 */
	public void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			if ((selectedCol % 2) == 1) {
				popupFill.show(e.getComponent(),
						e.getX(), e.getY());
			}
		}
	}

	/**
	 * Copies the value of the first selected row down through the last selected row in the same
	 * description column.
	 */
	public void fillSelected() {
		if ((selectedCol % 2) == 1) {
			Object o = table.getValueAt(selectedMinRow, selectedCol);

			for (int i = selectedMinRow; i <= selectedMaxRow; i++) {
				table.setValueAt(o, i, selectedCol);
			}
		}
	}

	public int getBoardId() {
		return boardId;
	}

	/**
	 * Offers four sync sources, numbered 1..4 and labelled "ComBrd P1" through "ComBrd P4".
	 */
	public SyncChoice[] getSync() {
		SyncChoice[] sb = new SyncChoice[4];

		for (int i = 0; i < 4; i++) {
			int prt = i + 1;
			sb[i] = new SyncChoice(prt, "ComBrd P" + Integer.toString(prt));
		}

		return sb;
	}

	public ImageIcon getIcon() {
		return null;
	}

	/**
	 * Only sets CAS flags, for ports with CAS checked; flags of unchecked ports are left as they
	 * are.
	 */
	public void setCasInCross() {
		for (int i = 0; i < 4; i++) {
			if (casOn[i].isSelected()) {
				Mux.crossTable.cas[selectedStream[i] & 0x7f] = true;
			}
		}
	}

	/**
	 * Disconnects the old stream first, then checks the new one and connects only if it is free.
	 * On a conflict the port is switched off, so the old stream stays cleared.
	 */
	class El4xe1_selectStreams_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			BoardBox boardBox = (BoardBox) e.getSource();
			selectedPort = boardBox.getId();
			disconnectIF(selectedPort);
			selectedStrm = boardBox.getSelectedIndex();
			if (!checkForOcupiedPort(selectedPort)) {
				connectIF(selectedPort);
			}

			Mux.crossTable.updateIFDescriptions();

			displayStrmsInCrossTable();
		}
	}

	/**
	 * Switching on checks, then connects; switching off clears the committed flag and all 32
	 * entries of the previous stream.
	 */
	class PortOn_actionAdapter implements ActionListener {
		private int i;

		PortOn_actionAdapter(int _i) {
			this.i = _i;
		}

		public void actionPerformed(ActionEvent e) {
			if (portOn[i].isSelected()) {
				selectedPort = i;
				selectedStrm = selectStreams[selectedPort].getSelectedIndex();

				if (checkForOcupiedPort(selectedPort)) {
					return;
				}

				connectIF(selectedPort);
			} else {
				portOnCfg[i] = false;
				for (int j = 0; j < 32; j++) {
					Mux.crossTable.slots[prevSelectedStream[i] & 0x7f][j] = 0;
					Mux.crossTable.chans[prevSelectedStream[i] & 0x7f][j] = 0;
				}
			}

			Mux.crossTable.updateIFDescriptions();
			displayStrmsInCrossTable();
		}
	}

	/**
	 * Reconnects only when the port is on, so timeslot 16 is unmapped or remapped to follow the
	 * new CAS state.
	 */
	class CasOn_actionAdapter implements ActionListener {
		private int i;

		CasOn_actionAdapter(int _i) {
			this.i = _i;
		}

		public void actionPerformed(ActionEvent e) {
			selectedPort = i;
			if (portOn[i].isSelected()) {
				casOnCfg[i] = casOn[i].isSelected();
				selectedStrm = selectStreams[i].getSelectedIndex();
				connectIF(selectedPort);
				Mux.crossTable.updateIFDescriptions();
			}
		}
	}

	/**
	 * Compares the name with the text saved on focus gain and relabels the cross-table combo
	 * entries only on a change.
	 */
	class El4xe1_portName implements FocusListener {
		int id;

		El4xe1_portName(int id) {
			this.id = id;
		}

		public void focusGained(FocusEvent e) {
			portText = portName[id].getText();
		}

		public void focusLost(FocusEvent e) {
			if (portText.equals(portName[id].getText()) == false) {
				// The relabel runs later on the event thread, after the current focus event is
				// handled.
				SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
								int i = selectStreams[id].getSelectedIndex();

								String st = "Stream " + (i + 1) + " " + portName[id].getText();
								Mux.crossTable.jComboBox[0].removeItemAt(i);
								Mux.crossTable.jComboBox[0].insertItemAt(st, i);
								Mux.crossTable.jComboBox[1].removeItemAt(i);
								Mux.crossTable.jComboBox[1].insertItemAt(st, i);
							}
						});
			}
		}
	}

	/**
	 * 32 rows and 8 columns, giving each port a channel-number column and a description column. A
	 * saved index j below 128 lands at row j%32, column (j/32)*2+1, so j = 70 goes to row 6,
	 * column 5. Indices 128 and above hold port names and are skipped.
	 */
	static class Com4xe1Model extends InterfaceTableModel {
		Com4xE1 parent;

		Com4xe1Model(final Com4xE1 _parent) {
			this.parent = _parent;
			columnNames = new String[]{
					"Ch", "Description", "Ch", "Description", "Ch", "Description", "Ch",
					"Description",
			};

			data = new Object[32][8];

			for (int i = 0; i < 32; i++) {
				data[i][0] = new Integer(i);
				data[i][1] = "";
				data[i][2] = new Integer(i);
				data[i][3] = "";
				data[i][4] = new Integer(i);
				data[i][5] = "";
				data[i][6] = new Integer(i);
				data[i][7] = "";
			}

			if (Mux.descriptions.boardId[this.parent.slotNum - 1] == boardId) {
				for (int i = 0; i < Mux.descriptions.list[this.parent.slotNum - 1].size();
						 i++) {
					int j = Mux.descriptions.getIndex(this.parent.slotNum - 1, i);

					if (j < 128) {
						data[j % 32][(j / 32) * 2 + 1] = Mux.descriptions.getName(this.parent.slotNum - 1, i);
					}
				}
			}
		}

		/**
		 * Only odd columns, which are the descriptions, are editable.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col % 2 == 0) {
				return false;
			}

			return true;
		}
	}

	/**
	 * 12 rows and 5 columns: the four port columns start blank, and the last column labels the
	 * rows that processAlarms fills.
	 */
	static class Alarm4xe1Model extends InterfaceTableModel {
		Com4xE1 parent;

		Alarm4xe1Model(Com4xE1 _parent) {
			this.parent = _parent;
			data = new Object[12][5];
			columnNames = new String[]{
					"P1", "P2", "P3", "P4", "Description",
			};

			for (int i = 0; i < 12; i++) {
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
			data[10][4] = "Local SES";
			data[11][4] = "Remote SES";
		}
	}

}
