/*
 * Builds the alarm window: a grid with one row per rack slot (or port) showing its local and
 * remote SES counts and percentages, a sync-status field, a clock, and a PRBS measurement row, all
 * inside one static JInternalFrame. The constructor labels the slot buttons and the three
 * sync-source texts from the rack and Mux.cfgMem, disables the rest of the GUI, and creates an
 * AlarmTask bound to this panel. processAlarms rewrites every field from Mux.alarmMem and
 * Mux.getTime, and hideAlarms hides them. Close stops the task, re-enables the GUI and clears the
 * static frame and panel. Reset only raises a GetAlarms flag.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

//ALARM PANEL HANDLING
public class CommonAlarms extends JPanel implements AlarmInterface
{
  public JButton 	     resetAlarmButton;
  public JButton 	     closeAlarmButton;
  public JPanel		     alarmPanel;
  public JPanel          measPanel;
  public JPanel		     alarmMeasPanel;
  public JPanel		     alarmNorthButtonPane; 
  public JPanel 	     alarmSouthButtonPane; 
  /**
   * Only one alarm window is kept: createAndShowGUI disposes any previous frame and panel before
   * it builds new ones, and Close sets both back to null.
   */
  static   JInternalFrame alarmFrame            =null; 
  AlarmTask task;
  Start_actionAdapter sa                 =new Start_actionAdapter();
  static  CommonAlarms mainPanel        =null;
  
  /**
   * The frame position survives re-creation and is recomputed only when Mux.defaultSize is set.
   */
  static  int alarmFrameX = 0;
  static  int alarmFrameY = 0;
  /**
   * One entry per grid row, indexed by slot. The constructor fills these only when Mux.rack is
   * non-null.
   */
  JTextField [] urgent  =new JTextField [Rack.totalSlots];
  JTextField [] nurgent =new JTextField [Rack.totalSlots];
  JTextField [] urgentp =new JTextField [Rack.totalSlots];
  JTextField [] nurgentp=new JTextField [Rack.totalSlots];
  JTextField [] ok     = new JTextField [Rack.totalSlots];
  JTextField time;
  JTextField sync;
  /**
   * Cleared by a slot button, so that later processAlarms calls no longer re-show the slot grid.
   */
  boolean doShow       = true;
  /**
   * One text per index k, built from cfgMem[3944+k]. processAlarms picks one by matching the
   * active source byte.
   */
  String[] source      = {"","",""};
  JTextField allOnes   = new JTextField("0");
  JTextField syncp     = new JTextField("0");
  JTextField errs      = new JTextField("0");
  JTextField errspr    = new JTextField("0");
  JTextField okp       = new JTextField("");
  /**
   * alfor formats the SES percentages with seven decimals. errfor formats the BER in scientific
   * notation.
   */
  NumberFormat alfor   = new DecimalFormat("0.0000000");
  NumberFormat errfor  = new DecimalFormat("0.00000E00");
  /**
   * Line rate, set to getN64()*64000. When it is zero the measurement row is hidden and the BER
   * shows zero.
   */
  long n64             = 0; 
  /**
   * Reassigned near the end of the constructor: 0x30 for a common board, otherwise 0x21. The sync
   * checks compare against it.
   */
  int extSyncVal       = 0x21;
   
  public CommonAlarms() 
  { 
	this.setLayout(new BorderLayout());
	doShow = true;
	alarmNorthButtonPane = new JPanel() ;
	alarmNorthButtonPane.setLayout(new BoxLayout(alarmNorthButtonPane,BoxLayout.X_AXIS));
	sync = new JTextField("");
	sync.setEditable(false);
	time = new JTextField("");
	time.setEditable(false);
	time.setHorizontalAlignment(JTextField.RIGHT);
	sync.setHorizontalAlignment(JTextField.CENTER);
	alarmNorthButtonPane.add(sync);
	alarmNorthButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
	alarmNorthButtonPane.add(Box.createHorizontalStrut(10));
	alarmNorthButtonPane.add(time);
	alarmNorthButtonPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	alarmPanel = new JPanel();
    // One header row plus one row per slot, in six columns filled row by row. Each slot row must
    // therefore add its button, counts, percentages and OK cell in the same order as the headers.
    alarmPanel.setLayout(new GridLayout(Rack.totalSlots+1 , 6));
    JTextField txt1=new JTextField("Slots");
    if(!Rack.commonBoard)
    	txt1.setText("Ports");
    txt1.setEditable(false); 
    txt1.setHorizontalAlignment(JTextField.CENTER); 
    alarmPanel.add(txt1);
	JTextField txt2=new JTextField("Local SES");
	txt2.setEditable(false); 
	txt2.setHorizontalAlignment(JTextField.CENTER); 
	alarmPanel.add(txt2);
	JTextField txt2p=new JTextField("Local SES%");
	txt2p.setEditable(false); 
	txt2p.setHorizontalAlignment(JTextField.CENTER); 
	alarmPanel.add(txt2p);
	JTextField txt3=new JTextField("Remote SES");
	txt3.setEditable(false); 
	txt3.setHorizontalAlignment(JTextField.CENTER); 
	alarmPanel.add(txt3);
	JTextField txt3p=new JTextField(" Remote SES% ");
	txt3p.setEditable(false); 
	txt3p.setHorizontalAlignment(JTextField.CENTER); 
	alarmPanel.add(txt3p);
	JTextField okl=new JTextField("OK");
	okl.setEditable(false); 
	okl.setHorizontalAlignment(JTextField.CENTER); 
	alarmPanel.add(okl);
	if (Mux.rack != null )
	{
		for(int i=0; i<Rack.totalSlots; i++)
		{
			JButton jb=new JButton();
			jb.setBorder(BorderFactory.createRaisedBevelBorder());
			// A null board marks an empty slot. Its button reads "Empty" and gets no listener, so
			// it cannot open a board.
			AnyBoard curIfBoard=Rack.sButton[i].anyBoard;
			if(curIfBoard != null)
			  {
				// The button text is read from config at base+19. For example, i=2 gives base
				// 2304, so the text is read from 2323.
				int base=128*i+2048;
				if(!Rack.commonBoard)
				{ 
					String st=Mux.getStringFromCfg(base+19);
					jb.setText(st); 
				}
	  	        else
	  	        {
	  	        	// On a common board the last slot is labelled "Common". The others get the
	  	        	// board name plus a 1-based index, so slot i=0 shows "name->1".
	  	        	if(i<Rack.totalSlots-1)
	  	        		jb.setText(curIfBoard.getBoardName()+"->"+Integer.toString(i+1));
	  	        	else
	  	        		jb.setText("Common");
	  	        }
				// Holds the 1-based slot number, which Slot_actionAdapter reads back to find the
				// board.
				jb.setMnemonic(i+1);
				jb.addActionListener(new Slot_actionAdapter());
				// The value matched for each k is 16-bit: the low byte is cfgMem[3944+k] and the
				// high byte is cfgMem[3947+k]. Because every board and choice is scanned, the last
				// match wins. Low byte 0 or extSyncVal overrides the text with Internal or
				// External.
				SyncChoice[] syncChoiceArr=curIfBoard.getSync();
				if(syncChoiceArr != null)
					for(int s=0; s< syncChoiceArr.length; s++)
						for(int k=0; k<3; k++)
						{
							// For example, low byte 0x05 and high byte 0x01 give 5+256=261, which
							// must equal getData() of the choice.
							if(syncChoiceArr[s].getData()==Mux.B2I(Mux.cfgMem[3944+k])+256*Mux.B2I(Mux.cfgMem[3947+k]))
								source[k]="Sync from "+syncChoiceArr[s].toString();
							if( Mux.B2I(Mux.cfgMem[3944+k])== 0x00 ) source[k]="Internal Sync";
							else if(Mux.B2I(Mux.cfgMem[3944+k])==extSyncVal ) source[k]="External Sync";
						}
			  }
			else 
			 jb.setText("Empty");
			  
			alarmPanel.add(jb);
			urgent[i]=new JTextField("0");
			urgent[i].setEditable(false);
			urgent[i].setHorizontalAlignment(JTextField.RIGHT);
			alarmPanel.add(urgent[i]);
			urgentp[i]=new JTextField("0");
			urgentp[i].setBackground(Color.WHITE);
			urgentp[i].setEditable(false);
			urgentp[i].setHorizontalAlignment(JTextField.RIGHT);
			alarmPanel.add(urgentp[i]);
			nurgent[i]=new JTextField("0");
			nurgent[i].setText("0");
			nurgent[i].setEditable(false);
			nurgent[i].setHorizontalAlignment(JTextField.RIGHT);
			alarmPanel.add(nurgent[i]);
			nurgentp[i]=new JTextField("0");
			nurgentp[i].setText("0");
			nurgentp[i].setBackground(Color.WHITE);
			nurgentp[i].setEditable(false);
			nurgentp[i].setHorizontalAlignment(JTextField.RIGHT);
			alarmPanel.add(nurgentp[i]);
			ok[i]=new JTextField("");
			ok[i].setText("");
			ok[i].setEditable(false);
			ok[i].setHorizontalAlignment(JTextField.CENTER);
		    alarmPanel.add(ok[i]);
            }
	}
     // Two rows of six cells: headers, then "meas." followed by the all-ones, sync-loss, error,
     // BER and OK values.
     measPanel=new JPanel();
     measPanel.setLayout(new GridLayout(2 , 6));
 	 JTextField meas1=new JTextField("PRBS");
 	 meas1.setEditable(false); 
 	 meas1.setHorizontalAlignment(JTextField.CENTER); 
     measPanel.add(meas1);
  	 JTextField meas2=new JTextField("All ones");
  	 meas2.setEditable(false); 
  	 meas2.setHorizontalAlignment(JTextField.CENTER); 
  	 measPanel.add(meas2);
  	 JTextField meas3=new JTextField("Sync loss");
  	 meas3.setEditable(false); 
  	 meas3.setHorizontalAlignment(JTextField.CENTER); 
  	 measPanel.add(meas3);
  	 JTextField meas4=new JTextField("Errors");
  	 meas4.setEditable(false); 
  	 meas4.setHorizontalAlignment(JTextField.CENTER); 
  	 measPanel.add(meas4);
  	 JTextField meas5=new JTextField("BER");
  	 meas5.setEditable(false); 
  	 meas5.setHorizontalAlignment(JTextField.CENTER); 
  	 measPanel.add(meas5);
  	 JTextField meas6=new JTextField("OK");
  	 meas6.setEditable(false); 
  	 meas6.setHorizontalAlignment(JTextField.CENTER); 
  	 measPanel.add(meas6);
  	 JTextField meas7=new JTextField("meas.");
  	 meas7.setEditable(false); 
  	 meas7.setHorizontalAlignment(JTextField.CENTER); 
  	 measPanel.add(meas7);
  	 allOnes.setEditable(false); 
  	 allOnes.setBackground(Color.WHITE); 
  	 allOnes.setHorizontalAlignment(JTextField.CENTER); 
  	 measPanel.add(allOnes);
  	 syncp.setEditable(false); 
  	 syncp.setBackground(Color.WHITE); 
   	 syncp.setHorizontalAlignment(JTextField.CENTER);
   	 measPanel.add(syncp);
     errs.setEditable(false); 
     errs.setBackground(Color.WHITE); 
  	 errs.setHorizontalAlignment(JTextField.CENTER); 
  	 measPanel.add(errs);
  	 errspr.setEditable(false); 
  	 errspr.setBackground(Color.WHITE); 
  	 errspr.setHorizontalAlignment(JTextField.CENTER); 
  	 measPanel.add(errspr);
 	 // okp is added last so that it lands under the "OK" header.
 	 okp.setEditable(false); 
 	 okp.setHorizontalAlignment(JTextField.CENTER); 
  	 measPanel.setBorder(BorderFactory.createEtchedBorder());
 	 measPanel.add(okp);
 	 alarmPanel.setBorder(BorderFactory.createEtchedBorder());
 	 JPanel alarmMeasPanel=new JPanel();
 	 alarmMeasPanel.setLayout(new BorderLayout());
 	 alarmMeasPanel.add(alarmPanel , BorderLayout.NORTH);
 	 alarmMeasPanel.add(measPanel , BorderLayout.SOUTH);
	 
	 JPanel alarmSouthButtonPane=new JPanel();
	 alarmSouthButtonPane.setLayout(new BorderLayout());
	 JPanel buttonPanel=new JPanel();
	 buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
	 resetAlarmButton = new JButton( "Reset" );
	 closeAlarmButton = new JButton( "Close" );
	 closeAlarmButton.addActionListener( new CloseAlarmButton_actionAdapter() );
	 resetAlarmButton.addActionListener( new ResetAlarmButton_actionAdapter() );
	 buttonPanel.add( resetAlarmButton ); 
	 buttonPanel.add(new JSeparator(SwingConstants.VERTICAL));
     buttonPanel.add( closeAlarmButton );
	 buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	 // The shared ExceptionMessage.taskOutput area is wrapped here and emptied each time a panel
	 // is built.
	 JScrollPane messagePanel = new JScrollPane(ExceptionMessage.taskOutput);
	 ExceptionMessage.taskOutput.replaceRange("",0,ExceptionMessage.taskOutput.getDocument().getLength());
	
	 alarmSouthButtonPane.add( messagePanel , BorderLayout.CENTER );
	 alarmSouthButtonPane.add( buttonPanel , BorderLayout.SOUTH );
	
	 
	 add(alarmNorthButtonPane, BorderLayout.NORTH);
	 add(alarmMeasPanel, BorderLayout.CENTER);
	 add(alarmSouthButtonPane, BorderLayout.SOUTH);
	
	 if(Rack.commonBoard == true) extSyncVal=0x30;
	 else extSyncVal=0x21;
	 // The invokeLater block disables the cross table, the rack, the split pane and an open board
	 // frame. Close undoes this with Mux.setEnabledAll.
	 Mux.components.clear();
	 SwingUtilities.invokeLater(new Runnable() 
     {
     	 public void run()
     	 {
     		if(Mux.crossFrame != null)
     	 	   Mux.setDisabledAll(Mux.crossTable.getComponents());
     		if(Mux.rackFrame  != null)
     		   Mux.setDisabledAll(Mux.rack.getComponents()); 
     		 
     	  	 Mux.setDisabledAll(Mux.splitPane.getComponents());
     		 // visibleSlot is 1-based; zero means no board frame is shown.
     		 if(Rack.visibleSlot != 0)
     			 if(Mux.rack.sButton[Rack.visibleSlot-1].boardFrame != null)
     				 Mux.setDisabledAll(Mux.rack.sButton[Rack.visibleSlot-1].anyBoard.getComponents());
     	 }
     });
	 n64=Mux.crossTable.getN64()*64000;
	 if(n64==0) measPanel.setVisible(false);
	 else measPanel.setVisible(true);
	 
	 // Created last, after every field the task may update exists.
	 task =new AlarmTask(this);
  } 
      
  /**
   * Rebuilds the window from scratch. Start_actionAdapter runs it through invokeLater.
   */
  public static void createAndShowGUI() 
  { 
      if(mainPanel != null)
          mainPanel.removeAll(); 
	  
      if( alarmFrame != null)
      {
    	  alarmFrame.removeAll();
    	  alarmFrame.dispose();
      }
	  
      mainPanel=null;
      alarmFrame=null;
      alarmFrame = new JInternalFrame("Slot Alarms");
      mainPanel=new CommonAlarms();
      alarmFrame.setFrameIcon(null);
      mainPanel.setOpaque( true ); //content panes must be opaque
      alarmFrame.setContentPane( mainPanel );
      alarmFrame.pack();
      if( Mux.defaultSize )
      {
    	  // Centres the frame: a desktop 1024 wide with a frame 600 wide gives x=212.
    	  alarmFrameX=(Mux.desktopFrameSize.width- alarmFrame.getSize().width)/2;
    	  alarmFrameY=(Mux.desktopFrameSize.height- alarmFrame.getSize().height)/2;
      }
      
      alarmFrame.setLocation( alarmFrameX , alarmFrameY );
      Mux.desktop.add(  alarmFrame ); 
      
      alarmFrame.setVisible( true );
  } 
  
  /**
   * Each call recomputes every field from the current Mux.alarmMem. tm, from Mux.getTime, is the
   * denominator for all percentages and the BER.
   */
  public  void processAlarms()
  {
	  	 alarmNorthButtonPane.setVisible(true);  
		 if(doShow) alarmPanel.setVisible(true);
		 time.setText(Mux.getTimeString());
		 long tm=Mux.getTime();
		 long u=0;
		 for(int i=0; i<Rack.totalSlots; i++)
		 {
		    // Per slot, byte 912+2i is the urgent counter and 913+2i the non-urgent counter. Bytes
		    // 942+2i and 943+2i only choose the red or yellow colour.
		    u=Mux.B2I(Mux.alarmMem[912+i*2]);
		    urgent[i].setText(Long.toString(u ));
		    if(Mux.alarmMem[942+i*2]!=0)urgent[i].setBackground(Color.RED);
		    else                        urgent[i].setBackground(Color.WHITE);    
		    	
		    // Clamping to tm keeps the percentage at or below 100. A count of 255 or more, or a
		    // zero time, shows dashes instead. For example, u=3 and tm=600 give "0.5000000".
		    if(u> tm) u=tm;
		    if(u<255 & tm>0) urgentp[i].setText(alfor.format(100.*new Double(u).doubleValue()/new Double(tm).doubleValue() ));
		    else             urgentp[i].setText("-----");
		    
		    u=Mux.B2I(Mux.alarmMem[913+i*2]);
		    nurgent[i].setText(Long.toString(u));
		    if(Mux.alarmMem[943+i*2]!=0)nurgent[i].setBackground(Color.YELLOW);
		    else nurgent[i].setBackground(Color.WHITE);
		    if(u> tm) u=tm;
		    if(u<255 & tm>0) nurgentp[i].setText(alfor.format(100.*new Double(u).doubleValue()/new Double(tm).doubleValue() ));
		    else             nurgentp[i].setText("-----");
		    
		    // A nonzero flag at 974+i blanks the cell; zero shows a green "OK".
		    if(Mux.alarmMem[974+i]!=0){ok[i].setBackground(Color.WHITE);ok[i].setText("  ");}
		    else {ok[i].setBackground(Color.GREEN);ok[i].setText("OK");}
		   }
		   // Sync-loss is checked first. Internal needs both the live byte 0x3de and cfgMem[3944]
		   // to be zero, and External needs both to equal extSyncVal. Otherwise the live byte is
		   // matched against cfgMem[3944] (white, source[0]) and then cfgMem[3945] (yellow,
		   // source[1]), with source[2] as the last fallback.
		   if(Mux.alarmMem[0x3df]!=0) {sync.setBackground(Color.RED);sync.setText("Loss Sync");}
		   else if( Mux.alarmMem[0x3de]==0 &&  Mux.cfgMem[3944]==0){sync.setBackground(Color.WHITE);sync.setText("Internal Sync");}
			else if(Mux.alarmMem[0x3de]==extSyncVal && Mux.cfgMem[3944]== extSyncVal){sync.setBackground(Color.WHITE);sync.setText("External Sync");}
			else{
			if(Mux.alarmMem[0x3de]==Mux.cfgMem[3944]) sync.setBackground(Color.WHITE);
			else sync.setBackground(Color.YELLOW);
			if(Mux.alarmMem[0x3de]==Mux.cfgMem[3944]) sync.setText( source[0]);
			else if(Mux.alarmMem[0x3de]==Mux.cfgMem[3945]) sync.setText( source[1]);
			else sync.setText( source[2]);
			}
		   allOnes.setText(Integer.toString(Mux.B2I(Mux.alarmMem[0x3eb])));
		   syncp.setText(Integer.toString(Mux.B2I(Mux.alarmMem[0x3ea])));
		   // 16-bit error count: low byte 0x3e8, high byte 0x3e9.
		   u=Mux.B2I(Mux.alarmMem[0x3e8])+256*Mux.B2I(Mux.alarmMem[0x3e9]);
		   errs.setText(Integer.toString((int)u));
		   Double d;
		   // BER = errors / (tm × n64). For example, 5 errors, tm=100 and n64=128000 give
		   // 5/12800000, shown as "3.90625E-07".
		   if(tm>0 & n64>0) d=new Double(new Double(u).doubleValue()/new Double(tm*n64).doubleValue());
		   else d=new Double(0);
		   errspr.setText(errfor.format(d));				   
		   // Green OK only when the all-ones count, the sync-loss count and the error count sum to
		   // zero.
		   if(Mux.B2I(Mux.alarmMem[0x3eb])+Mux.B2I(Mux.alarmMem[0x3ea])+u!=0) {okp.setBackground(Color.WHITE);okp.setText("  ");}
		   else {okp.setBackground(Color.GREEN);okp.setText("OK");}
		  
  }
  
  /**
   * Only the north bar and the slot grid are hidden. The measurement row and the buttons stay
   * visible.
   */
  public void hideAlarms()
  {
	  alarmNorthButtonPane.setVisible(false);
	  alarmPanel.setVisible(false);
  }
  
  
  /**
   * Returns a new fixed array {12,114,0} on each call.
   */
  public short[] getParam()
  {
     short [] res={12,114,0} ;
     return res;
  } 

  /**
   * Stops the task with null, where a slot button passes a board adapter instead. It then restores
   * the GUI on the event thread and detaches the components through ClearCfg.removeComp. Finally
   * it nulls both statics so the next createAndShowGUI starts fresh.
   */
  class CloseAlarmButton_actionAdapter implements ActionListener 
	 {
	    public void actionPerformed(ActionEvent e) 
	    { 
	    	task.stop(null);
	    	SwingUtilities.invokeLater(new Runnable() 
        	{
        		public void run()
        		{
        			Mux.setEnabledAll();
        		}
        	});
             if(mainPanel != null)
	  		 {
        	   ClearCfg.removeComp(mainPanel.getComponents());
	    	   mainPanel.removeAll();
	    	   mainPanel=null; 
	  		 }
             if( alarmFrame != null )
             {
            	 ClearCfg.removeComp(alarmFrame.getComponents());
            	 alarmFrame.removeAll();
            	 alarmFrame.dispose();
            	 alarmFrame=null;
              }
             System.gc();
             
         }
  }

  /**
   * Only sets the static flag; this panel changes no field itself.
   */
  class ResetAlarmButton_actionAdapter implements ActionListener 
  {
     public void actionPerformed(ActionEvent e) 
     {
        GetAlarms.resetAlarm=true;   
     }
  }

  /**
   * Hides the grid, sync and time fields and clears doShow, so later refreshes keep the grid
   * hidden. It then stops the task with the chosen board's alarmButton_actionAdapter, using the
   * 1-based mnemonic minus one as the index.
   */
  class Slot_actionAdapter implements ActionListener 
  {
    public void actionPerformed(ActionEvent e) 
    {
    	int slot=((JButton) e.getSource()).getMnemonic();
         doShow=false; 
         alarmPanel.setVisible(false);
         sync.setVisible(false);
         time.setVisible(false);
         task.stop(Rack.sButton[slot-1].anyBoard.alarmButton_actionAdapter);
    }   
 }
    
  /**
   * Defers the rebuild to the Swing event thread.
   */
  class Start_actionAdapter implements ActionListener 
  {
      public void actionPerformed(ActionEvent e) 
      {
    	  SwingUtilities.invokeLater(new Runnable() 
     	 {
          public void run() 
          {
        	  CommonAlarms.createAndShowGUI();
          }
       });         
     }
  } 

}
