/*
 * Builds a two-table cross-connect editor for a multiplexer, where each table shows the 32
 * timeslots of one stream chosen in the combo box above it. Per-stream arrays hold the model:
 * routing source (strm, tsSrc, bidir), interface-board mapping (slots, chans), test codes and
 * CAS/framing flags. Tables are refilled from these arrays by setTableValues, and the table model
 * listeners copy user edits back into them. Popup menus copy ranges between the two tables, bind a
 * selected range of board channels, or mark timeslots with tests. The whole configuration is sent
 * through Conversions and can be read back from it, while notNeedSending and sended track whether
 * the shown state has already been sent.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Every two-element array and every src/dest argument uses index 0 for the left table and 1 for
 * the right, and dest is always src ^ 1.
 */
public class CrossTable extends JPanel {
	JPanel northButtonPane;
	JPanel[] tableContainer = new JPanel[2];
	JPanel southButtonPane;
	JButton removeTests = new JButton();
	JButton meas = new JButton();
	public JComboBox jComboBox[] = new JComboBox[2];
	public JTable[] tables = new JTable[2];
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	/**
	 * Selection bounds of each table as row indexes 0..31 (row equals timeslot) and the first
	 * selected column, which the popups and the cross-checks use.
	 */
	int[] selectedMinRow = new int[2];
	int[] selectedMaxRow = new int[2];
	int[] selectedCol = new int[2];
	/**
	 * Interface board mapping per [stream][timeslot]: slots is the 1-based rack slot with 0
	 * meaning unmapped, and chans is the channel on that board.
	 */
	public int[][] slots = new int[Mux.maxStreams][32];
	public int[][] chans = new int[Mux.maxStreams][32];
	/**
	 * Routing per [stream][timeslot]: strm is the 1-based source stream (0 means no connection),
	 * tsSrc is the source timeslot, and bidir is true when the source points back here or when
	 * there is no connection.
	 */
	boolean[][] bidir = new boolean[Mux.maxStreams][32];
	int[][] strm = new int[Mux.maxStreams][32];
	int[][] tsSrc = new int[Mux.maxStreams][32];
	/**
	 * Per-stream flags: with cas set, timeslot 16 is reserved for CAS, and with frame set,
	 * timeslot 0 is shown as FAS/NFAS.
	 */
	public boolean [] cas = new boolean[Mux.maxStreams];
	public boolean [] frame = new boolean[Mux.maxStreams];
	public int [] rmtCtrl = new int[Mux.maxStreams];
	
	/**
	 * Stream index (0-based) that each table currently shows; combo item i is "Stream i+1".
	 */
	int[] curStrm = { 0, 0 };
	Conversions cnv;
	Color clrCombo = Color.YELLOW;
	Color selColorInFocus;
	/**
	 * Set while setTableValues refills a table, so the model listeners do not treat a programmatic
	 * refresh as an unsent user change.
	 */
	boolean updateValues = false;
	/**
	 * True once "Get selected" has marked that table's selection as the range to copy; any new row
	 * or column selection clears it again.
	 */
	boolean validSel[] = { false, false };
    boolean streamChanged = false;
    /**
     * True right after a load or a send; any user edit, test change or direct array clear resets
     * it, and meas_actionPerformed then resends.
     */
    boolean notNeedSending = false;
    JPopupMenu popupIF;
    JPopupMenu popupCross;
    /**
     * Table (0 or 1) whose mouse listener last opened a popup; both popup listeners act on this
     * table.
     */
    int wherePopup = 0;
    boolean sended = false;
    /**
     * Test code per [stream][timeslot]: 0 none, 1 Loop, 2 Tx Tone, 3 Tx PRBS, 4 Rx PRBS, 5 Tx&Rx
     * PRBS. These are the codes that updateIFDes turns into labels.
     */
    byte[][] tests = new byte[Mux.maxStreams][32];
    // Streams carrying the Tx / Rx PRBS test; 255 means none
    int[] testStrm = { 255, 255 };
    
