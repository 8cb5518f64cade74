/*
 * Swing panel where the user picks the local link (serial port or LAN socket), enters the called
 * station number and stream, and starts a configuration upload, a route setup or an
 * opposite-station lookup through ProgressBar.go. Edits to the fields are written straight into
 * static fields of Mux and SocketIF. SocketIF and RS232IF report status back through setSocStatus
 * and setRS232Status, which move onto the event thread to update the labels and recolour the
 * receive button. start() reloads every widget from that shared state, so the panel reflects
 * values changed elsewhere.
 */
package common;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

//---------------------------------------------------------
public class ReceiveCfg extends JPanel implements ItemListener,
	PropertyChangeListener, 
	ConfigurationStart,
	DisplaySocketStatus,
	DisplayRS232Status
//---------------------------------------------------------
{
	/**
	 * Its colour and enabled state are set only by changeReceiveColor, from the status of
	 * whichever link is active.
	 */
	JButton receiveButton = new JButton();
	JButton getFromListButton = new JButton();
	JButton reconnectButton = new JButton();
	JButton fConnect = new JButton("Set up route");
	JButton opposite = new JButton("Get opposite station");

	JComboBox ports = new JComboBox();
	JLabel serialStatus = new JLabel();

	JRadioButton rs232 = new JRadioButton("RS232");
	JRadioButton socket = new JRadioButton("LAN");
	ButtonGroup group = new ButtonGroup();

	JFormattedTextField fStationNum; // called station number
	JFormattedTextField ftxrxHDLC = null;

	JLabel station = new JLabel("Station");
	JLabel hdlcPort = new JLabel("Stream");

	/**
	 * These widgets and withSourcePort are static and shared by all instances; each constructor
	 * builds new port fields, and adding fAddress to a new panel moves it out of any earlier one.
	 */
	static IPfield fAddress = new IPfield("0.0.0.0");
	static JFormattedTextField fDstPort;
	static JFormattedTextField fSrcPort;
	JLabel ipAddress = new JLabel("IP address");
	JLabel ipDstPort = new JLabel("Dest. Port");
	static JCheckBox ipSrcPort = new JCheckBox("Source Port");

	JLabel socketStatus = new JLabel("");

	/**
	 * Name of the route file looked up in Mux.dirForRouFiles; it is rebuilt from the station
	 * number whenever autorouFileName is true.
	 */
	String rouFileName = "";
	boolean autorouFileName = true;
		/**
		 * Holds this panel so the anonymous Runnable in getFromListButton_actionPerformed can pass
		 * it to StationList.
		 */
		ReceiveCfg rcfg;

		JPanel allPane = new JPanel();
		ActionListener reconnect;

	static boolean withSourcePort = false;

	/**
	 * An exception from jbInit is only printed, which can leave the panel partly built.
	 */
	public ReceiveCfg() {
	  try {
		jbInit();
	  }
	  catch(Exception ex) {
		ex.printStackTrace();
	  }
	}

	private void jbInit() throws Exception {
	  setLayout(new FlowLayout(FlowLayout.CENTER));
		allPane.setLayout(new BoxLayout(allPane,BoxLayout.Y_AXIS));

		receiveButton.setText("Receive configuration");
		receiveButton.addActionListener(new ReceiveCfg_receiveButton_actionAdapter(this));
		// Registers this instance as the status display so status callbacks from both interfaces
		// reach it.
		SocketIF.setDisplayPanel(this);
		RS232IF.setDisplayPanel(this);

		// The listener is attached before the items, so selecting the first added item, and the
		// matching port below, fires itemStateChanged, which later writes the selection into
		// RS232IF.currentItem and Mux.CommPort.
		ports.addItemListener(this);
		// A placeholder item keeps the combo box from being empty when no serial ports were found.
		if (RS232IF.ports.size()==0) ports.addItem("none");
		else for (int i=0;i<RS232IF.ports.size();i++) 
			ports.addItem(RS232IF.ports.get(i));
		// Restores the previously chosen port by a case-insensitive name match; if several match,
		// the last one stays selected, and with no match the first item stays.
		if (Mux.CommPort != null) {
			for (int i=0;i<RS232IF.ports.size();i++)
				if (RS232IF.ports.get(i).toString().equalsIgnoreCase(Mux.CommPort))
					ports.setSelectedIndex(i);
		}

		// Mux.localComm 0 means serial; any other value shows LAN as selected.
		if (Mux.localComm == 0) rs232.setSelected(true);
		else socket.setSelected(true);
		group.add(rs232); group.add(socket);
		rs232.addActionListener(new ReceiveCfg_rs232_actionAdapter(this));
		socket.addActionListener(new ReceiveCfg_socket_actionAdapter(this));

		NumberFormat numberFormat = NumberFormat.getNumberInstance();
		fStationNum = new JFormattedTextField(numberFormat);
		NumberFormatter formatter = new NumberFormatter(numberFormat);
		formatter.setFormat(numberFormat);
		// The station number is limited to 0..511; typing 600 is an invalid edit, so on focus loss
		// the field reverts and no "value" event reaches propertyChange.
		formatter.setMinimum(new Integer(0));
		formatter.setMaximum(new Integer(511));
		formatter.setOverwriteMode(true);
		fStationNum.setFormatterFactory(new DefaultFormatterFactory(formatter));
		fStationNum.setColumns(3);
		fStationNum.addPropertyChangeListener("value",this);

		numberFormat = NumberFormat.getNumberInstance();
		ftxrxHDLC = new JFormattedTextField(numberFormat);
		formatter = new NumberFormatter(numberFormat);
		formatter.setFormat(numberFormat);
		// Stream numbers range from 1 to 32.
		formatter.setMinimum(new Integer(1));
		formatter.setMaximum(new Integer(32));
		formatter.setOverwriteMode(true);
		ftxrxHDLC.setFormatterFactory(new DefaultFormatterFactory(formatter));
		ftxrxHDLC.setColumns(2);
		ftxrxHDLC.addPropertyChangeListener("value",this);

		numberFormat = NumberFormat.getNumberInstance();
		fDstPort = new JFormattedTextField(numberFormat);
		fSrcPort = new JFormattedTextField(numberFormat);
		// One formatter limited to 0..65535 serves both the destination and the source port
		// fields.
		formatter = new NumberFormatter(numberFormat);
		formatter.setFormat(numberFormat);
		formatter.setMinimum(new Integer(0));
		formatter.setMaximum(new Integer(65535));
		formatter.setOverwriteMode(true);
		fDstPort.setFormatterFactory(new DefaultFormatterFactory(formatter));
		fDstPort.setColumns(5);
		fDstPort.addPropertyChangeListener("value",this);
		fSrcPort.setFormatterFactory(new DefaultFormatterFactory(formatter));
		fSrcPort.setColumns(5);
		fSrcPort.addPropertyChangeListener("value",this);

		getFromListButton.setText("From list");
		getFromListButton.addActionListener(new ReceiveCfg_getFromListButton_actionAdapter(this));
		reconnectButton.setText("Reconnect");
		// Kept in a field rather than created inline like the other adapters.
		reconnect = new ReceiveCfg_reconnectButton_actionAdapter();
		reconnectButton.addActionListener(reconnect);

		fConnect.addActionListener(new ReceiveCfg_fConnect_actionAdapter(this));
		opposite.addActionListener(new ReceiveCfg_opposite_actionAdapter());
		ipSrcPort.addItemListener(new ReceiveCfg_ipSrcPort_actionAdapter());
		// Six horizontal rows are stacked vertically in allPane, with the opposite button placed
		// between rows two and three.
		JPanel line1Pane = new JPanel(); //1st line
		line1Pane.setLayout(new BoxLayout(line1Pane,BoxLayout.X_AXIS));
		JPanel line2Pane = new JPanel();
		line2Pane.setLayout(new BoxLayout(line2Pane,BoxLayout.X_AXIS));
		JPanel line3Pane = new JPanel();
		line3Pane.setLayout(new BoxLayout(line3Pane,BoxLayout.X_AXIS));
		JPanel line4Pane = new JPanel();
		line4Pane.setLayout(new BoxLayout(line4Pane,BoxLayout.X_AXIS));
		JPanel line5Pane = new JPanel();
		line5Pane.setLayout(new BoxLayout(line5Pane,BoxLayout.X_AXIS));
		JPanel line6Pane = new JPanel();
		line6Pane.setLayout(new BoxLayout(line6Pane,BoxLayout.X_AXIS));

		line1Pane.add(receiveButton);
		line1Pane.add(Box.createHorizontalStrut(20));
		line1Pane.add(getFromListButton);

		line2Pane.add(station);
		line2Pane.add(fStationNum);
		line2Pane.add(Box.createHorizontalStrut(10));
		line2Pane.add(hdlcPort);
		line2Pane.add(ftxrxHDLC);
		line2Pane.add(Box.createHorizontalStrut(10));
		line2Pane.add(fConnect);
		line2Pane.add(Box.createHorizontalStrut(10));

		line3Pane.add(rs232);
		line3Pane.add(socket);
		line3Pane.add(Box.createHorizontalStrut(10));
		line3Pane.add(serialStatus);
		line3Pane.add(socketStatus);
 
                line4Pane.add(ports);
                line4Pane.add(Box.createHorizontalStrut(10));
                line4Pane.add(ipAddress);
                line4Pane.add(fAddress);
                line5Pane.add(ipDstPort);
                line5Pane.add(fDstPort);
                line5Pane.add(Box.createHorizontalStrut(20));
                line5Pane.add(ipSrcPort);
                line5Pane.add(fSrcPort);
		line6Pane.add(reconnectButton);

		allPane.add(line1Pane);
		allPane.add(Box.createVerticalStrut(6));
		allPane.add(line2Pane);
		allPane.add(Box.createVerticalStrut(3));
		allPane.add(opposite);
		allPane.add(Box.createVerticalStrut(8));
		allPane.add(line3Pane);
		allPane.add(line4Pane);
		allPane.add(line5Pane);
		allPane.add(line6Pane);
		add(allPane);

		// LAN widgets start hidden to match the serial default; start() later sets the real
		// visibility through enableedRS232.
		fAddress.setVisible(false);
		ipAddress.setVisible(false);
		fDstPort.setVisible(false);
		fSrcPort.setVisible(false);
		ipDstPort.setVisible(false);
		ipSrcPort.setVisible(false);
                reconnectButton.setVisible(false);
		socketStatus.setVisible(false);
	}
//----------------------------------------------
	void changeReceiveColor()
//----------------------------------------------
	{
		// The button starts red and disabled, and turns green and enabled only when the active
		// link's status field is the "Status <OK>" string.
		receiveButton.setBackground(Color.RED);
		receiveButton.setEnabled(false);
		if (((Mux.localComm == 0) && (RS232IF.serialStatus == "Status <OK>")) ||
			   ((Mux.localComm == 1) && (SocketIF.socketStatus == "Status <OK>")))  {
			receiveButton.setEnabled(true);
			receiveButton.setBackground(Color.GREEN);
		}
	}
//--------------------------------------------------------------------------
	public void receiveButton_actionPerformed(ActionEvent e) {
//--------------------------------------------------------------------------
		ClearCfg.run();
		// Cross sending stays off during the upload and is turned back on only by
		// AfterUploadAdapter when the upload ends with "OK".
		Mux.allowSendingCross(false);
		ProgressBar.go(new Upload(0,32,128),
			new AfterUploadAdapter());
	}
//--------------------------------------------------------------------------
	public void getFromListButton_actionPerformed(ActionEvent e) {
//--------------------------------------------------------------------------
		rcfg = this;
		// Opens the station list on the event thread and hands it this panel.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				StationList.createAndShowGUI(rcfg);
			}
		});
	}
