/*
 * Models a three-port ISDN NT board for a multiplexer configuration tool as a Swing panel. It has
 * a stream-pair selector, per-port name and on/off controls, and a 3-row by 12-column table in
 * which each port owns four columns (channel, description, stream, time slot). Rows 0-1 hold the B
 * channels and row 2 the D channel, and interface channel numbers 0-8 map to row ch % 3 and port
 * ch / 3 throughout. applyFunction encodes the table and controls into the shared Mux.cfgMem block
 * at cfgBase; reloadFunction decodes that block back into the table and then calls connectIF to
 * register the connections in Mux.crossTable. Descriptions and port names round-trip through
 * Mux.descriptions, and processAlarms fills the alarm table from Mux.alarmMem.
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
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class IsdnNT extends Digital4MBoard
{
   final public static String boardName = "ISDN-NT";
   /**
    * Written as the first configuration byte by applyFunction and into Mux.descriptions, where the
    * constructors compare against it before restoring saved text.
    */
   final public static int boardId = 0xB6;
   static String portText = null;   
   int selectedPort = 0;
   /**
    * Port on/off flags, one per port; connectIF copies one checkbox into it and reloadFunction
    * rebuilds all three from configuration memory.
    */
   boolean portOnCfg[] = { true, true, true };
   JPanel chanBankPane = new JPanel();
   /**
    * Each of these arrays holds one element per port, indexed 0-2.
    */
   JPanel chanBankPanes[] = new JPanel[3];
   JTextField portName[] = new JTextField[3];
   JCheckBox portOn[] = new JCheckBox[3];

   public IsdnNT()
   {
      // The selector is filled before its listener is attached, so adding the first item (which
      // selects it) does not trigger a cross table redraw during construction.
      this.streamsToAttachBoard();

      chanBankPane.setLayout(new BoxLayout(chanBankPane, BoxLayout.LINE_AXIS));
      chanBankPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      
      selectedStrm = 0;

      selectStreams.addActionListener(new El4xe1_selectStreams_actionAdapter());

      // Builds one vertical pane per port holding its name field and "Port On" checkbox, separated
      // by vertical bars.
      for (int i1 = 0; i1 < 3; i1++)
      {
         chanBankPanes[i1] = new JPanel();
         chanBankPanes[i1].setLayout(new BoxLayout(chanBankPanes[i1], BoxLayout.Y_AXIS));
         portName[i1] = new JTextField(8);
         chanBankPanes[i1].add(portName[i1]);
         chanBankPanes[i1].add(Box.createVerticalStrut(0));
         portOn[i1] = new JCheckBox("Port On");
         chanBankPanes[i1].add(portOn[i1]);
         chanBankPanes[i1].add(Box.createVerticalStrut(0));
         chanBankPane.add(chanBankPanes[i1], BorderLayout.CENTER);

         // Separator bar after each port pane
         chanBankPane.add(new JSeparator(JSeparator.VERTICAL));
      }

      northButtonPane.setLayout(new BorderLayout());
      northButtonPane.add(selectStreams, BorderLayout.NORTH);
      northButtonPane.add(chanBankPane, BorderLayout.CENTER);      
      
      table.setModel(new IsdnNT.IsdnNTModel(this));

      if (Mux.screenSize.height < 1024) // compact buttons for small screens
      {
         table.setRowHeight(Mux.fontHeight + 2);
         sendButton.setMargin(new Insets(0, 10, 0, 10));
         alarmButton.setMargin(new Insets(0, 10, 0, 10));
         southButtonPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      }

      table.setBoardType(IsdnNT.boardId);
      tableContainer.add(table.getTableHeader(), BorderLayout.PAGE_START);
      tableContainer.add(table, BorderLayout.CENTER);

      // Column indexes repeat every four columns, so column colX + p*4 is field X of port p.
      for (int p = 0; p < 3; p++)
      {
    	  table.getColumnModel().getColumn(colChan+p*4).setPreferredWidth(25);
          table.getColumnModel().getColumn(colDescription+p*4).setPreferredWidth(100);
          table.getColumnModel().getColumn(colStrm+p*4).setPreferredWidth(30);
          table.getColumnModel().getColumn(colTS+p*4).setPreferredWidth(25);
          // Renderer        

    	  table.getColumnModel().getColumn(colDescription+p*4).setCellRenderer(new BoardRender(table, colStrm+p*4, false, false));
    	  // Each renderer is given its own port's stream column rather than the first port's.
    	  table.getColumnModel().getColumn(colStrm+p*4).setCellRenderer(new BoardRender(table, colStrm+p*4, true, false));
    	  table.getColumnModel().getColumn(colTS+p*4).setCellRenderer(new BoardRender(table, colStrm+p*4, true, false));
      }
      
      this.setMouseListener();
      this.setSelection();

      table.getModel().addTableModelListener(new TableModelListener()
      {
         public void tableChanged(TableModelEvent e)
         {
            if (e.getType() != TableModelEvent.UPDATE)
               return;/* update only*/
            int col = e.getColumn();
            int row = e.getFirstRow();

            // Column % 4 folds all three ports' stream columns onto colStrm.
            if ((col % 4) == colStrm) // Stream column changed
            {
               boolean f = false;
               // Walks all nine channels: x % 3 is the row and x / 3 the port; an Integer's
               // hashCode is its value, so any nonzero stream counts as connected.
               for (int x=0;x<9;x++)
            	   f |= (table.getValueAt(x % 3, colStrm + ((x/3) * 4)).hashCode() != 0);
                   
               // Streams can only be changed while no channel is connected
               selectStreams.setEnabled(!f);
            }
         }
      });

      // Board
      this.setLayout(new BorderLayout());
      this.add(northButtonPane, BorderLayout.NORTH);
      this.add(tableContainer, BorderLayout.CENTER);
      this.add(southButtonPane, BorderLayout.SOUTH);

      // Port names are restored only if the saved descriptions for this slot belong to this board
      // type.
      if (Mux.descriptions.boardId[slotNum - 1] == IsdnNT.boardId)
	  {
    	  for (int i1 = 0; i1 < Mux.descriptions.list[slotNum - 1].size(); i1++)
	      {
	          int j = Mux.descriptions.getIndex(slotNum - 1, i1);

	          // Port names are stored from index 128
	          if ((j >= 128) & (j < 132))
	          {
	             // Port names are saved by addDescriptions at index 128 plus the port number, so
	             // subtracting 128 gives the port.
	             portName[j - 128].setText(Mux.descriptions.getName(slotNum - 1, i1));
	          }
	      }
      }
   }

   public void streamsToAttachBoard()
   {
      for (int i2 = minDoubleStream; i2 <= maxDoubleStream; i2++)
      {
         // The label shows a stream pair; for example i2 = 0 gives "Streams 1-2".
         selectStreams.addItem("Streams " + (((i2 * 2) + 1) ) + "-" + (((i2 * 2) + 2) ) );
      }
   }


   // Get user settings from user
   public void connectIF(int port)
   {
      // Only the given port's on flag is copied, but the loop below registers every connected
      // channel of all three ports.
      portOnCfg[port] = portOn[port].isSelected();

      for (int y=0;y<9;y++)
      {
          int strm = table.getValueAt(y % 3, colStrm+((y / 3) * 4)).hashCode();
          int chan = table.getValueAt(y % 3, colTS+((y / 3) * 4)).hashCode();
          
          if (strm !=  0)
          {
             // The cross table is indexed by stream number minus one and time slot; it records
             // this slot and the interface channel 0-8.
             Mux.crossTable.slots[strm-1][chan] = slotNum;
             Mux.crossTable.chans[strm-1][chan] = y;
          }
       }   
   }

   public String toString()
   {
      String st = IsdnNT.boardName;

      return st;
   }

   public String getFrameName()
   {
      // A zero version byte gives a title with no version text.
      String st = Mux.cfgMem[2081 + ( (slotNum - 1) * 128)] == 0 ?
                  ("3 Ports ISDN-NT in") : ("3 Ports ISDN-NT (ver. " + Integer.toString(Mux.cfgMem[2081 + ( (slotNum - 1) * 128)]) + ") in");

      return st;
   }

   public String getBoardName()
   {
      String st = IsdnNT.boardName;

      return st;
   }

   /**
    * Builds a channel label; for example slot 3, channel 4 with no port name or description gives
    * "NT-S3-P2-B2", and channel 2 gives "NT-S3-D".
    */
   public String getIFDescription(int ch)
   {
      String st = "NT-S" + Integer.toString(slotNum);

      // The port segment is added only for B channels, so D channel labels carry no port name.
      if ((ch % 3) < 2) // Does not apply for D Channel display Port Name
      {
         if (portName[ch/3].getText().length() > 0)
         {
            st += "-" + portName[ch/3].getText();
         }
         else
         {
            st += "-P" + Integer.toString((ch/3)+1);
         }
      }

      String str = table.getValueAt(ch % 3, colDescription+((ch / 3) * 4)).toString();

      if ((str.length() > 0) & ((ch % 3)<2))
      {
         st += "-" + str;
      }
      else
      {
         if ((ch % 3)<2)
         {
            st = st.concat("-B" + Integer.toString((ch % 3)+1)); // Put BChan number
         }
         else
         {
            st += "-D";
         }
      }

      return st;
   }

   /**
    * ch is an interface channel 0-8, placed at row ch % 3 in port ch / 3's stream and time slot
    * columns.
    */
   public void setFromCross(int ch,
                            int stm,
                            int chan)
   {
      table.setValueAt(new Integer(stm), ch % 3, colStrm+((ch / 3) * 4)); // Stream
      table.setValueAt(new Integer(chan), ch % 3, colTS+((ch / 3) * 4)); // Time slot
   }

   public void changeSelection(int row)
 	{
 		// Maps interface channel row to the table's channel cell, so row 7 selects row 1 in port
 		// 2's channel column.
 		table.changeSelection(row % 3,  colChan+((row / 3) * 4), false, false);
 	}      

   public void clearConnections()
   {
      int strmNo = -1; // Reset default
      int chanNo = -1; // Reset default

      for (int i = 0; i < 9; i++)
      {
         // The stored index is the stream number minus one, matching the cross table's first
         // dimension.
         strmNo = table.getValueAt(i % 3, colStrm + ((i / 3) * 4)).hashCode() - 1;
         chanNo = table.getValueAt(i % 3, colTS + ((i / 3) * 4)).hashCode();

         // A stream number of 0 or 1 gives an index of 0 or less, and such rows are left
         // untouched.
         if (strmNo > 0) // Must be greater than 0
         {
            Mux.crossTable.slots[strmNo][chanNo] = 0;
            Mux.crossTable.chans[strmNo][chanNo] = 0;

            table.setValueAt(new Integer(0), i % 3, colStrm + ((i / 3) * 4)); // Stream
            table.setValueAt(new Integer(0), i % 3, colTS + ((i / 3) * 4)); // Time slot
         }
      }
      Mux.crossTable.updateIFDescriptions();
   }
   
   /**
    * Returns -1 unless a channel column is selected; otherwise the number of selected rows minus
    * one.
    */
   public int getSelectedRange()
   {
      // Ports 2 and 3 have no D channel label in row 2, so their selection is clamped to the two B
      // channel rows.
      if ((selectedCol % 4) != colChan)
         return -1;
      
      // Beyond the first port only the B channel rows can be selected
      if ((selectedCol > colChan) & (selectedMaxRow > 1))
    	  selectedMaxRow = 1;
 
      return selectedMaxRow - selectedMinRow;
   }
   public int getIfBoardChannel(int n)
   {
      // Converts an offset within the selection into an interface channel; for example port 2
      // selected from row 0 with n = 1 gives 1 + 0 + 3 = 4.
      return n + selectedMinRow + ((selectedCol/4) * 3);
   }
   
	public void showConnection()
	{
      // Acts only while the table has focus, so selections in other boards are not overwritten.
      if (table.isFocusOwner())
      {
         Rack.slotWhereMadeSelection = this.slotNum;
         
         Mux.crossTable.clearSel(0);
         Mux.crossTable.clearSel(1);
         
         // Can only do on channel column
         if ((selectedCol % 4) == colChan)
         {
        	 // Only the first selected row is looked up.
        	 int strm = table.getValueAt(selectedMinRow, colStrm+(selectedCol/4)*4).hashCode();

        	 if (strm != 0)
        	 {
        		 int chan = table.getValueAt(selectedMinRow, colTS+(selectedCol/4)*4).hashCode();
        		 // Odd streams go to cross table 0 and even streams to table 1; stream 5 gives 1 ^
        		 // 1 = 0, stream 6 gives 0 ^ 1 = 1.
        		 int tabl = (strm % 2) ^ 1;
        		 
        		 Mux.crossTable.displayStream(tabl, strm-1);
        		 Mux.crossTable.showConnectionFromIF(tabl, chan);
        	 }
         }
      }
   }
   
   /**
    * Rebuilds this slot's configuration block from scratch, starting from a cleared block.
    */
   public void applyFunction()
   {
      clearMuxCfg();

      // Set presence of board
      Mux.cfgMem[cfgBase] = (byte) boardId;

      // Set version number
      Mux.cfgMem[cfgBase + 1] = (byte) getRequiredVersion();

      // Set IR Mask on alarms
      Mux.cfgMem[cfgBase + (34)] = (byte) 0x07;
       
      // Set what streams is attached to card
      Mux.cfgMem[cfgBase + (48)] = (byte) selectStreams.getSelectedIndex();

      // Setup streams clock source
      SyncChoice[] sb = this.getSync();

      for (int so = 0; so < sb.length; so++)
      {
         // Matches each port's sync code from getSync against the code stored at 3944 (low byte)
         // and 3947 (high byte); the loop runs backwards, but each matching port is handled the
         // same way.
         if (sb[sb.length - so - 1].getData() == (Mux.B2I(Mux.cfgMem[3944]) + (256 * Mux.B2I(Mux.cfgMem[3947]))))
         {
            // The high byte of a sync code is slotNum * 16 + port + 1, so its low three bits give
            // the port; for example high byte 35 gives 35 & 7 = 3 and streamA = 2.
            int streamA = (Mux.B2I(Mux.cfgMem[3947]) & 0x07) - 1;
            // Port 1 maps to byte 60, port 2 to 58 and port 3 to 56; the matched port's byte is
            // set to 0x20.
            int streamNoA = 60 - (streamA * 2);
            Mux.cfgMem[cfgBase + streamNoA] = (byte) 0x20;
         }
      }

      // The port-on bytes for ports 1-3 sit at 59, 57 and 55 and hold 0 for on and 1 for off, the
      // encoding reloadFunction reads back.
      Mux.cfgMem[cfgBase + 59] = portOn[0].isSelected() ? (byte) 0 : (byte) 1;
      Mux.cfgMem[cfgBase + 57] = portOn[1].isSelected() ? (byte) 0 : (byte) 1;
      Mux.cfgMem[cfgBase + 55] = portOn[2].isSelected() ? (byte) 0 : (byte) 1;
                        
      // Clear time slot map
      for (int c = 0; c < 64; c++)
    	  Mux.cfgMem[cfgBase + 64 + c] = 0x00;
      
      // The 64-byte map at cfgBase + 64 holds one byte per time slot: the first 32 for the odd
      // stream of the pair and the next 32 for the even one.
      for (int ch = 0; ch < 9; ch++)
  	{
  		int strm = table.getValueAt(ch % 3, colStrm+((ch / 3) * 4)).hashCode();
  		int chan = table.getValueAt(ch % 3, colTS+((ch / 3) * 4)).hashCode();
  		
  		int strmOffset = ((strm ^1) & 1) * 32; // 32 if stream is even, 0 if odd
  		
  		// A time slot of 0 is never written, so channels on slot 0 do not appear in the map.
  		if ((chan !=0) & ((ch % 3) != 2)) // B channels
  		{
  			// Stored codes are 1-2 for port 1, 3-4 for port 2 and 5-6 for port 3; for example
  			// channel 4 on stream 6 slot 10 writes 4 at offset 64 + 10 + 32.
  			if (ch<2)
  				Mux.cfgMem[cfgBase + 64 + (chan % 32) +strmOffset] = (byte)(ch + 1); 
  			else if (ch<5)
  				Mux.cfgMem[cfgBase + 64 + (chan % 32) +strmOffset] = (byte)ch; 
  			else
  				Mux.cfgMem[cfgBase + 64 + (chan % 32) +strmOffset] = (byte)(ch - 1); 
  		}
  		else if ((chan !=0) & (ch == 2)) // Shared D channel
  			Mux.cfgMem[cfgBase + 64 + (chan % 32) +strmOffset] = (byte)0x1f;
  		
  	}
   }

   /**
    * Decodes the block written by applyFunction: the stream-pair index, the time slot map and the
    * port-on bytes.
    */
   public void reloadFunction()
   {
      // Streams attached to board
      int crossstrm = Mux.B2I(Mux.cfgMem[cfgBase + 48]);

      selectedStrm = crossstrm;

      selectStreams.setSelectedIndex(crossstrm);

      for (int c = 0; c < 64; c++)
     {
      	// Each nonzero byte is a channel code 1-6 or 0x1f for the shared D channel.
      	int ch = Mux.cfgMem[cfgBase + 64 + c];
      	if (ch != 0)
      	{
      		if (ch != 0x1f)
      		{
      			// Codes pair up per port: 1-2 give port 0, 3-4 port 1, 5-6 port 2; the adjustments
      			// then turn 1-2 into 0-1 and 5-6 into 6-7 so ch % 3 is the B channel row.
      			int port = (ch - 1) / 2;
      			if (ch < 3)
      				ch -= 1;
      			if (ch > 4)
      				ch += 1;
      			// Bit 5 of c selects the even stream of the pair; for example c = 42 with pair
      			// index 0 gives stream 1 + 0 + 5 = 6 and time slot 10.
      			table.setValueAt(new Integer((c>>5) + (crossstrm * 2) + 5), ch % 3, colStrm + (port * 4));
      			table.setValueAt(new Integer(c & 31), ch % 3, colTS + (port * 4));
      		}
      		else
      		{
      			// The D channel is always restored to row 2 of the first port.
      			table.setValueAt(new Integer((c>>5) + (crossstrm * 2) + 5), 2, colStrm);
      			table.setValueAt(new Integer(c & 31), 2, colTS);
      		}
      	}
     }
       
      // A clear low bit means the port is on, the inverse of the byte applyFunction writes.
      portOnCfg[0] = (Mux.cfgMem[cfgBase + 59] & 1) == 0 ? true : false;   
      portOnCfg[1] = (Mux.cfgMem[cfgBase + 57] & 1) == 0 ? true : false;
      portOnCfg[2] = (Mux.cfgMem[cfgBase + 55] & 1) == 0 ? true : false;
      for (int i1 = 0; i1 < 3; i1++)
      {
    	  portOn[i1].setSelected(portOnCfg[i1]);
      }
      
      // Registers all decoded connections in the cross table; only port 0's on flag is refreshed
      // from its checkbox.
      this.connectIF(0);
   }

   public void alarmInit()
   {
      // Columns 0-2 are ports P1-P3 and column 3 the row description.
      alarmTable.setModel(new IsdnNT.Alarm2xe1Model(this));

      for (int i1 = 0; i1 < 3; i1++)
      {
         alarmTable.getColumnModel().getColumn(i1).setPreferredWidth(35);
         alarmTable.getColumnModel().getColumn(i1).setCellRenderer(new AlarmRender(alarmTable));
      }
      alarmTable.getColumnModel().getColumn(3).setPreferredWidth(185);
      super.alarmInit();         
   }
   
   /**
    * Fills each port column: row 0 port fault or "Off", row 1 D channel status, row 2 the SES
    * count.
    */
   public void processAlarms()
   {
      super.processAlarms();

      // Clear results
      for (int y = 0; y < 3; y++)
         for (int x = 0; x < 3; x++)
         	alarmTable.setValueAt("", x, y);
      
      for (int i1 = 0; i1 < 3; i1++)
      {
         // Each slot owns 64 alarm bytes and each port a 16-byte block inside them.
         int b = ((slotNum-1) * 64) + (i1 * 16);
         // Defect
         
         if (portOn[i1].isSelected())
         {
            // Any value other than 12 in the port's byte marks the port with "!".
            if (Mux.alarmMem[(((slotNum-1) * 64)) + i1] != 12) // Port is faulty
               alarmTable.setValueAt("!", 0, i1);
         }
         else
            alarmTable.setValueAt("Off", 0, i1);
         
         // The same byte and bit are tested for all three ports, so "ok" appears in every column
         // or none.
         if ((Mux.alarmMem[((slotNum-1)* 64) + 4] & 0x08) != 0)
        	 alarmTable.setValueAt("ok", 1, i1);
         
         // SES is read from byte 14 of the port's 16-byte block.
         alarmTable.setValueAt(new Integer(Mux.B2I(Mux.alarmMem[b+ (14)])), 2, i1); //SES
      }
   }
   
   /**
    * Saves text under interface channel indexes 0-8 and port names under 128-130; the constructors
    * read these back.
    */
   public void addDescriptions()
   {
      Mux.descriptions.boardId[slotNum - 1] = IsdnNT.boardId;

      // Interface
      for (int i1 = 0; i1 < 9; i1++)
      {
    	  // Only non-blank descriptions are stored, trimmed.
    	  String st = table.getValueAt(i1 % 3, colDescription + ((i1 / 3) * 4)).toString().trim();

         if (st.length() > 0)
         {
            Mux.descriptions.add(slotNum - 1, i1, st);
         }
      }

      // Ports 1-3
      for (int i2 = 0; i2 < 3; i2++)
      {
          String st = portName[i2].getText().trim();

          if (st.length() > 0)
          {
             Mux.descriptions.add(slotNum - 1, i2 + 128, st);
          }
      }      
   }

   /**
    * Like clearConnections, but limited to the selected rows of the selected port's columns.
    */
   public void clearSelected()
   {
      int strmNo = -1; // Reset default
      int chanNo = -1; // Reset default

      for (int i = selectedMinRow; i <= selectedMaxRow; i++)
      {
          strmNo = table.getValueAt(i, colStrm + ((selectedCol / 4) * 4)).hashCode() - 1; // Stream index
          chanNo = table.getValueAt(i, colTS + ((selectedCol / 4) * 4)).hashCode(); // Time slot

          // As in clearConnections, rows whose stream number is 0 or 1 are skipped.
          if (strmNo > 0) // Must greater than 0
          {
             Mux.crossTable.slots[strmNo][chanNo] = 0;
             Mux.crossTable.chans[strmNo][chanNo] = 0;

             table.setValueAt(new Integer(0), i , colStrm + ((selectedCol / 4) * 4)); // Stream
             table.setValueAt(new Integer(0), i , colTS + ((selectedCol / 4) * 4)); // Time slot
          }
      }
      Mux.crossTable.updateIFDescriptions();
   }   
   
   /**
    * Channel columns offer the connect popup, all other columns the fill popup.
    */
   public void maybeShowPopup(MouseEvent e)
   {
      if (e.isPopupTrigger())
      {
      	if ((selectedCol % 4) == colChan)
      	{
      		popupConnect.show(e.getComponent(),
      						e.getX(), e.getY());
      	}
      	else
      		popupFill.show(e.getComponent(),
      				e.getX(), e.getY());
      }   	
   }
        
   
   /**
    * Copies the first selected cell's value down the selected rows; channel columns are not
    * changed.
    */
   public void fillSelected()
   {
      if ((selectedCol % 4) != colChan)
      {
         Object obj = table.getValueAt(selectedMinRow, selectedCol);
         for (int i = selectedMinRow; i <= selectedMaxRow; i++)
        	 table.setValueAt(obj, i, selectedCol);
      }
   }
   
   public int getBoardId()
   {
      return IsdnNT.boardId;
   }
   
   /**
    * Returns one sync source per port, labelled "Slot n Pm".
    */
   public SyncChoice[] getSync()
   {
      SyncChoice[] sb = new SyncChoice[3];

      for (int i = 0; i < sb.length; i++)
      {
         // The code packs slotNum * 16 + port + 1 into the high byte and 0x18 into the low byte;
         // for example slot 2 port 1 gives 256 * 33 + 24 = 8472.
         int prt = 256 * (( (slotNum * 16) + (i+1)) ) + 0x18;
         sb[i] = new SyncChoice(prt,
                                "Slot " + Integer.toString(slotNum) +
                                " P" + Integer.toString(i+1));
      }

      return sb;
   }
      
   public void setCasInCross() // Not used by this board
   { }

   /**
    * Records the newly chosen stream pair and redraws the cross table for it.
    */
   class El4xe1_selectStreams_actionAdapter
       implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         selectedStrm = selectStreams.getSelectedIndex();
         displayStrmsInCrossTable();
      }
   }    
   
   /**
    * Table model for the three ports' channel rows, filled with defaults and saved descriptions.
    */
   static class IsdnNTModel extends InterfaceTableModel
   {
      IsdnNT parent;
      
	   IsdnNTModel(IsdnNT obj)
	   {
	       this.parent = obj;
	       this.columnNames = new String[] {"Ch", "Description", "Strm", "TS","Ch", "Description", "Strm", "TS","Ch", "Description", "Strm", "TS"};
	       // Three rows (B1, B2, D) by twelve columns, four per port.
	       this.data = new Object[3][12];
	       
	       // Loop for each port set Defaults
	       for (int r = 0; r < 3; r++)
	       {
	          this.data[0][r*4] = "B1";
	          this.data[1][r*4] = "B2";
	          this.data[2][r*4] = "";
	    	  this.data[0][r*4+1] = "";
	          this.data[1][r*4+1] = "";
	          this.data[2][r*4+1] = "";
	          this.data[0][r*4+2] = new Integer(0);
	          this.data[1][r*4+2] = new Integer(0);
	          this.data[2][r*4+2] = new Integer(0);
	          this.data[0][r*4+3] = new Integer(0);
	          this.data[1][r*4+3] = new Integer(0);
	          this.data[2][r*4+3] = new Integer(0);
	       }
	       
	       // Only the first port shows the D channel label; the other ports' row 2 stays blank.
	       this.data[2][0] = "D";
	       this.data[2][1] = "For all 3 chans";
	       
	       if (Mux.descriptions.boardId[this.parent.slotNum - 1] == IsdnNT.boardId)
	       {
	          for (int i = 0; i < Mux.descriptions.list[this.parent.slotNum - 1].size(); i++)
	          {
	             int j = Mux.descriptions.getIndex(this.parent.slotNum - 1, i);
	             // Indexes below 64 are channel descriptions; index j lands in row j % 3 of port j
	             // / 3's description column.
	             if (j < 64)
	            	 this.data[j % 3][(j / 3)*4 + 1] = Mux.descriptions.getName(this.parent.slotNum - 1, i);
	          }
	       }
	   }
	   
	   public boolean isCellEditable(int rowNum, int colNum)
	   {
	      // Only B channel descriptions can be edited; the D row and the channel, stream and time
	      // slot columns cannot.
	      if (((colNum % 4) != parent.colDescription) | (rowNum>1)) // Only B channel descriptions are editable
	      {
	         return false;
	      }
	      else
	      {
	         return true;
	      }
	   }
   }  
   
   /**
    * Alarm table model with one column per port plus a description column naming each alarm row.
    */
   static class Alarm2xe1Model extends InterfaceTableModel
   {
      Alarm2xe1Model(IsdnNT obj)
      {
         // Three alarm rows by four columns; port cells start empty until processAlarms fills
         // them.
         this.data = new Object[3][4];
         this.columnNames = new String[] {"P1", "P2", "P3", "Description"};

         for (int r = 0; r < 3; r++)
         {
        	this.data[r][0] = "";
            this.data[r][1] = "";
            this.data[r][2] = "";
         }
         this.data[0][3] = "Loss U-bus Sync";
         this.data[1][3] = "NT-LT D channel";
         this.data[2][3] = "SES";
      }
   }
   
}
