/*
 * Presents and configures a two-port E1 interface board in the multiplexer rack GUI. One 32-row
 * table shows both ports side by side, four columns each (channel, description, stream, timeslot),
 * so board channel ch (0-63) sits at row ch%32 and column offset ch/32*4. applyFunction packs
 * checkboxes, line codes, NFAS bits, sync choice and the channel-to-timeslot map into the shared
 * Mux.cfgMem image. reloadFunction reads that image back into the widgets and then pushes
 * connections into the shared Mux.crossTable through connectIF. Checkbox listeners keep the cross
 * table's CAS flags and remote-control owners in step, and processAlarms renders per-port status
 * from Mux.alarmMem.
 */
package interfaces;

import common.AlarmRender;
import common.AnyBoard;
import common.Board4M;
import common.BoardRender;
import common.Digital4MBoard;
import common.InterfaceTableModel;
import common.Mux;
import common.Rack;
import common.SyncChoice;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.MaskFormatter;

public class E1x2 extends Digital4MBoard {
    public static final String boardName="E1x2";
    /**
     * Written as the first configuration byte by applyFunction and compared against
     * Mux.descriptions.boardId, so saved descriptions are reused only for this board type.
     */
    public static final int boardId=146;
    static String portText=null;
      // var
    int selectedPort=0;
    /**
     * Per-port settings, index 0 for port 1 and 1 for port 2, decoded from the configuration image
     * by reloadFunction or captured from the widgets by connectIF; lineCodeCfg holds the combo
     * index, 0 for HDB3 and 1 for AMI.
     */
    boolean[] rmtCtrlOnCfg= new boolean[]{false,false};
    boolean[] casOnCfg= new boolean[]{true,true};
    boolean[] portOnCfg= new boolean[]{true,true};
    int[] lineCodeCfg= new int[]{0,0};
      // frame
    JPanel e1BankPane=new JPanel();
    /**
     * Widget arrays are indexed by port (0 or 1) and filled in the constructor loop below.
     */
    JPanel e1BankPanes[]=new JPanel[2];
    JPanel farmecasPane[]=new JPanel[2];
    JPanel nfasPane[]=new JPanel[2];
    JTextField portName[]=new JTextField[2];
    JCheckBox portOn[]= new JCheckBox[2];
    JComboBox hdb3AMI[]=new JComboBox[2];
    JCheckBox rmtCtrlOn[]=new JCheckBox[2];
    JCheckBox casOn[]=new JCheckBox[2];
    JFormattedTextField[] nfas=new JFormattedTextField[2];
    JCheckBox[] nfasCheck=new JCheckBox[2];
    int[] prevSelectedStream=new int[]{0,0};