//--------------------------------------------------------------------------
	public void fConnect_actionPerformed(ActionEvent e) {
//--------------------------------------------------------------------------
		File fl = new File(Mux.dirForRouFiles +File.separatorChar+rouFileName);
		// Route setup runs only when the route file exists as a regular file; otherwise the click
		// does nothing.
		if (fl.exists() & fl.isFile()) {
			ProgressBar.go(new MakeRoute(fl),null);
		}
	}
//--------------------------------------------------------------------------
	void enableedRS232 (boolean e) {
//--------------------------------------------------------------------------
		ports.setVisible(e);
		serialStatus.setVisible(e);
		fAddress.setVisible(!e);
		ipAddress.setVisible(!e);
		fDstPort.setVisible(!e);
		ipDstPort.setVisible(!e);
		fSrcPort.setVisible(!e);
		ipSrcPort.setVisible(!e);
		reconnectButton.setVisible(!e);
		socketStatus.setVisible(!e);
	}
//--------------------------------------------------------------------------
	public void rs232_actionPerformed(ActionEvent e) {
//--------------------------------------------------------------------------
		enableedRS232(true);
		// localComm is set before RS232IF is told to act on the port, and the socket is stopped
		// afterwards.
		Mux.localComm = 0;
		RS232IF.itemStateChanged();
		SocketIF.stopSocket();
	}