	public CrossTable(Conversions _cnv) {
		cnv = _cnv;
		
		// No board frame is shown yet; Rack.visibleSlot is a 1-based slot with 0 meaning none.
		Rack.visibleSlot = 0;
		Rack.slotWhereMadeSelection = 0;
		
		createIFPopupMenu();
		createCrossPopupMenu();
	

		jComboBox[0] = new JComboBox();
		jComboBox[1] = new JComboBox();
		jLabel1.setText("Destination");
		jLabel2.setText("Source");
		jLabel3.setText("Destination");
		jLabel4.setText("Source");
		removeTests.addActionListener(new CrossTable_removeTests_actionAdapter(this));
		meas.addActionListener(new CrossTable_meas_actionAdapter(this));
		jComboBox[0].addActionListener(new crossTable_jComboBox1_actionAdapter(this));
		meas.setText("Send (& Measure)");
		removeTests.setText("Remove all tests");
		
		// On screens shorter than 1024 pixels, button margins and row height are tightened so both
		// tables fit.
		if(Mux.screenSize.height < 1024) {
			meas.setMargin(new Insets(0,10,0,10));
			removeTests.setMargin(new Insets(0,10,0,10));
		}
		jComboBox[1].addActionListener(new crossTable_jComboBox2_actionAdapter(this));
		
		northButtonPane = new JPanel();
		northButtonPane.setLayout(new BoxLayout(northButtonPane,BoxLayout.LINE_AXIS));
		northButtonPane.add(jComboBox[0]);
		northButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
		northButtonPane.add(jComboBox[1]);
		northButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		
		for(int i = 0; i < 2; i++) {
			tables[i] = new JTable(new CrossTableModel(this));
			if(Mux.screenSize.height < 1024) tables[i].setRowHeight(Mux.fontHeight+3);
			tableContainer[i] = new JPanel();
			tableContainer[i].setLayout(new BorderLayout());
			tableContainer[i].add(tables[i].getTableHeader(), BorderLayout.PAGE_START);
			tableContainer[i].add(tables[i], BorderLayout.CENTER);
			tableContainer[i].setBorder(BorderFactory.createLineBorder(Color.GRAY,2));
		}
		// The default selection colour is kept so that focusGained can restore it after focusLost
		// has greyed the selection.
		selColorInFocus = tables[0].getSelectionBackground();

		southButtonPane = new JPanel();
		southButtonPane.setLayout(new BoxLayout(southButtonPane,BoxLayout.LINE_AXIS));
		southButtonPane.add(removeTests);
		southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
		southButtonPane.add(meas);
		southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

		setLayout(new BorderLayout());
		add(northButtonPane,BorderLayout.NORTH);
		add(tableContainer[0],BorderLayout.WEST);
		add(tableContainer[1],BorderLayout.EAST);
		add(southButtonPane,BorderLayout.SOUTH);

		TableColumn c1 = null;
		TableColumn c2 = null;
		
		for(int i = 0; i < Mux.maxStreams; i++) {
			jComboBox[0].addItem("Stream " + (i+1));
			jComboBox[1].addItem("Stream " + (i+1));
		}
		// Every stream starts with CAS on, framing off, no board mapping and no tests; strm, tsSrc
		// and bidir keep the Java defaults of 0 and false.
		for(int j = 0; j < Mux.maxStreams; j++) {
			cas[j] = true;
			frame[j] = false;
			rmtCtrl[j] = 0;
			for(int i = 0;i < 32; i++) slots[j][i] = chans[j][i] = tests[j][i] = 0;
		}

		// Both tables start on stream 0; the right table is switched to stream 1 at the end of the
		// constructor.
		setTableValues(0,0);
		setTableValues(1,0);

		for(int i = 0; i < 5; i++) {
			c1 = tables[0].getColumnModel().getColumn(i);
			c2 = tables[1].getColumnModel().getColumn(i);
			switch (i) {
			case 0:
				c1.setPreferredWidth(120);
				c2.setPreferredWidth(120);
				break;
			case 1:
				c1.setPreferredWidth(25);
				c2.setPreferredWidth(25);
				break;
			case 2:
				c1.setPreferredWidth(35);
				c2.setPreferredWidth(35);
				break;
			case 3:
				c1.setPreferredWidth(35);
				c2.setPreferredWidth(35);
				break;
			case 4:
				c1.setPreferredWidth(25);
				c2.setPreferredWidth(25);
				break;
			}
		}

		ListSelectionModel[] rowSM = new ListSelectionModel[2];
		ListSelectionModel[] colSM = new ListSelectionModel[2];


		for(int i = 0; i < 2; i++) {
			tables[i].getTableHeader().setReorderingAllowed(false);
			// The stream column accepts 0..maxStreams, where 0 clears the connection, and the
			// timeslot column accepts 0..31.
			tables[i].getColumnModel().getColumn(3).setCellEditor(new IntegerEditor(0,Mux.maxStreams));
			tables[i].getColumnModel().getColumn(4).setCellEditor(new IntegerEditor(0,31));
			tables[i].setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			rowSM[i] = tables[i].getSelectionModel();
			colSM[i] = tables[i].getColumnModel().getSelectionModel();
			tables[i].setCellSelectionEnabled(true);		
			tables[i].setColumnSelectionAllowed(true);
			tables[i].getColumnModel().getColumn(0).setCellRenderer(new InterfaceRender(this));
			tables[i].getColumnModel().getColumn(3).setCellRenderer(new ColorRenderer(this, true));
			tables[i].getColumnModel().getColumn(4).setCellRenderer(new ColorRenderer(this, true));
		}

		tables[0].addFocusListener(
				new FocusListener() {
					public void focusGained(FocusEvent e) {
						AnyBoard.dsplStrms = true;
						selectedMinRow[0] = tables[0].getSelectedRow();
						selectedCol[0] = tables[0].getSelectedColumn();
						jComboBox[0].setBackground(Color.WHITE);
						tables[0].setSelectionBackground(selColorInFocus);
						showInterfaces(0);
						disableIFPopupItems(curStrm[0]);
						((JMenuItem)popupCross.getComponent(1)).setEnabled(validSel[1]);
					}
					public void focusLost(FocusEvent e) {
						jComboBox[0].setBackground(Color.YELLOW);
						tables[0].setSelectionBackground(Color.GRAY);
					}

				}
		);
		tables[1].addFocusListener(
				new FocusListener() {
					public void focusGained(FocusEvent e) {
					    AnyBoard.dsplStrms = true;
						selectedMinRow[1] = tables[1].getSelectedRow();
						selectedCol[1] = tables[1].getSelectedColumn();
						jComboBox[1].setBackground(Color.WHITE);
						tables[1].setSelectionBackground(selColorInFocus);
						showInterfaces(1);
						disableIFPopupItems(curStrm[1]);
						((JMenuItem)popupCross.getComponent(1)).setEnabled(validSel[0]);
					}

					public void focusLost(FocusEvent e) {
						jComboBox[1].setBackground(Color.YELLOW);
						tables[1].setSelectionBackground(Color.GRAY);

					}

				}
		);
		
		// Selection listeners react only to the final event of a drag. They record the new bounds,
		// invalidate any "Get selected" mark and then follow the connection and the board for the
		// focused table.
		rowSM[0].addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) return; 
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if(!lsm.isSelectionEmpty()) {
					selectedMinRow[0] = lsm.getMinSelectionIndex();
					selectedMaxRow[0] = lsm.getMaxSelectionIndex();
					validSel[0] = false;
				}
				showConnection(0);
				showInterfaces(0);
			}
		});

		colSM[0].addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) return; 
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if(!lsm.isSelectionEmpty()) {
					selectedCol[0] = lsm.getMinSelectionIndex();
					validSel[0] = false;
				}
				showConnection(0);
				showInterfaces(0);
			}
		});

		rowSM[1].addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) return; 
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if(!lsm.isSelectionEmpty()) {
					selectedMinRow[1] = lsm.getMinSelectionIndex();
					selectedMaxRow[1] = lsm.getMaxSelectionIndex();
					validSel[1] = false;
				}
				showConnection(1);
				showInterfaces(1);
			}
		});

		colSM[1].addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) return; 
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if(!lsm.isSelectionEmpty()) {
					selectedCol[1] = lsm.getMinSelectionIndex();
					validSel[1] = false;
				}
				showConnection(1);
				showInterfaces(1);
		     }
		});

		// Only UPDATE events are handled, and only for their first row. Column 2 is parsed back to
		// a boolean, and columns 3 and 4 use hashCode, which for an Integer is its value.
		tables[0].getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if(e.getType() == TableModelEvent.UPDATE) {
					int j = e.getColumn();
					int i = e.getFirstRow();
					switch(j) {
					case 2: bidir[curStrm[0]][i] = new Boolean((tables[0].getValueAt(i,j)).toString()).booleanValue();
							if(!updateValues) notNeedSending = false;
							break;
					case 3: strm[curStrm[0]][i] = (tables[0].getValueAt(i,j)).hashCode();
							if(!updateValues) notNeedSending = false;
							break;
					case 4: tsSrc[curStrm[0]][i] = (tables[0].getValueAt(i,j)).hashCode();
							if(!updateValues) notNeedSending = false;
							break;
					}
				}
			}
		}
		);
		tables[1].getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				if(e.getType() == TableModelEvent.UPDATE) {
					int j = e.getColumn();
					int i = e.getFirstRow();
					switch(j) {
					case 2: bidir[curStrm[1]][i] = new Boolean((tables[1].getValueAt(i,j)).toString()).booleanValue();
					        if(!updateValues) notNeedSending = false;
							break;
					case 3: strm[curStrm[1]][i] = (tables[1].getValueAt(i,j)).hashCode();
					        if(!updateValues) notNeedSending = false;
							break;
					case 4: tsSrc[curStrm[1]][i] = (tables[1].getValueAt(i,j)).hashCode();
					        if(!updateValues) notNeedSending = false;
							break;
					}
				}
			}
		}
		);

		tables[1].addMouseListener(new MouseListener(){
		  public void mouseClicked(MouseEvent e) {
		  }
		  public void mouseEntered(MouseEvent e) {
		  }
		  public void mouseExited(MouseEvent e) {
		  }
		  // isPopupTrigger is checked on both press and release because platforms differ on which
		  // of the two events triggers a popup.
		  public void mousePressed(MouseEvent e) {
		    maybeShowPopup(e);
		  }
		  public void mouseReleased(MouseEvent e) {
		    maybeShowPopup(e);
		  }
		  // The menu is chosen from the table's selected column rather than the clicked cell:
		  // column 0 gives the interface menu and column 1 gives the cross-connect menu.
		  private void maybeShowPopup(MouseEvent e) {
		    if (e.isPopupTrigger()) {
				wherePopup = 1;
		        if (selectedCol[wherePopup] == 0) {
					popupIF.show(e.getComponent(), e.getX(), e.getY());
				}
		        if (selectedCol[wherePopup] == 1) {
					popupCross.show(e.getComponent(), e.getX(), e.getY());
				}
		    }
		  }
		});
		
		tables[0].addMouseListener(new MouseListener(){
			  public void mouseClicked(MouseEvent e) {
			  }
			  public void mouseEntered(MouseEvent e) {
			  }
			  public void mouseExited(MouseEvent e) {
			  }
			  public void mousePressed(MouseEvent e) {
			    maybeShowPopup(e);
			  }
			  public void mouseReleased(MouseEvent e) {
			    maybeShowPopup(e);
			  }
			  private void maybeShowPopup(MouseEvent e) {
			    if (e.isPopupTrigger()) { 
					wherePopup = 0;
			        if (selectedCol[wherePopup] == 0) {
						popupIF.show(e.getComponent(), e.getX(), e.getY());
					}
			        if (selectedCol[wherePopup] == 1) {
						popupCross.show(e.getComponent(), e.getX(), e.getY());
					}
			    }
			  }
			});
		
		// JComboBox fires its action event when the selection changes, so
		// jComboBox2_actionPerformed runs and loads stream index 1 into the right table.
		jComboBox[1].setSelectedIndex(1);
	}
	
    /**
     * When the focused table has column 0 or 1 selected on a row mapped to a board, that board's
     * frame is shown in the rack and its channel is selected. Only one board frame is visible at a
     * time, and a column-0 selection also clears the other table's selection.
     */
    private void showInterfaces(int src) {
        int dest = src ^ 1;
        if(Mux.hideIF) return;
        if(tables[src].isFocusOwner()) {
            if(selectedCol[src] == 0) clearSel(dest);
            if(selectedCol[src] == 1 || selectedCol[src] == 0) {
                if(slots[curStrm[src]][selectedMinRow[src]] != 0) {
                    // A different board is on show, so its frame is hidden and its slot button is
                    // reset before the new one is shown.
                    if(Rack.visibleSlot != slots[curStrm[src]][selectedMinRow[src]] && Rack.visibleSlot != 0) {
                        JInternalFrame curIfBoardDisplaied = Rack.sButton[Rack.visibleSlot-1].boardFrame;
                        curIfBoardDisplaied.setVisible(false);
                        Rack.sButton[Rack.visibleSlot-1].setBackground(Rack.idleCol);
                        Rack.visibleSlot = 0;
                    }
                    // Showing the board frame can move focus, so the cross frame is reselected (a
                    // veto is ignored) and focus is handed back to the table.
                    if(Rack.visibleSlot == 0) {
                       	AnyBoard.dsplStrms = false;
                        Rack.visibleSlot = slots[curStrm[src]][selectedMinRow[src]];
                        Rack.sButton[Rack.visibleSlot-1].boardFrame.setVisible(true);
                        try { Mux.crossFrame.setSelected(true); } catch (PropertyVetoException ex) {}
                        Rack.sButton[Rack.visibleSlot-1].setBackground(Color.CYAN);
                        Mux.crossTable.tables[src].requestFocus();
                    }
                    AnyBoard curIfBoard = Rack.sButton[Rack.visibleSlot-1].anyBoard;
                    curIfBoard.changeSelection(chans[curStrm[src]][selectedMinRow[src]]);
                } else if (Rack.visibleSlot != 0 && !Rack.sButton[Rack.visibleSlot-1].anyBoard.validSel) {
                    Rack.sButton[Rack.visibleSlot-1].anyBoard.clearSelection();
                }
            }
        }
    }

	/**
	 * Lets a board highlight the matching row in column 0, but only when the user is not working
	 * in this table, so the user's own selection is not overwritten.
	 */
	public void showConnectionFromIF(int src, int row) {
	    if (!tables[src].isFocusOwner()) {
	    	tables[src].changeSelection(row, 0, false, false);
	    }
	}
	
	/**
	 * With column 1 selected, the connection is followed: columns 3 and 4 give the 1-based source
	 * stream and the source timeslot. The other table is switched to that stream if needed, and
	 * then that timeslot row is selected.
	 */
	private void showConnection(int src) {
		if(tables[src].isFocusOwner()) {
			int dest = src ^ 1;
			if (selectedCol[src] == 1) {
				if(!validSel[dest]) clearSel(dest);
				// Example: a row with stream 3 and timeslot 7 makes stream index 2, and the other
				// table ends with row 7, column 1 selected. A stream or timeslot of 0 leaves the
				// other table unchanged.
				int stream = ((tables[src].getValueAt(selectedMinRow[src],3))).hashCode();
				if (stream != 0) {
					stream -= 1;
					int timeslot = tables[src].getValueAt(selectedMinRow[src],4).hashCode();
					if (timeslot != 0) {
						if(stream !=  curStrm[dest]) {
							if(src == 0) {
								// The combo colour toggles between green and yellow on each jump,
								// so every automatic stream switch is visible even when two jumps
								// happen in a row.
								if(clrCombo == Color.GREEN) { jComboBox[1].setBackground(Color.YELLOW); clrCombo = Color.YELLOW; }
								else { jComboBox[1].setBackground(Color.GREEN) ; clrCombo = Color.GREEN; }
								jComboBox[1].setSelectedIndex(stream);
							} else {
								if(clrCombo == Color.GREEN) { jComboBox[0].setBackground(Color.YELLOW); clrCombo = Color.YELLOW; }
								else { jComboBox[0].setBackground(Color.GREEN) ; clrCombo = Color.GREEN; }
								jComboBox[0].setSelectedIndex(stream);
							}
							setTableValues(dest, stream);
							setTableValues(src, curStrm[src]);
						}
						tables[dest].changeSelection(timeslot, 1, false, false);
					}
				}
			}
		}
	}

	/**
	 * Component indexes used by disableIFPopupItems: 0 Put interface selection, 1-2 separators, 3
	 * Loop, 4 Tx Tone, 5 Tx PRBS, 6 Rx PRBS, 7 Tx&Rx PRBS. Cancel has no listener and only closes
	 * the menu.
	 */
	public void createIFPopupMenu(){
		popupIF = new JPopupMenu ();
		JMenuItem menuItem = new JMenuItem("Put interface selection", KeyEvent.VK_1);
		menuItem.addActionListener(new IFItemListener());
		popupIF.add (menuItem);
		popupIF.addSeparator();
		popupIF.addSeparator();
		menuItem = new JMenuItem("Loop", KeyEvent.VK_2);
		menuItem.addActionListener(new IFItemListener());
		popupIF.add (menuItem);
		menuItem = new JMenuItem("Tx Tone", KeyEvent.VK_3);
		menuItem.addActionListener(new IFItemListener());
		popupIF.add (menuItem);
		menuItem = new JMenuItem("Tx PRBS", KeyEvent.VK_4);
		menuItem.addActionListener(new IFItemListener());
		popupIF.add (menuItem);
		menuItem = new JMenuItem("Rx PRBS", KeyEvent.VK_5);
		menuItem.addActionListener(new IFItemListener());
		popupIF.add (menuItem);
		menuItem = new JMenuItem("Tx&Rx PRBS", KeyEvent.VK_6);
		menuItem.addActionListener(new IFItemListener());
		popupIF.add (menuItem);
		menuItem = new JMenuItem("Remove selected tests", KeyEvent.VK_7);
		menuItem.addActionListener(new IFItemListener());
		popupIF.add (menuItem);
		popupIF.addSeparator();
		popupIF.addSeparator();
		menuItem = new JMenuItem("Cancel", KeyEvent.VK_8);
		popupIF.add (menuItem);
	}
	/**
	 * Items are identified by mnemonic. VK_2..VK_6 map to test codes 1..5, and the PRBS items
	 * record the current stream in testStrm. VK_1 and "Remove selected tests" leave testType at 0,
	 * so they clear the tests on the selected rows and restore each row's interface description.
	 */
	class IFItemListener implements ActionListener{
		public void actionPerformed (ActionEvent e) {
			byte testType = 0;
		    int mn = ((JMenuItem)e.getSource()).getMnemonic();
		    String st = ((JMenuItem)e.getSource()).getText();
		    if(mn == KeyEvent.VK_1) {
			    autoFillIF(wherePopup);
		    }
		    if(mn == KeyEvent.VK_2) {
		    	testType = 1;
			}
		    if(mn == KeyEvent.VK_3) {
		    	testType = 2;
			}
		    if(mn == KeyEvent.VK_4) {
		    	testStrm[0] = curStrm[wherePopup];
		    	testType = 3;
			}
		    if(mn == KeyEvent.VK_5) {
		    	testStrm[1] = curStrm[wherePopup];
		    	testType = 4;
			}
		    if(mn == KeyEvent.VK_6) {
		    	testStrm[0] = curStrm[wherePopup];
		    	testStrm[1] = curStrm[wherePopup];
		    	testType = 5;
			}
		    // On a CAS stream, row 16 is skipped. Each other selected row gets the test name, or
		    // the board description when testType is 0, and its tests entry is overwritten.
		    for(int i = selectedMinRow[wherePopup]; i <= selectedMaxRow[wherePopup]; i++) {
		    	if( !(i == 16 && cas[curStrm[wherePopup]])) {
		    		if(testType != 0) tables[wherePopup].setValueAt(st,i,0);
		    		else {
		    			if(slots[curStrm[wherePopup]][i] > 0) {
		            		AnyBoard curIfBoard = Rack.sButton[slots[curStrm[wherePopup]][i]-1].anyBoard;
		            		if(curIfBoard == null) st = "";
		            		else st = curIfBoard.getIFDescription(chans[curStrm[wherePopup]][i]);
		            	} else st = "";
		    			tables[wherePopup].setValueAt(st,i,0);
		    		}
		            tests[curStrm[wherePopup]][i] = testType;
		            notNeedSending = false;
		    	}
		    }
            // After the change, all streams are rescanned; a PRBS direction with no remaining test
            // anywhere has its testStrm reset to 255.
            boolean tx = true;
            boolean rx = true;
    		for(int j = 0; j < Mux.maxStreams; j++)
    			for(int i = 0;i < 32; i++) {
    	    		if(tests[j][i] == 3 || tests[j][i] == 5) tx = false;
    	    		if(tests[j][i] == 4 || tests[j][i] == 5) rx = false;
    			}
    		if(tx) testStrm[0] = 255;
    		if(rx) testStrm[1] = 255;
		}
	}
	
	/**
	 * "Put interface selection" is enabled only when the board shown is the one where a channel
	 * selection was made, that selection is valid, and streamChanged is false.
	 */
	void disableIFPopupItems(int curStrm) { 
		boolean enabled;
		if(Rack.visibleSlot != 0 && Rack.visibleSlot == Rack.slotWhereMadeSelection) {
            AnyBoard curIfBoard = Rack.sButton[Rack.slotWhereMadeSelection-1].anyBoard;
            if(curIfBoard == null) enabled = false;
            else enabled = curIfBoard.validSel;
		} else enabled = false;
		((JMenuItem)popupIF.getComponent(0)).setEnabled(enabled & !streamChanged);
		// Each PRBS direction may live on one stream only, so its item is enabled only when no
		// stream holds that test or the current stream already does.
		boolean tx = false;
		boolean rx = false;
		if(testStrm[0] == curStrm || testStrm[0] == 255) tx = true;
		if(testStrm[1] == curStrm || testStrm[1] == 255) rx = true;
		((JMenuItem)popupIF.getComponent(5)).setEnabled(tx);
		((JMenuItem)popupIF.getComponent(6)).setEnabled(rx);
		((JMenuItem)popupIF.getComponent(7)).setEnabled(tx & rx);
	}
	
	/**
	 * Component indexes: 0 Get selected, 1 Put selection, 2 Clear selected, 3-4 separators, 5
	 * Cancel; the focus listeners enable index 1 from the other table's validSel.
	 */
	public void createCrossPopupMenu(){
		popupCross = new JPopupMenu ();
		JMenuItem menuItem = new JMenuItem("Get selected", KeyEvent.VK_1);
		menuItem.addActionListener(new CrossItemListener());
		popupCross.add (menuItem);
		menuItem = new JMenuItem("Put selection", KeyEvent.VK_2);
		menuItem.addActionListener(new CrossItemListener());
		popupCross.add (menuItem);
		menuItem = new JMenuItem("Clear selected", KeyEvent.VK_3);
		menuItem.addActionListener(new CrossItemListener());
		popupCross.add (menuItem);
		popupCross.addSeparator();
		popupCross.addSeparator();
		menuItem = new JMenuItem("Cancel", KeyEvent.VK_4);
		popupCross.add (menuItem);
	}

	/**
	 * "Get selected" marks this table's range as the copy source. "Put selection" copies the other
	 * table's marked range so that it starts at this table's first selected row. "Clear selected"
	 * disconnects the selected rows.
	 */
	class CrossItemListener implements ActionListener{
		public void actionPerformed (ActionEvent e) {
			int wherePopupOpposite = wherePopup ^ 1;
		    int mn = ((JMenuItem)e.getSource()).getMnemonic();
		    if(mn == KeyEvent.VK_1 && selectedCol[wherePopup] == 1) validSel[wherePopup] = true;
		    if(mn == KeyEvent.VK_2) {
				// The target range must end at timeslot 31 or earlier. Example: source rows 5..9
				// (span 4) pasted at row 28 would end at 32, so it is refused with a message.
				if(selectedMinRow[wherePopup] + (selectedMaxRow[wherePopupOpposite] - selectedMinRow[wherePopupOpposite]) < 32) {
				    if(checkOverlaping(wherePopupOpposite)) {
						autoFillTable(wherePopupOpposite);
				    }
				} else {
				    JOptionPane.showMessageDialog(null, "Operation exceeds timeslot 31 in Stream " + (curStrm[wherePopup]+1)); 
				}
		    }
		    if(mn == KeyEvent.VK_3) {
				clearTimeslots(wherePopup);
		    }
		}
	}

	/**
	 * Both combo handlers switch the table's stream, reload its rows and drop its selection;
	 * setting streamChanged disables "Put interface selection".
	 */
	public void jComboBox1_actionPerformed(ActionEvent e) {
	    streamChanged = true;
		curStrm[0] = jComboBox[0].getSelectedIndex();
		setTableValues(0,curStrm[0]);
		clearSel(0);
	}

	public void jComboBox2_actionPerformed(ActionEvent e) {
	    streamChanged = true;
		curStrm[1] = jComboBox[1].getSelectedIndex();
		setTableValues(1,curStrm[1]);
		clearSel(1);
	}

	/**
	 * Writes bidir, source stream and source timeslot for all 32 rows, then refreshes the
	 * description column of both tables.
	 */
	public void setTableValues(int tbl, int stream) {
		// Raised around the refill so the model listeners keep notNeedSending unchanged.
		updateValues = true;
	    for(int i = 0; i < 32; i++) {
			tables[tbl].setValueAt(new Boolean(bidir[stream][i]),i,2);
			tables[tbl].setValueAt(new Integer(strm[stream][i]),i,3);
			tables[tbl].setValueAt(new Integer(tsSrc[stream][i]),i,4);
		}
	    updateIFDescriptions();
		updateValues = false;
	}

	/**
	 * Validates copying src's selected rows onto dest's rows starting at selectedMinRow[dest]. It
	 * shows a message and returns false on the first problem it finds.
	 */
	public boolean checkOverlaping(int src) {
		int dest = src ^ 1;
		// When both streams use CAS and both ranges start on the same row, timeslot 16 maps onto
		// timeslot 16, which autoFillTable skips, so the reserved-slot checks are bypassed.
		if((cas[curStrm[src]] && cas[curStrm[dest]] && (selectedMinRow[src] == selectedMinRow[dest])));
		else {
			if(cas[curStrm[src]] && selectedMinRow[src] <= 16 && selectedMaxRow[src] >= 16) {
		    	JOptionPane.showMessageDialog(null,"Timeslot 16 in Stream " + (curStrm[src]+1) + " is reserved");
		    	return false;
			}
			// The dest range is its start plus the src span. Example: dest start 14 with src rows
			// 3..5 covers 14..16, so it is refused on a CAS stream.
			if(cas[curStrm[dest]] && selectedMinRow[dest] <= 16 && selectedMinRow[dest] + (selectedMaxRow[src] - selectedMinRow[src]) >= 16) {
		    	JOptionPane.showMessageDialog(null,"Timeslot 16 in Stream " + (curStrm[dest]+1) + " is reserved");
		    	return false;
			}
		}
		// Each target row must be unconnected. Timeslot 0 may pair only with timeslot 0, which
		// depends only on the start rows. A bidirectional target must not point back onto a source
		// row that is already connected.
		for(int i = selectedMinRow[src]; i <= selectedMaxRow[src]; i++) {
			if(tables[dest].getValueAt(selectedMinRow[dest] + (i - selectedMinRow[src]), 3).hashCode() != 0){ 
				JOptionPane.showMessageDialog(null,"Timeslot overlaping in Stream " + (curStrm[dest]+1) + ". Clear unused timeslots");
			    return false;
			} else {
				if(selectedMinRow[src] == 0 && selectedMinRow[dest] != 0) {
					JOptionPane.showMessageDialog(null,"Timeslot 0 in Stream " + (curStrm[src]+1) + " can be connected only to other TS 0");
					return false;
				} else if(selectedMinRow[src] != 0 && selectedMinRow[dest] == 0) {
					JOptionPane.showMessageDialog(null,"Timeslot 0 in Stream " + (curStrm[dest]+1) + " can be connected only to other TS 0");
					return false;
				}
				if( (tables[dest].getValueAt(selectedMinRow[dest] + (i - selectedMinRow[src]), 2).toString() == "true") && 
					( tables[src].getValueAt(i,3).hashCode() != 0 )) {
					JOptionPane.showMessageDialog(null,"Timeslot overlaping in Stream " + (curStrm[src]+1) + ". Clear unused timeslots");
			   		return false;
				}
		    }
		}
		return true;
	}
	
	/**
	 * Copies row by row with an offset: source row i goes to dest row minRowDest + (i -
	 * minRowSrc). Example: src rows 3..4 pasted at dest row 10 write (src stream+1, 3) and (src
	 * stream+1, 4) into dest rows 10 and 11.
	 */
	public void autoFillTable(int src) {
		int dest = src ^ 1;
		int minRowSrc = selectedMinRow[src];
		int maxRowSrc = selectedMaxRow[src];
		int minRowDest = selectedMinRow[dest];

		for(int i = minRowSrc; i <= maxRowSrc; i++) {
			// Dest row 16 on a CAS stream is never written, but it still joins the growing dest
			// selection.
			if( !(cas[curStrm[dest]] && minRowDest + (i - minRowSrc) == 16) ) {
				tables[dest].setValueAt(new Integer(i),minRowDest + (i - minRowSrc),4);
				tables[dest].setValueAt(new Integer(curStrm[src]+1),minRowDest + (i - minRowSrc),3);
			}
			tables[dest].changeSelection(minRowDest + (i - minRowSrc), 1, false, true);
			// When the target row is flagged bidirectional, the source row is pointed back at it
			// as well, unless that source row is the CAS timeslot 16.
			if((tables[dest].getValueAt(minRowDest + (i - minRowSrc),2).toString() == "true") && !(cas[curStrm[src]] && i == 16)) {
				tables[src].setValueAt(new Integer(minRowDest + (i - minRowSrc)),i,4);
				tables[src].setValueAt(new Integer(curStrm[dest]+1),i,3);
			}
		}
		tables[src].changeSelection(maxRowSrc, 1, false, true);
	}

    /**
     * Range is the number of board channels minus one. The target rows must avoid CAS timeslot 16
     * and timeslot 0 and must end by 31. No board channel in the range may already be mapped in
     * either of the two streams on display.
     */
    public boolean checkIFOverlaping(int dest, AnyBoard curIfBoard, int range) {
		int minRowDest = selectedMinRow[dest];
		if(cas[curStrm[dest]] && minRowDest <= 16 && minRowDest + range >= 16) {
	    	JOptionPane.showMessageDialog(null,"Timeslot 16 in Stream " + (curStrm[dest]+1) + " is reserved");
	    	return false;
		}
		if(minRowDest == 0) {
	    	JOptionPane.showMessageDialog(null,"Timeslot 0 in Stream " + (curStrm[dest]+1) + " is reserved");
	    	return false;
		}
		if(minRowDest + range > 31) {
	    	JOptionPane.showMessageDialog(null,"Operation exceeds timeslot 31 in Stream " + (curStrm[dest]+1));
	    	return false;
		}
	    // Example: a start row of 5 with range 3 checks board channels 0..3 against every timeslot
	    // of both displayed streams.
	    for(int i = 0; i <= range; i++) {
	    	int brdCh = curIfBoard.getIfBoardChannel(i);
	    	for(int j = 0; j < 32; j++) {
	    		if(slots[curStrm[0]][j] == curIfBoard.slotNum && chans[curStrm[0]][j] == brdCh) {
			    	JOptionPane.showMessageDialog(null,"Time Slot " + j + " in Stream " + (curStrm[0]+1) + " is already assigned");
			    	return false;
	    		}
	    		if(slots[curStrm[1]][j] == curIfBoard.slotNum && chans[curStrm[1]][j] == brdCh) {
			    	JOptionPane.showMessageDialog(null,"Time Slot " + j + " in Stream " + (curStrm[1]+1) + " is already assigned");
			    	return false;
	    		}
	    	}
	    }
	    return true;
    }
    	
	/**
	 * Binds the channels selected on the shown Board4M to consecutive rows starting at the table's
	 * first selected row, updating slots and chans and telling the board its stream (1-based) and
	 * timeslot.
	 */
	public void autoFillIF(int dest) {
	    if(Rack.visibleSlot != 0 && Rack.visibleSlot == Rack.slotWhereMadeSelection) {
	        AnyBoard curIfBoard = Rack.sButton[Rack.slotWhereMadeSelection-1].anyBoard;
	        if(curIfBoard == null) return;
	        // Only Board4M exposes a selected range; a negative range means no channels are
	        // selected.
	        if(!(curIfBoard instanceof Board4M)) return;
	        int range = ((Board4M)curIfBoard).getSelectedRange();
	        if(range < 0) return;
	        if(checkIFOverlaping(dest, curIfBoard, range)) {
	    		int minRowDest = selectedMinRow[dest];
	            for(int i = 0; i <= range; i++) {
	                int brdCh = curIfBoard.getIfBoardChannel(i);
					slots[curStrm[dest]][minRowDest + i] = curIfBoard.slotNum;
					chans[curStrm[dest]][minRowDest + i] = brdCh;
	        		((Board4M)curIfBoard).setFromCross(brdCh, curStrm[dest]+1, minRowDest + i);
	            }
	            tables[dest].changeSelection(minRowDest + range, 1, false, true);
	        }
	    }
	}
    
    

	/**
	 * Disconnects each selected row. A bidirectional row also has its partner cleared: through the
	 * other table if that stream is shown there, so its listener updates the arrays, and otherwise
	 * directly in strm and tsSrc.
	 */
	public void clearTimeslots(int src) {
		int dest = src ^ 1;
		int minRowSrc = selectedMinRow[src];
		int maxRowSrc = selectedMaxRow[src];

		for(int i = minRowSrc; i <= maxRowSrc; i++) {
       		if (tables[src].getValueAt(i,2).toString() == "true") {
	    		int stream = tables[src].getValueAt(i,3).hashCode();
				if (stream != 0) {
					int timeslot = tables[src].getValueAt(i,4).hashCode();
					if(curStrm[dest] == stream-1) {
						tables[dest].setValueAt(new Integer(0),timeslot,3);
						tables[dest].setValueAt(new Integer(0),timeslot,4);
		        		tables[dest].changeSelection(timeslot, 3, false, true);
					} else {  
						strm[stream-1][timeslot] = 0;
						tsSrc[stream-1][timeslot] = 0;
						notNeedSending = false;
					}
				}
       		}
       		tables[src].setValueAt(new Integer(0),i,3);
       		tables[src].setValueAt(new Integer(0),i,4);
       		tables[src].changeSelection(i, 3, false, true);
		}

	}
	
	/**
	 * Recomputes bidir for every timeslot. An unconnected timeslot counts as bidirectional. A
	 * connected one is bidirectional only if its source timeslot points back to it: for example
	 * stream 1 ts 3 with source (2, 7) needs strm[1][7] == 1 and tsSrc[1][7] == 3.
	 */
	public void bidirCfg() {
	    for(int i = 0; i < Mux.maxStreams; i++) {
			for(int j = 0; j < 32; j++) {
	        	if(strm[i][j] == 0) bidir[i][j] = true;
				else {
					if (i+1 == strm[strm[i][j]-1][tsSrc[i][j]] && j == tsSrc[strm[i][j]-1][tsSrc[i][j]]) 
						bidir[i][j] = true;
					else 
						bidir[i][j] = false; 
				}
			}
	    }
	    setTableValues(0,curStrm[0]);
	    setTableValues(1,curStrm[1]);
	}

    
	/**
	 * Reads each timeslot's packed value from Conversions: bits 8-15 hold the source stream, bits
	 * 0-7 the source timeslot and bits 16-23 the test code. Example: 0x030205 gives stream 2,
	 * timeslot 5 and test 3 (Tx PRBS).
	 */
	public void loadCfg() {
		for(int i = 0; i < Mux.maxStreams; i++) {
		    for(int j = 0; j < 32; j++) {
	        	int c = cnv.getCfgSrc((short)(i + 1),(short) j);
				// The freshly loaded state counts as already sent, so a following measure does not
				// resend it.
				strm[i][j] = (c >> 8) & 0xff;
			    tsSrc[i][j] =  c & 0xff;
				tests[i][j] =  (byte) ((c >> 16) & 0xff);
				if(tests[i][j] == 3 | tests[i][j] == 5) testStrm[0] = i;
				if(tests[i][j] == 4 | tests[i][j] == 5) testStrm[1] = i;
			}
		}
		bidirCfg();
		updateIFDescriptions();
		notNeedSending = true;
		sended = true;
	}

	/**
	 * Counts timeslots carrying an Rx PRBS test (code 4 or 5) and leaves testStrm[1] on the last
	 * stream that has one.
	 */
	public int getN64() {
		int s = 0;
		for(int i = 0; i < Mux.maxStreams; i++)
	    	for(int j = 0; j < 32; j++) {
		    	if(tests[i][j] == 4 | tests[i][j] == 5) {
		    		testStrm[1] = i;
		    		s++;
		    	}
	    	}
		return s;
	}
	/**
	 * Switching happens only when the stream differs, so the current selection survives a repeated
	 * request for the same stream.
	 */
	public void displayStream(int table, int strm) {
		if(curStrm[table] != strm) {
			curStrm[table] = strm;
			jComboBox[table].setSelectedIndex(strm);
			setTableValues(table, curStrm[table]);
			clearSel(table);
		}
	}
	
	public void clearSel(int i) {
		tables[i].clearSelection();
	}

	/**
	 * Column 0 label for each row, in priority order: CAS on timeslot 16, FAS/NFAS on timeslot 0,
	 * the test name, the board's channel description, or empty.
	 */
	void updateIFDes(int tbl) { 
		String st = "";
		for(int i = 0; i < 32; i++) {
			if (i == 16 && cas[curStrm[tbl]]) st = "CAS";
			else if (i == 0 && frame[curStrm[tbl]]) st = "FAS/NFAS";
			else {
				if(tests[curStrm[tbl]][i] != 0) {
					switch (tests[curStrm[tbl]][i]) {
						case 1: st = "Loop"; break;
						case 2: st = "Tx Tone"; break;
						case 3: st = "Tx PRBS"; break;
						case 4: st = "Rx PRBS"; break;
						case 5: st = "Tx&Rx PRBS"; break;
					}
				} else if(slots[curStrm[tbl]][i] == 0) st = "";
				else st = Rack.sButton[slots[curStrm[tbl]][i]-1].anyBoard.getIFDescription(chans[curStrm[tbl]][i]);
			}
			tables[tbl].setValueAt(st,i,0);
		}
	}


	public void updateIFDescriptions() {
		updateIFDes(0);
		updateIFDes(1);
	}
	
	/**
	 * Sends every timeslot of every stream, with source 0/0 when unconnected, then recomputes
	 * bidir. sended is left as it is here.
	 */
	public void applyButton_actionPerformed() {
		for(int i = 0; i < Mux.maxStreams; i++) {
			for(int j = 0; j < 32; j++) {
				if(strm[i][j] != 0){
		    		cnv.makeCrossconnect((short) (i+1), (short) j, (short) strm[i][j], (short) tsSrc[i][j],tests[i][j]);
		    	} else {
		    		cnv.makeCrossconnect((short) (i+1), (short) j, (short) 0, (short) 0,tests[i][j]);
		    	}
			}
		}
		bidirCfg();
		notNeedSending = true;
	}

	/**
	 * Clears all tests and both PRBS stream markers, then sends the configuration and starts a
	 * download with the progress bar.
	 */
	public void removeTests_actionPerformed(ActionEvent e) {
		for(int i = 0; i < Mux.maxStreams; i++)
			for(int j = 0;j < 32; j++) tests[i][j] = 0;
		testStrm[0] = 255;
		testStrm[1] = 255;
		updateIFDescriptions();
		notNeedSending = false;
		applyButton_actionPerformed();
		ProgressBar.go(new Download(0,16,128) , null);
	}
	/**
	 * True when any timeslot has an Rx PRBS test (code 4 or 5), which is the condition for running
	 * the alarm measurement.
	 */
	boolean checkForMeasure() {
		for(int j = 0; j < Mux.maxStreams; j++)
			for(int i = 0;i < 32; i++)
	    		if(tests[j][i] == 4 || tests[j][i] == 5) return true;
		return false;
	}
	/**
	 * If the shown configuration is unchanged and was sent, only the measurement runs, and only
	 * when an Rx PRBS test exists. Otherwise the configuration is sent and downloaded, with
	 * MeasPRBS_Adapter passed to ProgressBar.go.
	 */
	public void meas_actionPerformed() {
		ActionListener postAction = new ReceiveAlarms_jButton1_actionAdapter(Mux.receiveAlarms); 
		if(notNeedSending && sended) {
			if(checkForMeasure()) postAction.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"OK"));
		} else {
		    sended = false;
			applyButton_actionPerformed();
			ProgressBar.go(new Download(0,16,128), new MeasPRBS_Adapter());
		}
	}
}