    public E1x2() {
		// The five-character mask accepts only 0 and 1, so each NFAS field holds a five-bit
		// pattern that applyFunction parses digit by digit.
		MaskFormatter nfasFormat=null;
		try {
			nfasFormat=new MaskFormatter("#####");
		} catch (ParseException ex) {
		}
		nfasFormat.setValidCharacters("01");
		streamsToAttachBoard();
		e1BankPane.setLayout(new BoxLayout(e1BankPane, BoxLayout.LINE_AXIS));
		e1BankPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		// The stream-pair adapter compares against this value to tell a real change of pair, which
		// resets CAS and remote control, from a repeated selection.
		selectedStrm=0;
		selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());
		for (int i=0;i<2;i++) {
			e1BankPanes[i]=new JPanel();
			farmecasPane[i]=new JPanel();
			nfasPane[i]=new JPanel();
			e1BankPanes[i].setLayout(new BoxLayout(e1BankPanes[i], BoxLayout.Y_AXIS));
			portName[i]=new JTextField(8);
			e1BankPanes[i].add(portName[i]);
			e1BankPanes[i].add(Box.createVerticalStrut(0));
			portOn[i]=new JCheckBox("Port On");
			portOn[i].addActionListener(new PortOn_actionAdapter(i));
			e1BankPanes[i].add(portOn[i]);
			e1BankPanes[i].add(Box.createVerticalStrut(0));
			hdb3AMI[i]=new JComboBox();
			hdb3AMI[i].addItem("HDB3");
			hdb3AMI[i].addItem("AMI");
			e1BankPanes[i].add(hdb3AMI[i]);
			e1BankPanes[i].add(Box.createVerticalStrut(0));
			rmtCtrlOn[i]=new JCheckBox("Rmt Ctrl");
			rmtCtrlOn[i].addActionListener(new RmtCtrlOn_actionAdapter(i));
			// Remote control starts from the cached default, false for both ports; CAS and Port On
			// start unchecked until reloadFunction sets them.
			rmtCtrlOn[i].setSelected(rmtCtrlOnCfg[i]);
			farmecasPane[i].add(rmtCtrlOn[i]);
			casOn[i]=new JCheckBox("CAS");
			casOn[i].addActionListener(new CasOn_actionAdapter(i));
			farmecasPane[i].add(casOn[i]);
			e1BankPanes[i].add(farmecasPane[i]);
			e1BankPanes[i].add(Box.createVerticalStrut(-5));
			nfas[i]=new JFormattedTextField(nfasFormat);
			nfas[i].setValue("11111");
			nfasCheck[i]=new JCheckBox("NFAS");
			nfasPane[i].add(nfas[i]);
			nfasPane[i].add(nfasCheck[i]);
			// NFAS widgets stay disabled until remote control is ticked for the port;
			// processRmtCtrl and reloadFunction toggle them.
			nfasCheck[i].setEnabled(false);
			nfas[i].setEnabled(false);
			e1BankPanes[i].add(nfasPane[i]);
			e1BankPane.add(e1BankPanes[i], BorderLayout.CENTER);
			e1BankPane.add(new JSeparator(SwingConstants.VERTICAL));
		}
		northButtonPane.setLayout(new BorderLayout());
		northButtonPane.add(selectStreams, BorderLayout.NORTH);
		northButtonPane.add(e1BankPane, BorderLayout.CENTER);
		table.setModel(new E1x2Model(this));
		if (Mux.screenSize.height<1024) {
			table.setRowHeight(Mux.fontHeight+2);
			sendButton.setMargin(new Insets(0,10,0,10));
			alarmButton.setMargin(new Insets(0,10,0,10));
			southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		}
		table.setBoardType(boardId);
		tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
		tableContainer.add(table, BorderLayout.CENTER);
		for (int i=0;i<2;i++) {
			// The second port's columns repeat the first port's layout shifted by 4, so widths are
			// set once per port.
			table.getColumnModel().getColumn(colChan+i*4).setPreferredWidth(25);
			table.getColumnModel().getColumn(colDescription+i*4).setPreferredWidth(100);
			table.getColumnModel().getColumn(colStrm+i*4).setPreferredWidth(30);
			table.getColumnModel().getColumn(colTS+i*4).setPreferredWidth(25);
		}
		// Each half passes its own stream column to BoardRender, so port 2's description, stream
		// and timeslot cells are rendered against colStrm+4.
		table.getColumnModel().getColumn(colDescription).setCellRenderer(new BoardRender(table, colStrm,false,false));
		table.getColumnModel().getColumn(colStrm).setCellRenderer(new BoardRender(table, colStrm,true,false));
		table.getColumnModel().getColumn(colTS).setCellRenderer(new BoardRender(table, colStrm,true,false));
		table.getColumnModel().getColumn(colDescription+4).setCellRenderer(new BoardRender(table, colStrm+4,false,false));
		table.getColumnModel().getColumn(colStrm+4).setCellRenderer(new BoardRender(table, colStrm+4,true,false));
		table.getColumnModel().getColumn(colTS+4).setCellRenderer(new BoardRender(table, colStrm+4,true,false));
        setMouseListener();
        setSelection();
		table.getModel().addTableModelListener(new TableModelListener()
			{
				public void tableChanged(TableModelEvent e)
				{
					if (e.getType() == TableModelEvent.UPDATE)
					{
						int j=e.getColumn();
						int i=e.getFirstRow();
						// j%4 matches the stream column of either port.
						if (j%4==colStrm)
						{
							// stream selection is locked while any channel is connected
							boolean f=false;
						    // Scans all 64 channels: k%32 is the row and k/32*4 the port's column
						    // offset; an Integer's hashCode is its value, so a nonzero code means
						    // a connected stream.
						    for (int k=0;k<64;k++) {
								f|=table.getValueAt(k%32,colStrm+k/32*4).hashCode()!=0;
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
        // Port names were saved under description indices from 128 upward by addDescriptions, so
        // 128 goes to port 1 and 129 to port 2; lower indices are channel descriptions loaded by
        // the table model.
        if (Mux.descriptions.boardId[slotNum-1]==getBoardId()) {
			for (int i=0;i<Mux.descriptions.list[slotNum-1].size();i++) {
				int j=Mux.descriptions.getIndex(slotNum-1, i);
                if (j>127&j<132) {
					portName[j-128].setText(Mux.descriptions.getName(slotNum-1, i));
                }
            }
        }
    }

    public void streamsToAttachBoard() {
		// Each entry names a pair of streams; for example i=2 gives "Streams 5-6".
		for(int i=minDoubleStream;i<=maxDoubleStream;i++) {
			selectStreams.addItem("Streams "+(i*2+1)+"-"+(i*2+2));
        }
    }

    /**
     * Copies port i's widget state into the cached settings, then rewrites the shared cross table
     * from the table for all 64 channels, not only port i. Stored stream numbers are 1-based with
     * 0 meaning unconnected, so stream s maps to cross-table row s-1. Example: channel 40 on
     * stream 6, TS 8 sets slots[5][8] to slotNum and chans[5][8] to 40, with cas[5] taken from
     * port 2.
     */
    public void connectIF(int i) {

        this.rmtCtrlOnCfg[i]=this.rmtCtrlOn[i].isSelected();
        this.casOnCfg[i]=this.casOn[i].isSelected();
        this.portOnCfg[i]=this.portOn[i].isSelected();
        this.lineCodeCfg[i]=this.hdb3AMI[i].getSelectedIndex();
        for (int j=0;j<64;j++) {
			int strm=table.getValueAt(j%32,colStrm+j/32*4).hashCode();
			int ts=table.getValueAt(j%32,colTS+j/32*4).hashCode();
            if (strm!=0) {
                Mux.crossTable.cas[strm-1]=this.casOnCfg[j/32];
			    Mux.crossTable.slots[strm-1][ts]=slotNum;
                Mux.crossTable.chans[strm-1][ts]=j;
            }
        }
    }

    public String toString() {
        return "E1x2";
    }


    public String getFrameName() {
		// Reads a version byte from this slot's 128-byte block of the configuration image; zero
		// gives the plain name, any other value is shown as a version number. For slot 3 the byte
		// read is 2081+256=2337.
		String st= Mux.cfgMem[2081+(slotNum-1)*128]==0?"2 Ports E1 in"
		:"2 Ports E1 (ver. "+Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128])+") in ";
		return st;
	}

	public String getBoardName() {
		return boardName;
	}

	/**
	 * Builds a label from slot, port and channel: the port name or P1/P2, then the channel's
	 * description or its row as a TS number. Example: slot 2, channel 35, no port name or
	 * description gives E1-S2-P2-TS3.
	 */
	public String getIFDescription(int ch) {
        String st="E1-S"+Integer.toString(slotNum);
        if (portName[ch/32].getText().length()>0) {
            st=st+"-"+portName[ch/32].getText();
        }
        else {
            st=st+"-P"+Integer.toString(ch/32+1);
        }
		String str=table.getValueAt(ch%32,colDescription+ch/32*4).toString();
        if (str.length()>0) {
            st=st+"-"+str;
        }
        else {
            st=st.concat("-TS"+Integer.toString(ch%32));
        }
        return st;
    }


	/**
	 * Takes a board channel 0-63; passing 0 and 0 marks the channel unconnected, as processCas
	 * does when it frees timeslot 16.
	 */
	public void setFromCross(int ch, int stm, int ts) {
		table.setValueAt(new Integer(stm), ch%32,colStrm+ch/32*4);
		table.setValueAt(new Integer(ts), ch%32,colTS+ch/32*4);
	}

	public void changeSelection(int row) {
		// Selects the channel's Ch cell, e.g. channel 40 becomes row 8 in the second port's half.
		table.changeSelection(row%32,colChan+row/32*4,false,false);

	}

	/**
	 * Frees each connected channel's cross-table entry, using stream-1 as the cross-table row, and
	 * zeroes its stream and timeslot cells before refreshing the interface descriptions shown by
	 * the cross table.
	 */
	public void clearConnections() {
		for (int i=0;i<64;i++) {
			int stm=table.getValueAt(i%32,colStrm+i/32*4).hashCode()-1;
			int ts=table.getValueAt(i%32,colTS+i/32*4).hashCode();
			if (stm>0) {
				Mux.crossTable.slots[stm][ts]=0;
				Mux.crossTable.chans[stm][ts]=0;
				table.setValueAt(new Integer(0), i%32,colStrm+i/32*4);
				table.setValueAt(new Integer(0), i%32,colTS+i/32*4);
			}
		}
		Mux.crossTable.updateIFDescriptions();
	}

	public int getSelectedRange() {
		// Returns -1 unless the selection lies in a Ch column; otherwise one less than the number
		// of selected rows, e.g. rows 4 to 9 give 5.
		if (selectedCol%4!=colChan) return -1;
		return selectedMaxRow-selectedMinRow;
	}

    /**
     * Maps the i-th selected row to a board channel by adding the port offset; with the selection
     * starting at row 5 in the second port's columns, i=2 gives 2+5+32=39.
     */
    public int getIfBoardChannel(int i) {
        return i+selectedMinRow+selectedCol/4*32;
    }

	public void showConnection() {
        // Ignored unless the table has focus, so selection changes made elsewhere do not redraw
        // the cross table.
        if (!table.isFocusOwner()) return;
        Mux.rack.slotWhereMadeSelection=slotNum;
        Mux.crossTable.clearSel(0);
        Mux.crossTable.clearSel(1);
        if (selectedCol%4==colChan) {
    		int stm=table.getValueAt(selectedMinRow,colStrm+selectedCol/4*4).hashCode();
            if (stm!=0) {
    			int ts=table.getValueAt(selectedMinRow,colTS+selectedCol/4*4).hashCode();
                // Parsed as (stm%2)^1: odd streams show in cross-table view 0 and even streams in
                // view 1, e.g. stream 5 gives 0 and stream 6 gives 1.
                int tabl=stm%2^1;
                Mux.crossTable.displayStream(tabl,stm-1);
                Mux.crossTable.showConnectionFromIF(tabl,ts);
            }
        }
	}


	public void applyFunction() {
		// Rebuilds this slot's block of the configuration image from the widgets; offsets added to
		// cfgBase are slot-relative, while the plain numbers further down address bytes shared
		// outside this block.
		clearMuxCfg();
		Mux.cfgMem[cfgBase]=(byte)boardId; // M_OLD_DEV_ID_CMD;
		Mux.cfgMem[cfgBase+1]=(byte)getRequiredVersion();
		Mux.cfgMem[cfgBase+34]=64; //M_APPLIED_BRD_IF_NUM_OPT;
		// Stores the combo index of the stream pair; reloadFunction turns it back into stream
		// numbers index*2+5 and index*2+6.
		Mux.cfgMem[cfgBase+48]=(byte)selectStreams.getSelectedIndex(); //MAN_STREAM_E1;

		// Bits 0 and 1 carry remote control for ports 1 and 2 on top of the fixed 0x88 pattern.
		Mux.cfgMem[cfgBase+46]=(byte)(0x88 | (rmtCtrlOn[0].isSelected()?1:0) | (rmtCtrlOn[1].isSelected()?2:0));
		// Port and CAS bits are inverted, set when the box is off: bits 0-1 port off, bits 2-3
		// line-code index (1 for AMI), bits 4-5 CAS off. Both ports on with HDB3 and CAS gives 0;
		// port 2 off plus AMI on port 1 gives 2|4=6.
		Mux.cfgMem[cfgBase+60]=(byte)((portOn[0].isSelected()?0:1)
										|(portOn[1].isSelected()?0:2)
										|(hdb3AMI[0].getSelectedIndex()<<2)
										|(hdb3AMI[1].getSelectedIndex()<<3)
										|(casOn[0].isSelected()?0:16)
										|(casOn[1].isSelected()?0:32));
		SyncChoice[] syncChoiceArr=getSync();
		int sh=0;
		// Builds a mask with bit k set when sync choice k matches the global source held in bytes
		// 3944 (low) and 3947 (high); walking from the last choice while shifting left puts choice
		// 0 in bit 0.
		for(int i=0;i<syncChoiceArr.length;i++) {
			sh<<=1;
			if (syncChoiceArr[syncChoiceArr.length-i-1].getData()==Mux.B2I(Mux.cfgMem[3944])+256*Mux.B2I(Mux.cfgMem[3947]))
				sh|=1;
		}
		Mux.cfgMem[cfgBase+59]=(byte)sh; //MAN_SYNC_GT;

		// Parses the five NFAS digits as a binary number, e.g. "11011" gives 27.
		for(int i=0;i<2;i++) {
			int a=0;
			String st = nfas[i].getValue().toString();
			for (int j=0;j<st.length();j++) {
				String n=st.substring(j,j+1);
				int b=Integer.parseInt(n);
				a<<=1;
				a|=b;
			}
			// Only a port that is on and under remote control writes its NFAS pattern, inverted
			// with 0x1f, into its stream's byte and sets or clears its stream bit in the 16-bit
			// mask at 3952-3953: cleared when the NFAS box is checked, set otherwise. Pair 0, port
			// 2 uses byte 3933 and bit 5.
			if (this.portOn[i].isSelected()&this.rmtCtrlOn[i].isSelected()) {
                Mux.cfgMem[selectStreams.getSelectedIndex()*2+3928+4+i]=(byte)(a^0x1f);
                int k=1<<(selectStreams.getSelectedIndex()*2+4+i);
                if (nfasCheck[i].isSelected()) {
                    k^=0xffff;
                    Mux.cfgMem[3952]&=(byte)k;
                    Mux.cfgMem[3953]&=(byte)(k>>8);
                }
                else {
                    Mux.cfgMem[3952]|=(byte)k;
                    Mux.cfgMem[3953]|=(byte)(k>>8);
                }
			}
		}

		// All 64 timeslot bytes are zeroed first so connections removed from the table do not
		// survive in the image.
		for(int ts=0;ts<64;ts++) Mux.cfgMem[cfgBase+64+ts]=0;
		for(int ch=0;ch<64;ch++) {
			int s=table.getValueAt(ch%32,colStrm+ch/32*4).hashCode();
			int t=table.getValueAt(ch%32,colTS+ch/32*4).hashCode();
			if (t!=0) {
				// Odd streams fill timeslot bytes 0-31 and even streams 32-63; the byte holds the
				// board channel, whose bits above 4 give the port. Example: channel 35 on stream
				// 6, TS 7 writes 35 at offset 64+39.
				int ts=(t%32)+(((s^1)&1)*32);
				Mux.cfgMem[cfgBase+64+ts]=(byte)ch;
			}
		}
    }

	public void reloadFunction() {
		int crossstrm=Mux.B2I(Mux.cfgMem[cfgBase+48]);
		// selectedStrm is set before the combo so the stream-pair adapter sees no change and does
		// not clear CAS or remote control while loading.
		selectedStrm=crossstrm;
		selectStreams.setSelectedIndex(crossstrm);
        // Each decode mirrors applyFunction's bit layout, including the inverted port and CAS
        // bits.
        rmtCtrlOnCfg[0]=(Mux.cfgMem[cfgBase+46]&1)!=0;
        rmtCtrlOnCfg[1]=(Mux.cfgMem[cfgBase+46]&2)!=0;
		casOnCfg[0]=(Mux.cfgMem[cfgBase+60]&16)==0;
		casOnCfg[1]=(Mux.cfgMem[cfgBase+60]&32)==0;
		lineCodeCfg[0]=(Mux.cfgMem[cfgBase+60]>>2)&1;
		lineCodeCfg[1]=(Mux.cfgMem[cfgBase+60]>>3)&1;
		portOnCfg[0]=(Mux.cfgMem[cfgBase+60]&1)==0;
		portOnCfg[1]=(Mux.cfgMem[cfgBase+60]&2)==0;
		// Reverses the timeslot map: the upper 32 bytes belong to the even stream of the pair, and
		// the stored channel splits into port (value>>5) and row (value&31). Byte 39 holding 35
		// with pair index 0 puts stream 6, TS 7 on port 2, row 3.
		for (int ts=0;ts<64;ts++) {
			if (Mux.cfgMem[cfgBase+64+ts]!=0) {
				int prt=Mux.cfgMem[cfgBase+64+ts]>>5;
				int ch=Mux.cfgMem[cfgBase+64+ts]&31;
				table.setValueAt(new Integer((ts>>5)+crossstrm*2+5), ch,colStrm+prt*4);
				table.setValueAt(new Integer((ts&31)), ch,colTS+prt*4);
			}
		}
		for (int i=0;i<2;i++) {
			rmtCtrlOn[i].setSelected(rmtCtrlOnCfg[i]);
			casOn[i].setSelected(casOnCfg[i]);
			hdb3AMI[i].setSelectedIndex(lineCodeCfg[i]);
			portOn[i].setSelected(portOnCfg[i]);
			// Default NFAS pattern, kept when the port is not both on and under remote control.
			String st = "11111";
			if (portOn[i].isSelected()&rmtCtrlOn[i].isSelected()) {
				// Claims the stream's remote-control ownership with the id slotNum*16+port, the
				// same id processRmtCtrl uses.
				Mux.crossTable.rmtCtrl[selectStreams.getSelectedIndex()*2+4+i]=slotNum*16+i;
                // Parsed as (byte&31)^31, undoing applyFunction's inversion; toBinaryString drops
                // leading zeros, so 3 gives "11", padded to "00011".
                st=Integer.toBinaryString(Mux.cfgMem[crossstrm*2+3928+4+i]&31^31);
                if (st.length()<5) st="00000".substring(st.length()).concat(st);
                // The NFAS box is checked when the stream's bit in the 3952-3953 mask is clear,
                // matching applyFunction.
                int k=Mux.B2I(Mux.cfgMem[3952])+256*Mux.B2I(Mux.cfgMem[3953]);
				k>>=crossstrm*2+4+i;
				nfasCheck[i].setSelected((k&1)==0);
            }
			else {
				nfasCheck[i].setSelected(false);
            }
			nfas[i].setValue(st);
            nfasCheck[i].setEnabled(rmtCtrlOn[i].isSelected());
            nfas[i].setEnabled(rmtCtrlOn[i].isSelected());
		}
		// Writes the reloaded connections into the cross table; it also recaptures port 1's widget
		// state, which this method has just set.
		connectIF(0);
    }

    public void alarmInit() {
       // The two port columns use AlarmRender and a narrow width; the wider third column holds the
       // fixed row labels.
       alarmTable.setModel(new Alarm2xe1Model(this));
       for(int i=0;i<2;i++) {
            alarmTable.getColumnModel().getColumn(i).setPreferredWidth(35);
            alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));
      }
      alarmTable.getColumnModel().getColumn(2).setPreferredWidth(185);
      super.alarmInit();
    }

    public void processAlarms() {
        super.processAlarms();
        // Rows 0-9 are blanked each pass so flags from an earlier reading disappear; rows 10 and
        // 11 are always rewritten below.
        for (int i=0;i<2;i++) for (int j=0;j<10;j++)alarmTable.setValueAt("",j,i);
        for (int i=0;i<2;i++) {
            // Each slot owns 64 alarm bytes and each port 16 of them; byte b+4 holds status flags,
            // and two-byte counters store the high byte first, e.g. code errors as b+1 high and
            // b+2 low.
            int b=(slotNum-1)*64+i*16;
            if (portOn[i].isSelected()) {
                // Flags are nested by layer: no signal (bit 7) hides everything else, no frame
                // (bit 5) hides slip, CRC and remote indications, and multiframe flags appear only
                // with CAS on. The remote multiframe alarm is shown only while the remote alarm
                // (bit 4) is clear.
                if ((Mux.alarmMem[b+4]&128)!=0) alarmTable.setValueAt("!",0,i);
                else {
                    alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+2])+256*Mux.B2I(Mux.alarmMem[b+1])),7,i);
                    if ((Mux.alarmMem[b+4]& 64)!=0) alarmTable.setValueAt("?",1,i);
                    if ((Mux.alarmMem[b+4]& 32)!=0) alarmTable.setValueAt("!",2,i);
                    else {
                        alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+9])),6,i);
                        alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+6])+256*Mux.B2I(Mux.alarmMem[b+5])),8,i);
                        alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+8])+256*Mux.B2I(Mux.alarmMem[b+7])),9,i);
                        if ((Mux.alarmMem[b+4]& 16)!=0) alarmTable.setValueAt("?",3,i);
                        if (this.casOn[i].isSelected()) {
                            if ((Mux.alarmMem[b+4]&  8)!=0) alarmTable.setValueAt("!",4,i);
                            else {
                                if (( (Mux.alarmMem[b+4]& 4)!=0)&((Mux.alarmMem[b+4]&16)==0))
                                                 alarmTable.setValueAt("?",5,i);
                            }
                        }
                    }
                }
            }
            else alarmTable.setValueAt("Off",0,i);
            // Severely errored second counts are shown even when the port is off or has no signal.
            alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+14])),10,i);
            alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+15])),11,i);
        }
    }

    /**
     * Stores channel descriptions under indices 0-63 and port names under 128 and 129, skipping
     * blank entries; the constructor and E1x2Model read them back only while the stored board id
     * for this slot matches.
     */
    public void addDescriptions() {
        Mux.descriptions.boardId[slotNum-1]=getBoardId();
        for (int i=0;i<64;i++) {
            String st=table.getValueAt(i%32,colDescription+i/32*4).toString().trim();
            if (st.length()>0) {
				Mux.descriptions.add(slotNum-1,i,st);
            }
        }
        for (int i=0;i<2;i++) {
            String st=portName[i].getText().trim();
            if (st.length()>0) {
				Mux.descriptions.add(slotNum-1,i+128,st);
            }
        }
    }

    public void clearSelected() {
		// Same release as clearConnections, limited to the selected rows of the port whose columns
		// hold the selection (selectedCol/4*4 is that port's offset).
		for (int i=selectedMinRow;i<=selectedMaxRow;i++) {
			int stm=table.getValueAt(i,colStrm+selectedCol/4*4).hashCode()-1;
			int ts=table.getValueAt(i,colTS+selectedCol/4*4).hashCode();
			if (stm>0) {
				Mux.crossTable.slots[stm][ts]=0;
				Mux.crossTable.chans[stm][ts]=0;
				table.setValueAt(new Integer(0), i,colStrm+selectedCol/4*4);
				table.setValueAt(new Integer(0), i,colTS+selectedCol/4*4);
			}
		}
		Mux.crossTable.updateIFDescriptions();
	}

    public void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()){
			// Ch columns offer the connect menu; other columns offer the fill menu.
			if (selectedCol%4==colChan) {
				popupConnect.show(e.getComponent(), e.getX(), e.getY());
			}
			else {
				popupFill.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

    public void fillSelected() {
        // Copies the top selected cell down the selected rows of the same column; Ch columns are
        // skipped since they hold fixed channel numbers.
        if (selectedCol%4==colChan) return;
		Object o=table.getValueAt(selectedMinRow,selectedCol);
		for (int i=selectedMinRow;i<=selectedMaxRow;i++) {
			table.setValueAt(o,i,selectedCol);
        }
    }

    public int getBoardId() {
        return boardId;
    }

    /**
     * One sync source per port, identified by 256*(slotNum*16+port)+16 with port 1 or 2; for slot
     * 3 port 1 that is 12560, the value applyFunction compares against the global sync setting.
     */
    public SyncChoice[] getSync() {
        SyncChoice[] sb=new SyncChoice[2];
        for (int i=0;i<2;i++)
            sb[i]=new SyncChoice(256*(slotNum*16+(i+1))+16,"Slot "+Integer.toString(slotNum)+" P"+Integer.toString(i+1));
        return sb;
  	}

	/**
	 * Marks CAS for this board's streams, selectedStrm*2+4 for port 1 and +5 for port 2; it only
	 * sets flags, never clears them.
	 */
	public void setCasInCross() {
		for (int i=0;i<2;i++) {
			if (casOn[i].isSelected())
				Mux.crossTable.cas[selectedStrm*2+4+i]=true;
		}
	}

    /**
     * Keeps one remote-control owner per cross-table stream h. A box ticked while the stream
     * already has an owner is unticked; the stream is then claimed with slotNum*16+i (49 for slot
     * 3 port 2) or released only if it is free or already held by this port, so another board's
     * claim is left alone.
     */
    void processRmtCtrl(int i) {
		int h=selectStreams.getSelectedIndex()*2+4+i;
        if  (rmtCtrlOn[i].isSelected()  && Mux.crossTable.rmtCtrl[h]!=0)
			rmtCtrlOn[i].setSelected(false);
		int sl=slotNum*16+i;
        if ((Mux.crossTable.rmtCtrl[h]==0)|(Mux.crossTable.rmtCtrl[h]==sl))
			Mux.crossTable.rmtCtrl[h]=rmtCtrlOn[i].isSelected()?sl:0;
        nfasCheck[i].setEnabled(rmtCtrlOn[i].isSelected());
        nfas[i].setEnabled(rmtCtrlOn[i].isSelected());
    }
    /**
     * With CAS on, timeslot 16 of the port's stream carries signalling, so any channel connected
     * there is detached: its board, if a Board4M, is told the channel has no stream and the
     * cross-table entry is freed. The view index h%2 equals the port index. Rack-wide CAS flags
     * and descriptions are then recomputed.
     */
    void processCas(int i)  {
		int h=selectStreams.getSelectedIndex()*2+4+i;
		if (casOn[i].isSelected()) {
			Mux.crossTable.tables[h%2].changeSelection(16,1,false,false);
			Mux.crossTable.clearTimeslots(h%2);
			if (Mux.crossTable.slots[h][16]>0) {
				AnyBoard ifBoard=Rack.sButton[Mux.crossTable.slots[h][16]-1].anyBoard;
				if (ifBoard instanceof Board4M) {
					((Board4M)ifBoard).setFromCross(Mux.crossTable.chans[h][16], 0, 0);
				}
				Mux.crossTable.slots[h][16]=0;
				Mux.crossTable.chans[h][16]=0;
			}
		}
		Rack.setCasInCross();
		Mux.crossTable.updateIFDescriptions();
    }


	class El4xe1_selectStreams_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// A new stream pair unticks CAS on both ports and reruns remote-control handling
			// against the new pair's streams before the new index is recorded.
			if (selectedStrm!=selectStreams.getSelectedIndex()) {
				casOn[0].setSelected(false);
				casOn[1].setSelected(false);
				processRmtCtrl(0);
				processRmtCtrl(1);
			}
			selectedStrm=selectStreams.getSelectedIndex();
			displayStrmsInCrossTable();
		}
	}

	class RmtCtrlOn_actionAdapter implements ActionListener {
		private int i;
		RmtCtrlOn_actionAdapter(int index)
		{
			i=index;
		}
		public void actionPerformed(ActionEvent e) {
            processRmtCtrl(i);
		}
	}

	class PortOn_actionAdapter implements ActionListener {
		private int i;
		PortOn_actionAdapter(int index)
		{
			i=index;
		}
		public void actionPerformed(ActionEvent e) {
            // Switching a port off also drops its remote control and CAS and releases its
            // remote-control claim; switching it on changes nothing else.
            if (!portOn[i].isSelected()) {
                 rmtCtrlOn[i].setSelected(false);
                 casOn[i].setSelected(false);
                 processRmtCtrl(i);
            }
		}
	}

	class CasOn_actionAdapter implements ActionListener {
		private int i;
		CasOn_actionAdapter(int index)
		{
			i=index;
		}
		public void actionPerformed(ActionEvent e) {
			processCas(i);
		}
	}

	/**
	 * Rows are channel numbers within a port; stream and timeslot start at 0, meaning unconnected.
	 * Saved descriptions below index 64 go to row j%32 of port j/32, e.g. index 40 lands in row 8,
	 * column 5.
	 */
	static class E1x2Model extends InterfaceTableModel {
		E1x2 parent;

        E1x2Model(E1x2 parentBoard) {
            this.parent=parentBoard;
            columnNames=new String[]{"Ch","Description","Strm","TS","Ch","Description","Strm","TS"};
            data=new Object[32][8];
            for (int i=0;i<32;i++) {
                 data[i][0]=new Integer(i);
                 data[i][1]="";
                 data[i][2]=new Integer(0);
                 data[i][3]=new Integer(0);
                 data[i][4]=new Integer(i);
                 data[i][5]="";
                 data[i][6]=new Integer(0);
                 data[i][7]=new Integer(0);
            }
            if (Mux.descriptions.boardId[parent.slotNum-1]==boardId) {
                for (int i=0;i<Mux.descriptions.list[parent.slotNum-1].size();i++) {
                    int j=Mux.descriptions.getIndex(parent.slotNum-1, i);
                    if (j<64) data[j%32][(j/32)*4+1]=Mux.descriptions.getName(parent.slotNum-1, i);
                }
            }
        }

		public boolean isCellEditable(int row, int col) {
			// Only the Description column of either port accepts typing.
			if (col%4!=parent.colDescription)return false;
			return true;
		}

	}

	static class Alarm2xe1Model extends InterfaceTableModel {
        Alarm2xe1Model(E1x2 board) {
            // Twelve rows in the order processAlarms writes them; columns 0 and 1 hold the port 1
            // and port 2 values, column 2 the label.
            data=new Object[12][3];
            columnNames=new String[]{"P1","P2","Description"};
            for (int i=0;i<12;i++) {
				data[i][0]="";
				data[i][1]="";
            }
            data[0][2]="No Signal";
            data[1][2]="AIS";
            data[2][2]="No Frame";
            data[3][2]="Remote Alarm Indication";
            data[4][2]="No MultiFrame";
            data[5][2]="Remote MultiFrame Alarm Indication";
            data[6][2]="Slips";
            data[7][2]="Code Errors";
            data[8][2]="CRC Errors";
            data[9][2]="Far CRC Errors";
            data[10][2]="Local SES";
            data[11][2]="Remote SES";
        }

    }


}