//--------------------------------------------------------------------------
	public void socket_actionPerformed(ActionEvent e) {
//--------------------------------------------------------------------------
		enableedRS232(false);
		// Mirror of rs232_actionPerformed: switch the mode flag, stop the serial link, then start
		// the socket from SocketIF's stored settings.
		Mux.localComm = 1;
		RS232IF.stopRS232();
		SocketIF.itemStateChanged();
	}
//--------------------------------------------------------------------------
	public void itemStateChanged(ItemEvent e) { // serial port is chosen
//--------------------------------------------------------------------------
	  if (e.getStateChange() == ItemEvent.DESELECTED) return;
	  // Deferred so the selection is read after the combo box has finished updating.
	  javax.swing.SwingUtilities.invokeLater(new Runnable() {
		public void run() {
	          RS232IF.currentItem = ports.getSelectedIndex(); // selected port's number
		  Mux.CommPort = ports.getSelectedItem().toString();
		  RS232IF.itemStateChanged();
		}});
	}
//--------------------------------------------------------------------------
	public void start() {
//--------------------------------------------------------------------------
	  autorouFileName = true;
	  // Setting an index that differs from the current one fires itemStateChanged and reapplies
	  // the port.
	  ports.setSelectedIndex(RS232IF.currentItem);
	  serialStatus.setText(RS232IF.serialStatus);
	  // Setting these values fires propertyChange, which recomputes rouFileName and the Set up
	  // route button state.
	  fStationNum.setValue(new Integer(Mux.calledStationNum));
	  ftxrxHDLC.setValue(new Integer(Mux.txrxHDLC));
	  socketStatus.setText(SocketIF.socketStatus);
	  SocketIF.setDisplayPanel(this);
	  RS232IF.setDisplayPanel(this);
	  fDstPort.setValue(new Integer(SocketIF.socketDstPort));
	  fSrcPort.setValue(new Integer(SocketIF.socketSrcPort));
	  fAddress.setText(SocketIF.hostName);
	  enableedRS232(Mux.localComm == 0);
	  fSrcPort.setEnabled(withSourcePort);
	  ipSrcPort.setSelected(withSourcePort);
	  // Reconnect and From list stay disabled while the socket status text begins with "Try".
	  reconnectButton.setEnabled(!SocketIF.socketStatus.startsWith("Try"));
	  getFromListButton.setEnabled(!SocketIF.socketStatus.startsWith("Try"));

	  changeReceiveColor();
	}
