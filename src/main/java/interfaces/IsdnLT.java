/*
 * Models a three-port ISDN line-termination board as a Swing panel. A twelve-column table holds
 * the B1, B2 and D rows of each port, with a description, a cross-connect stream and a time slot
 * per row. The nine channels are addressed everywhere as i, found at row i%3 in column group i/3.
 * applyFunction packs the table, the chosen stream pair and the port-on boxes into Mux.cfgMem, and
 * reloadFunction rebuilds the table from those bytes and then calls connectIF to push every
 * connection into Mux.crossTable. The remaining methods keep the table, the shared cross table and
 * the description store in step, and fill the alarm table from Mux.alarmMem.
 */
package interfaces;

import common.AlarmRender;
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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class IsdnLT extends Digital4MBoard 
{
	public static final String boardName = "ISDN-LT";

	public static final int boardId = 0xA6;

	static String portText = null;
    int selectedPort=0;	
	/**
	 * Port-on state per port, as last loaded or connected; reloadFunction copies it back into the
	 * check boxes.
	 */
	boolean portOnCfg [] = {true,true,true};
	
    /**
     * Holds one column per port, each with a name field and an on/off box, placed above the table
     * beside the stream selector.
     */
    JPanel       chanBankPane = new JPanel();    
	JPanel    [] chanBankPanes = new JPanel[3];    
    JTextField[] portName = new JTextField[3];
	JCheckBox [] portOn = new JCheckBox[3];	
	

	  public IsdnLT() 
	  {
	    streamsToAttachBoard();
	    
	    chanBankPane.setLayout(new BoxLayout(chanBankPane, BoxLayout.LINE_AXIS)); 
	    chanBankPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));    
	    
	    selectedStrm= 0;
	    // The combo box must already be filled by streamsToAttachBoard before the listener is
	    // attached.
	    selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());
	    
	    for(int p=0; p<3; p++)
	    {
			chanBankPanes[p] = new JPanel();		   		
			chanBankPanes[p].setLayout(new BoxLayout(chanBankPanes[p], BoxLayout.Y_AXIS)); 
		
			portName[p] = new JTextField(8);
			chanBankPanes[p].add(portName[p]);
			chanBankPanes[p].add(Box.createVerticalStrut(0));		
	
			portOn[p] = new JCheckBox("Port On");
			chanBankPanes[p].add(portOn[p]);
			chanBankPanes[p].add(Box.createVerticalStrut(0));
			
			chanBankPane.add(chanBankPanes[p], BorderLayout.CENTER);
			chanBankPane.add(new JSeparator(SwingConstants.VERTICAL));	      					
	    }
	    				
	    northButtonPane.setLayout(new BorderLayout());
	    northButtonPane.add(selectStreams,BorderLayout.NORTH);
	    northButtonPane.add(chanBankPane,BorderLayout.CENTER);

	    table.setModel(new IsdnLTModel(this));
	    // On screens shorter than 1024 pixels, rows, button margins and borders are made tighter.
	    if(Mux.screenSize.height<1024)
	    {
		    table.setRowHeight(Mux.fontHeight+2);
		    sendButton.setMargin(new Insets(0,10,0,10));
		    alarmButton.setMargin(new Insets(0,10,0,10));
		    southButtonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
	    }
	    
		table.setBoardType(boardId);
	    tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
	    tableContainer.add(table, BorderLayout.CENTER);
	    			
		// The same four column offsets repeat every four columns, once per port.
		for(int p=0; p<3; p++)
		{
		    table.getColumnModel().getColumn(colChan+p*4).setPreferredWidth(25);
		    table.getColumnModel().getColumn(colDescription+p*4).setPreferredWidth(100);
		    table.getColumnModel().getColumn(colStrm+p*4).setPreferredWidth(30);
		    table.getColumnModel().getColumn(colTS+p*4).setPreferredWidth(25);
		    			    
		    // Each renderer is given the Strm column of its own port group, so all cells of a row
		    // can be styled from that row's stream.
		    table.getColumnModel().getColumn(colDescription+p*4).setCellRenderer(new BoardRender(table, colStrm+p*4, false, false));
		    table.getColumnModel().getColumn(colStrm+p*4).setCellRenderer(new BoardRender(table, colStrm+p*4, true, false));
		    table.getColumnModel().getColumn(colTS+p*4).setCellRenderer(new BoardRender(table, colStrm+p*4, true, false));
		}	    
	    
	    setMouseListener();  
	    
	    setSelection();
	    
		table.getModel().addTableModelListener(new TableModelListener() 
		{ 
		   public void tableChanged(TableModelEvent e) 
		   {
			// Any edit to a Strm cell rescans all nine Strm cells and disables the stream-pair
			// selector while any channel is connected, so the pair cannot change under live
			// connections.
			if ( e.getType() == TableModelEvent.UPDATE ) 
			{ 
			    int column = e.getColumn(); 
			    int row = e.getFirstRow();
			    if ((column%4) == colStrm) 			    
			    {
			        boolean f=false;
					for(int i=0; i<9; ++i)
					{
						f|=table.getValueAt(i%3,colStrm+(i/3)*4).hashCode()!=0;
					}
			        selectStreams.setEnabled(!f);			    				    			    				    
			    }					    
			}
		   }
	    });	    
	    	    
	    setLayout(new BorderLayout());
	    add(northButtonPane,      BorderLayout.NORTH);    
	    add(tableContainer,       BorderLayout.CENTER);    
	    add(southButtonPane,      BorderLayout.SOUTH);  
	    
	    // Stored description indexes from 128 upward hold port names; channel descriptions are
	    // restored by the table model instead.
	    if(Mux.descriptions.boardId[slotNum-1]== boardId)
	    {
	    	for(int p=0; p<Mux.descriptions.list[slotNum-1].size(); p++)
	    	{
		    	int i = Mux.descriptions.getIndex(slotNum-1,p);
		    	if(i>127&i<132)
		    		portName[i-128].setText(Mux.descriptions.getName(slotNum-1,p));	    		    	
	    	}
	    }	    		    		    
	  }	
	  
	// ---------------------------------------------	  
	  
	  public void    streamsToAttachBoard()
	  {
		// Adds one entry per stream pair, so a combo index maps to streams 2i+1 and 2i+2.
		for(int i=minDoubleStream; i<=maxDoubleStream; ++i)
	    {
    	    selectStreams.addItem("Streams "+(2*i+1)+"-"+(2*i+2));
	    }	  
	  }
	  
	  /**
	   * The port argument only refreshes that port's portOnCfg entry; the cross-table entries for
	   * all nine channels are rewritten on every call.
	   */
	  public void    connectIF(int port)
	  {
		portOnCfg[port] = portOn[port].isSelected();
		
		// connection map
		for(int i=0; i<9; ++i)
		{
			// Integer.hashCode returns the int itself, so this reads the numeric cell value. A
			// stream of 0 means not connected; stored streams are 1-based.
			int stream = table.getValueAt(i%3,colStrm+(i/3)*4).hashCode(),
				ts = table.getValueAt(i%3,colTS+(i/3)*4).hashCode();
			if(stream!=0)
			{
				Mux.crossTable.slots[stream-1][ts] = slotNum;
				Mux.crossTable.chans[stream-1][ts] = i;
			}			
		}					
	  }

	  public String  toString()
	  {
			return boardName;
	  }

	  public String getFrameName() 
	  {
			// A zero version byte gives the plain title; otherwise the number is shown, e.g. 3
			// gives "3 Ports ISDN-LT (ver. 3) in ".
			String st = Mux.cfgMem[2081+(slotNum-1)*128]==0 ? "3 Ports ISDN-LT in" : "3 Ports ISDN-LT (ver. "+Integer.toString(Mux.cfgMem[2081+(slotNum-1)*128])+") in ";
			return st;
	  }
	  
	  public String getBoardName()
	  {
			return boardName;	  
	  }

	  /**
	   * Builds a label from slot, port and channel. For example, slot 3 and channel 4 with empty
	   * names give "LT-S3-P2-B2", while a D row gives "LT-S3-D" with no port part.
	   */
	  public String getIFDescription(int ch)
	  {
			String st = "LT-S"+Integer.toString(slotNum);
																												
			if(ch%3<2)
			{
				if(portName[ch/3].getText().length() >0)
					st+="-"+portName[ch/3].getText();
				else 			  
					st+="-P"+Integer.toString(ch/3+1);
			}				

			String str=table.getValueAt(ch%3,colDescription+(ch/3)*4).toString();
			if(str.length()>0 &ch%3<2)
				st+="-"+str;
			else if(ch%3<2)			  
				st = st.concat("-B"+Integer.toString(ch%3+1));
			else			  
				st+="-D";
			    
			return st;
	  }

	  public void setFromCross(int i,int stream,int ts) 
	  {       
		// Stores the stream and time slot for channel i at row i%3 of port group i/3.
		table.setValueAt(new Integer(stream),i%3,colStrm+(i/3)*4);
		table.setValueAt(new Integer(ts),i%3,colTS+(i/3)*4);
	  }
	  
       public void changeSelection(int i)
       {
    	   table.changeSelection(i%3,colChan+(i/3)*4,false,false);
       }
	   
	   /**
	    * Cell streams are 1-based, so one is subtracted to index the cross-table arrays before
	    * they and the cells are zeroed.
	    */
	   public void clearConnections()
	   {
			for(int i=0; i<9; ++i)
			{
				int 
				stream = table.getValueAt(i%3,colStrm+(i/3)*4).hashCode()-1,
				ts     = table.getValueAt(i%3,colTS+(i/3)*4).hashCode();
				if(stream>0)
				{
					Mux.crossTable.slots[stream][ts]=0;
					Mux.crossTable.chans[stream][ts]=0;
					table.setValueAt(new Integer(0),i%3,colStrm+(i/3)*4);
					table.setValueAt(new Integer(0),i%3,colTS+(i/3)*4);
				}
			}
			// Refreshes the cross table's interface descriptions after the entries are removed.
			Mux.crossTable.updateIFDescriptions();		    
	   }
	 
	   public int getSelectedRange()
	   {
		   if(selectedCol% 4 != colChan) return -1;
		   // Outside the first port group the D row cannot be selected, so the row range is
		   // clipped to B1–B2. This also changes selectedMaxRow itself; e.g. rows 0–2 in the
		   // second group return 1.
		   if(selectedCol> colChan & selectedMaxRow>1) selectedMaxRow = 1;
		   return selectedMaxRow-selectedMinRow;
	   }
	   
	   public int getIfBoardChannel(int i)
	   {
		   // Converts the i-th selected row into a channel index: a selection starting at row 0 of
		   // the third group with i=1 gives 1+0+2*3 = 7.
		   return i+selectedMinRow+(selectedCol/4*3);
	   }

	   public void showConnection()
	   {
		   if(table.isFocusOwner())
		   {
			   Rack.slotWhereMadeSelection= slotNum;					
				Mux.crossTable.clearSel(0);
				Mux.crossTable.clearSel(1);		   
				if(selectedCol% 4 == colChan)// Chan column
				{
					int stream = table.getValueAt(selectedMinRow,colStrm+(selectedCol/4)*4).hashCode(),
					    ts     = table.getValueAt(selectedMinRow,colTS+(selectedCol/4)*4).hashCode();
					if(stream!=0)
					{
						// % binds tighter than ^, so odd streams select side 0 and even streams
						// side 1; stream 5, for example, is displayed on side 0.
						int t = stream%2^1;
						Mux.crossTable.displayStream(t,stream-1);
						Mux.crossTable.showConnectionFromIF(t,ts);
					}
				}
			}		
	   }

    public void    applyFunction() 
    {
	  clearMuxCfg();
	  
	  // Fills the slot's configuration block after clearMuxCfg, starting with the board id and
	  // required version.
	  Mux.cfgMem[cfgBase]    =(byte)boardId;
	  Mux.cfgMem[cfgBase+1]  =(byte)getRequiredVersion();	
		  
	  Mux.cfgMem[cfgBase+34]=7;// PLAN
	  
	  Mux.cfgMem[cfgBase+48]=(byte)selectStreams.getSelectedIndex();
      
	  // Ports 0, 1 and 2 use bytes 59, 57 and 55, where 0 means on and 1 means off.
	  Mux.cfgMem[cfgBase+59]=(byte)(portOn[0].isSelected() ? 0 : 1);
	  Mux.cfgMem[cfgBase+57]=(byte)(portOn[1].isSelected() ? 0 : 1);
	  Mux.cfgMem[cfgBase+55]=(byte)(portOn[2].isSelected() ? 0 : 1);
	  
	  // The 64 bytes from offset 64 form a time-slot map: 32 entries for the odd stream of the
	  // pair, then 32 for the even one.
	  for(int ts=0; ts<64; ++ts)
		Mux.cfgMem[cfgBase+64+ts]=0x00;
	  
	  for(int i=0; i<9; ++i)
	  {
	    // index picks the map half from the stream's parity: stream 5, TS 3 gives 3, and stream 6,
	    // TS 3 gives 35.
	    int stm = table.getValueAt(i%3,colStrm+(i/3)*4).hashCode(),
	        ts  = table.getValueAt(i%3,colTS  +(i/3)*4).hashCode(),
	        index = ts % 32 +(32 * ((stm^1) & 1));  

	    if(ts!=0 & i%3!=2)// not D
	    {             
		  // B channels are coded 1–6 as port*2+B: channels 0,1 give 1,2; channels 3,4 give 3,4;
		  // channels 6,7 give 5,6.
		  if(i<2)// B1-B2-D
		    Mux.cfgMem[cfgBase+64+index] = (byte)(i+1);
		  else if(i<5)
			Mux.cfgMem[cfgBase+64+index] = (byte)i;
		  else
			Mux.cfgMem[cfgBase+64+index] = (byte)(i-1);		  		  
	    }
	    else if(ts!=0 & i==2)// TSs mapped to D
	    {
		  // 0x1F marks a time slot carrying the D channel; only channel 2, the first port's D row,
		  // is written.
		  Mux.cfgMem[cfgBase+64+index] = (byte)0x1F;
	    }
	  }  
    }
    
	 public void reloadFunction()
	 {
	    // Reverses applyFunction, so the stream selector is restored first because rebuilt stream
	    // numbers depend on it.
	    int crossstrm = Mux.B2I(Mux.cfgMem[cfgBase+48]);
        selectedStrm = crossstrm;
        selectStreams.setSelectedIndex(crossstrm);
        
	    portOnCfg[0] = (Mux.cfgMem[cfgBase+59] & 1) == 0;
	    portOnCfg[1] = (Mux.cfgMem[cfgBase+57] & 1) == 0;
	    portOnCfg[2] = (Mux.cfgMem[cfgBase+55] & 1) == 0;
	
	    for(int ts=0; ts<64; ts++)
	    {
		  if(Mux.cfgMem[cfgBase+64+ts]!=0)
		  {
		    if(Mux.cfgMem[cfgBase+64+ts]==0x1F)
		    {
              // D entries always go to row 2 of the first port group, with stream crossstrm*2+5
              // for the first 32 entries or one more for the rest.
              table.setValueAt(new Integer((ts >> 5) + crossstrm*2+5),2,colStrm);
              table.setValueAt(new Integer(ts & 0x1F), 2, colTS);
		    }
		    else
		    {
              // Undoes the 1–6 coding: codes 1,2 become channels 0,1 and codes 5,6 become 6,7. For
              // example, code 3 at map entry 35 with crossstrm 0 gives port 1, row 0, stream 6, TS
              // 3.
              int port = (Mux.cfgMem[cfgBase+64+ts]-1)/2;
              int chan = Mux.cfgMem[cfgBase+64+ts];
              if(chan<3) chan--;
              if(chan>4) chan++;       
	          
              table.setValueAt(new Integer((ts >> 5) + crossstrm*2+5),chan%3,colStrm+port*4);
              table.setValueAt(new Integer(ts & 0x1F), chan%3, colTS+port*4);
		    }
		  }
	    }
	    
	    for(int i=0; i<3; ++i)
	      portOn[i].setSelected(portOnCfg[i]);

	    // Runs after the table and boxes are set so the cross table matches the reloaded
	    // connections.
	    connectIF(0);// update cross table
	 }
	 
	  public void    alarmInit()
	  {
        // Sets three port columns of alarm flags plus a wide description column before the base
        // setup runs.
        alarmTable.setModel(new Alarm2xe1Model(this));

		for(int i=0; i<3; i++)
		{
      		alarmTable.getColumnModel().getColumn(i).setPreferredWidth( 35);
      		alarmTable.getColumnModel().getColumn(i).setCellRenderer(new AlarmRender(alarmTable));        	
		}	    
		alarmTable.getColumnModel().getColumn(3).setPreferredWidth(185);
		
		super.alarmInit();		
	  }
          
	  public void    processAlarms() 
	  {
		super.processAlarms();
		for(int p=0; p<3; p++)
		{
		  for(int i=0; i<3; i++)
			alarmTable.setValueAt("",i,p);
		}
		
		// Each slot owns 0x40 bytes of alarm memory; per-port counters start at 0x10 steps inside
		// it.
		int slotBase = (slotNum-1)*0x40;
		for(int port=0; port<3; port++)
		{
		  int b = slotBase+port*0x10;
		  
		  if(portOn[port].isSelected())
		  {
			// A status byte other than 0x0C flags loss of U-bus sync for an enabled port; disabled
			// ports show "Off" instead.
			if(Mux.alarmMem[slotBase+port]!=0x0C)
			  alarmTable.setValueAt("!",0,port);
		  }
		  else
		    alarmTable.setValueAt("Off",0,port);
		    
		  // The same status bit is read for all three ports, so the "ok" row is identical across
		  // them.
		  if((Mux.alarmMem[slotBase+4] & 0x08) != 0)
		    alarmTable.setValueAt("ok",1,port);
		    
		  alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+14])),2,port);// SES
		}  
	  }          
	  
	  public void addDescriptions()
	  {
	  		// Non-empty trimmed texts are saved under channel indexes 0–8 and port names under 128
	  		// plus the port number.
	  		Mux.descriptions.boardId[slotNum-1]= boardId;
			for(int i=0; i<9; ++i)
			{
				String st = table.getValueAt(i%3,colDescription+(i/3)*4).toString().trim();
				if(st.length() >0) Mux.descriptions.add(slotNum-1,i,st);				
			}
			for(int port=0; port<3; ++port)
			{
				String st = portName[port].getText().trim();
				if(st.length() >0) Mux.descriptions.add(slotNum-1,port+128,st);
			}	  		  
	  }	  
	  
	  public void clearSelected()
	  {
			// Works like clearConnections but only on the selected rows of the selected port
			// group.
			for(int i=selectedMinRow; i<=selectedMaxRow; ++i)
			{
				int 
				stream = table.getValueAt(i,colStrm+(selectedCol/4)*4).hashCode()-1,
				ts     = table.getValueAt(i,colTS+(selectedCol/4)*4).hashCode();
				if(stream>0)
				{
					Mux.crossTable.slots[stream][ts]=0;
					Mux.crossTable.chans[stream][ts]=0;
					table.setValueAt(new Integer(0),i,colStrm+(selectedCol/4)*4);
					table.setValueAt(new Integer(0),i,colTS+(selectedCol/4)*4);
				}
			}
			Mux.crossTable.updateIFDescriptions();		    
	  }
		  
		public void maybeShowPopup(MouseEvent e) 
		{
		    if (e.isPopupTrigger()) 
		    {
		    	// Channel columns get the connect menu; other columns get the fill menu.
		    	if(selectedCol% 4 == colChan)
	    			popupConnect.show(e.getComponent(),e.getX(), e.getY());
	    		else
	    			popupFill.show(e.getComponent(),e.getX(), e.getY());
		    }
		}

	  public void    fillSelected()
	  {		
		  // Copies the topmost selected value down the selected rows; channel columns are left
		  // alone.
		  if(selectedCol% 4 != colChan) 
		  {
		    Object o = table.getValueAt(selectedMinRow,selectedCol);
		    for(int i=selectedMinRow; i<=selectedMaxRow; ++i)		      
		      table.setValueAt(o,i,selectedCol);		  
		  }
	  }
	  
	  public int getBoardId()
	  {
		  return boardId;
	  }    
	  
	  public SyncChoice[] getSync()
	  {
		  // No sync choices are built for this board; the result is null rather than an empty
		  // array.
		  return null;
	  }

	  public void setCasInCross() 
	  {       
	  }    

	  // =============================================================
	  class El4xe1_selectStreams_actionAdapter implements ActionListener 
	  { 
	    public void actionPerformed(ActionEvent e) 
	    {
	      // Records the chosen stream pair before the cross table is redrawn for it.
	      IsdnLT.this.selectedStrm = IsdnLT.this.selectStreams.getSelectedIndex();
	      displayStrmsInCrossTable();
	    } 
	  }

	  // =============================================================
	  static class IsdnLTModel extends InterfaceTableModel 
	  { 
	    IsdnLT parent; 

        /**
         * Each port group starts with B1 and B2 labels and zero stream and time slot; only the
         * first group's D row is labelled, since the D mapping is shared.
         */
        IsdnLTModel(IsdnLT who) 
        {
	      parent=who;
          columnNames = new String[] {"Ch","Description","Strm","TS","Ch","Description","Strm","TS",
          		"Ch","Description","Strm","TS"};
          data = new Object[3][12];
          for(int i = 0; i < 3; ++i) 
          {
            data[0][0+i*4]= "B1";
            data[1][0+i*4]= "B2";
            data[2][0+i*4]= ""  ;
            data[0][1+i*4] = ""; 
            data[1][1+i*4] = ""; 
            data[2][1+i*4] = ""; 
            data[0][2+i*4]= new Integer(0);
            data[1][2+i*4]= new Integer(0);
            data[2][2+i*4]= new Integer(0);
            data[0][3+i*4]= new Integer(0);
            data[1][3+i*4]= new Integer(0);
            data[2][3+i*4]= new Integer(0);            
          }
          data[2][0]= "D";
          data[2][1]= "For all 3 chans";
          // Saved descriptions with indexes below 64 are put back into the Description cell of row
          // i%3 in group i/3.
          if(Mux.descriptions.boardId[parent.slotNum-1]== boardId)
          {
        	for(int p=0; p<Mux.descriptions.list[parent.slotNum-1].size(); p++)
        	{
    	    	int i = Mux.descriptions.getIndex(parent.slotNum-1,p);
    	    	if(i<64)
    	    		data[i%3][(i/3)*4+1] = Mux.descriptions.getName(parent.slotNum-1,p);	    		    	
        	}
	      }	    
        }
        
        public boolean isCellEditable(int row, int col) 
        {// Note that the data/cell address is constant,
         // no matter where the cell appears onscreen.
          if ( col%4 != parent.colDescription | row>1 ) { return false; } else { return true; }
        }
        
	  }
	  
	  // =============================================================

	   static class Alarm2xe1Model extends InterfaceTableModel 
	   { 		
          /**
           * Rows are the three alarm kinds, columns P1–P3 hold per-port flags filled by
           * processAlarms, and the last column names each alarm.
           */
          Alarm2xe1Model(IsdnLT who) 
          {
            data = new Object[3][4];
            columnNames = new String[] {"P1","P2","P3","Description"};
            for(int i = 0; i < 3; ++i) 
            {
		      data[i][0] = "";
		      data[i][1] = "";
		      data[i][2] = ""; 
            }

	      	data[0][3] = "Loss U-bus Sync";            
	      	data[1][3] = "NT-LT D channel";            
	      	data[2][3] = "SES";            
          }
          
	   }

	  
	  // =============================================================  
	} // Class