//------------------------------------------------------------------------
	public void propertyChange (PropertyChangeEvent e) {
//------------------------------------------------------------------------
		Object source = e.getSource();
		if (source == fStationNum) {
	  	// The formatter only commits numbers in 0..511, so the cast to Number holds.
	  	Mux.calledStationNum = ((Number)fStationNum.getValue()).intValue();
	    	if (autorouFileName) {
	      	// Example: station 17 gives "17.rou", and station 0 gives no file name.
	      	if (Mux.calledStationNum>0) rouFileName = Integer.toString(Mux.calledStationNum)+".rou";
	      	else rouFileName = "";
	    	}
	    	File fl = new File(Mux.dirForRouFiles +File.separatorChar+rouFileName);
	    	// Set up route is enabled only when that file exists as a regular file.
	    	if (fl.exists() & fl.isFile()) fConnect.setEnabled(true);
	    	else fConnect.setEnabled(false);
	    	autorouFileName = true;
		}
		else if (source == ftxrxHDLC) {
	  	Mux.txrxHDLC = ((Number)ftxrxHDLC.getValue()).intValue();
		}
	}
	/**
	 * Latest socket status text; it is read when the Runnable runs, so two calls in quick
	 * succession both display the newer text.
	 */
	String socStatus = "";
//------------------------------------------------------------------------
	public void setSocStatus(final String stat) {
//------------------------------------------------------------------------
		socStatus = stat;
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				socketStatus.setText(socStatus);
				reconnectButton.setEnabled(!socStatus.startsWith("Try"));
				getFromListButton.setEnabled(!SocketIF.socketStatus.startsWith("Try"));
				changeReceiveColor();
			}
		});
	}
	String rs232Status = "";
//------------------------------------------------------------------------
        public void setRS232Status(final String stat) {
//------------------------------------------------------------------------
                rs232Status = stat;
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                                serialStatus.setText(rs232Status);
                                changeReceiveColor();
                        } });
	}
	/**
	 * On "OK" it reads the station name and type from Mux's configuration, clears cfgMem entries
	 * 3968 to 4095 (128 entries) when a station was called and the password is not ignored,
	 * re-enables board and cross sending, then loads descriptions.
	 */
	class AfterUploadAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand() == "OK") {
				InitRack.sationName = Mux.getStringFromCfg(3991);
				InitRack.sationType = Mux.getStringFromCfg(3913);
				if ((Mux.calledStationNum!=0) & !Mux.ignorePass) {
		   		    for (int i=3968; i<4096; i++) {
		     			    Mux.cfgMem[i] = 0;
		    		    }
		  		}
				for (int ii=0;ii<Mux.allowSendingBrdVar.length;ii++) Mux.allowSendingBrdVar[ii] = true;
				Mux.allowSendingCross(true);
				String filePathDescr = "";
				if (Upload.selfStationNumber !=0)
				filePathDescr = Integer.toString(Upload.selfStationNumber & 511)+".dsc";
				  Mux.descriptions.readFromFile(Mux.dirForCfgFiles+
				  File.separatorChar+filePathDescr);

			}
		}
	}
	/**
	 * Runs GetOpposite under the progress bar, and LoadStationNum_Adapter then shows the station
	 * number it produced.
	 */
	class ReceiveCfg_opposite_actionAdapter implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			ProgressBar.go(new GetOpposite(),new LoadStationNum_Adapter());
		}
	}
//-------------------------------------------------------------------------
	class LoadStationNum_Adapter implements ActionListener {
//-------------------------------------------------------------------------
		public void actionPerformed(ActionEvent e) {
			String st = e.getActionCommand();
            // On "Close" the field is refreshed from Mux.calledStationNum on the event thread; a
            // changed value fires propertyChange and so updates the route file.
            if (st == "Close") {
			    javax.swing.SwingUtilities.invokeLater(new Runnable() {
		       		public void run() {
			    		fStationNum.setValue(new Integer(Mux.calledStationNum));
			}});}
		}
	}
//---------------------------------------------------------
	class ReceiveCfg_reconnectButton_actionAdapter implements
		ActionListener
//---------------------------------------------------------
	{
		/**
		 * Clears the socket status, copies host and both ports from the fields into SocketIF, then
		 * restarts the socket. The source port is copied even when its field is disabled.
		 */
		public void actionPerformed(ActionEvent e) {
			SocketIF.socketStatus = "";
			SocketIF.hostName = fAddress.getText();
			SocketIF.socketDstPort = ((Number)fDstPort.getValue()).intValue();
			SocketIF.socketSrcPort = ((Number)fSrcPort.getValue()).intValue();
			SocketIF.itemStateChanged();
		}
	}
//-----------------------------------------------------------------
	class ReceiveCfg_ipSrcPort_actionAdapter implements
		ItemListener
//-----------------------------------------------------------------
	{
		public void itemStateChanged(ItemEvent itemEvent)
		{
			// Any state change other than DESELECTED turns source port use on and enables its
			// field.
			withSourcePort = (itemEvent.getStateChange() != ItemEvent.DESELECTED);
			fSrcPort.setEnabled(withSourcePort);
		}
	}
}
