/*
 * A Swing panel that keeps a list of saved station configurations, loads them from stations.ser
 * when built and writes the whole list back after each add, update, delete or sort.
 * stationArrayList and listModel are kept parallel: row i of the list shows the name of the
 * StationInfo at index i, and each listener edits both at the same index. Selecting a row copies
 * that StationInfo into the form with fillBlank, while Add and Update build a new StationInfo from
 * the form with getFromBlank. getFromList, run by the Get button or a double click, pushes the
 * form into the shared ReceiveCfg and the interface classes, hides the frame and starts the
 * receive action. createAndShowGUI replaces any earlier frame with a fresh panel on the desktop.
 */
package common;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class StationList extends JPanel
                       implements ListSelectionListener {

    private JList list;
    private DefaultListModel listModel;
    
    /**
     * Holds the StationInfo objects in the same order as the display names in listModel, so one
     * index addresses both.
     */
    ArrayList stationArrayList = new ArrayList();
    /**
     * Used by the constructor's read loop to hold the entry just read.
     */
    StationInfo station;
    /**
     * The single frame showing this panel; createAndShowGUI replaces it and getFromList hides it.
     */
    static JInternalFrame frame = null;
    
    /**
     * The receive configuration panel that getFromList writes the chosen station into.
     */
    ReceiveCfg rcfg;
    
    private static final String addString = "Add Item";
    private static final String deleteString = "Delete Item";
    private JButton deleteButton;
    private JButton updateButton;
    private JButton sortButton;
    private JButton getButton;
    
    /**
     * Frame position, static so it survives the frame being rebuilt; recomputed only when
     * Mux.defaultSize is set.
     */
    static int stationFrameX = 0;
    static int stationFrameY = 0;
    
    JTextField nameTextField = new JTextField();
    JLabel nameLabel1 = new JLabel();
    JLabel localIFLabel = new JLabel();
    JComboBox localIFComboBox1 = new JComboBox();
    JLabel param1Label = new JLabel();
    JTextField param1TextField = new JTextField();
    JLabel param2Label = new JLabel();
    /**
     * The constructor replaces this instance with one whose formatter limits the value to
     * 0..65535.
     */
    JFormattedTextField param2Field = new JFormattedTextField();
    JLabel stationLabel = new JLabel();
    JFormattedTextField fStationNum = new JFormattedTextField();
    JLabel outputPortLabel = new JLabel();
    JFormattedTextField ftxrxHDLC = new JFormattedTextField();
    JLabel rouFileLabel = new JLabel();
    JTextField rouFileTextField = new JTextField();
    
    /**
     * The receive action started at the end of getFromList, either directly or after a route file
     * is processed.
     */
    ActionListener postAction;
    
    public StationList(ReceiveCfg _rcfg) {
        super(new BorderLayout());
        
        rcfg = _rcfg;

        localIFComboBox1.addItem("RS232");
        localIFComboBox1.addItem("LAN");

        listModel = new DefaultListModel();
        ObjectInputStream input = null;
        
        // Reads StationInfo objects until the stream runs out; the end of the data, like a missing
        // file, arrives as an IOException, which is the normal way out of the endless loop.
        try (FileInputStream file = new FileInputStream("stations.ser")) {
            input = new ObjectInputStream(file);
            while (true) {
                station = (StationInfo) input.readObject();
                stationArrayList.add(station);
                listModel.addElement(station.getUserName());
                }
            }
        catch (IOException IOE) {
            // The defaults are used only when nothing was read, so entries read before a failure
            // are kept.
            if (stationArrayList.size() == 0) {
                // first time
                listModel.addElement("COM1");
                nameTextField.setText("COM1");
                localIFComboBox1.setSelectedIndex(0);
                param1TextField.setText("COM1");
                param2Field.setValue(new Integer(9600));
                fStationNum.setValue(new Integer(0));
                ftxrxHDLC.setValue(new Integer(1));
                rouFileTextField.setText("");

                // This local shadows the station field; the default entry is built from the form
                // values just set.
                StationInfo station = new StationInfo();
                station.getFromBlank(this);
                stationArrayList.add(station);
                }
            }
        catch (ClassNotFoundException ex) {
            System.out.println(ex);
            }
        finally {
            // The try-with-resources closes only the FileInputStream, so the object stream is
            // closed here.
            try {
                if (input != null) {
                    input.close();
                    }
                }
            catch (IOException ex) {
                System.out.println(ex);
            }
            
        }
        

        list = new JList(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        doubleClick doubleClickAdapter = new doubleClick();
        list.addMouseListener(doubleClickAdapter);
        // Selected before the selection listener is added, so valueChanged does not run now; the
        // form is filled at the end of the constructor instead.
        list.setSelectedIndex(0);
        list.addListSelectionListener(this);
        list.setVisibleRowCount(10);
        list.setFixedCellWidth(200);
        JScrollPane listScrollPane = new JScrollPane(list);

        JButton addButton = new JButton(addString);
        // The same listener serves the button and the name field: Enter in the field adds an
        // entry, and document edits enable or disable the button.
        AddButtonListener addListener = new AddButtonListener(addButton, this);
        addButton.setActionCommand(addString);
        addButton.addActionListener(addListener);
        // Starts disabled; inserting text into the name field enables it and emptying the field
        // disables it again.
        addButton.setEnabled(false);

        deleteButton = new JButton(deleteString);
        deleteButton.setActionCommand(deleteString);
        deleteButton.addActionListener(new DeleteButtonListener());
        
        updateButton = new JButton("Update Item");
        updateButton.addActionListener(new UpdateButtonListener(this));
        
        sortButton = new JButton("Sort List");
        sortButton.addActionListener(new SortButtonListener());
        
        getButton = new JButton("Get from List");
        getButton.addActionListener(new GetButtonListener());

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
        buttonPane.add(getButton);
        buttonPane.add(new JSeparator(SwingConstants.VERTICAL));
        buttonPane.add(sortButton);
        buttonPane.add(new JSeparator(SwingConstants.VERTICAL));
        buttonPane.add(deleteButton);
        buttonPane.add(new JSeparator(SwingConstants.VERTICAL));
        buttonPane.add(updateButton);
        buttonPane.add(new JSeparator(SwingConstants.VERTICAL));
        buttonPane.add(addButton);
        buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));


        JPanel cfgPane = new JPanel();
        // Seven rows of label and editor: name, interface, two parameters, station, output stream
        // and route file.
        cfgPane.setLayout(new GridLayout(7, 2, 10, 10));
        
        nameLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel1.setText("Name");
        cfgPane.add(nameLabel1);
        
        nameTextField.setColumns(12);
        nameTextField.addActionListener(addListener);
        nameTextField.getDocument().addDocumentListener(addListener);
        cfgPane.add(nameTextField);
        
        localIFLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        localIFLabel.setText("Local IF");
        cfgPane.add(localIFLabel);
        
        localIFComboBox1.addItemListener(new localIF_choice_itemAdapter(this));
        cfgPane.add(localIFComboBox1);
        
        param1Label.setHorizontalAlignment(SwingConstants.RIGHT);
        param1Label.setText("Parameter 1");
        cfgPane.add(param1Label);
        
        param1TextField.setColumns(16);
        cfgPane.add(param1TextField);

        param2Label.setHorizontalAlignment(SwingConstants.RIGHT);
        param2Label.setText("Parameter 2");
        cfgPane.add(param2Label);

        // Parameter 2 is bounded to 0..65535; overwrite mode makes typing replace digits instead
        // of inserting them.
        NumberFormat param2FieldFormat = NumberFormat.getNumberInstance();
        param2Field = new JFormattedTextField(param2FieldFormat);   
        NumberFormatter param2FieldFormatter = new NumberFormatter(param2FieldFormat);
        param2FieldFormatter.setFormat(param2FieldFormat);
	param2FieldFormatter.setMinimum(new Integer(0));
	param2FieldFormatter.setMaximum(new Integer(65535));
	param2FieldFormatter.setOverwriteMode(true);
        param2Field.setFormatterFactory(new DefaultFormatterFactory(param2FieldFormatter));
        param2Field.setColumns(5);
        
        cfgPane.add(param2Field);

        stationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        stationLabel.setText("Station");
        cfgPane.add(stationLabel);
        
        // Station numbers are bounded to 0..511.
        NumberFormat stationFormat = NumberFormat.getNumberInstance();
        fStationNum = new JFormattedTextField(stationFormat);   
        NumberFormatter stationFormatter = new NumberFormatter(stationFormat);
        stationFormatter.setFormat(stationFormat);
	stationFormatter.setMinimum(new Integer(0));
	stationFormatter.setMaximum(new Integer(511));
	stationFormatter.setOverwriteMode(true);
        fStationNum.setFormatterFactory(new DefaultFormatterFactory(stationFormatter));
        fStationNum.setColumns(3);
        
        cfgPane.add(fStationNum);

        outputPortLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        outputPortLabel.setText("Output Stream");
        cfgPane.add(outputPortLabel);
        
        // Output stream numbers are bounded to 1..32.
        NumberFormat txrxHDLCFormat = NumberFormat.getNumberInstance();
        ftxrxHDLC = new JFormattedTextField(txrxHDLCFormat);   
        NumberFormatter txrxHDLCFormatter = new NumberFormatter(txrxHDLCFormat);
        txrxHDLCFormatter.setFormat(txrxHDLCFormat);
	txrxHDLCFormatter.setMinimum(new Integer(1));
	txrxHDLCFormatter.setMaximum(new Integer(32));
	txrxHDLCFormatter.setOverwriteMode(true);
        ftxrxHDLC.setFormatterFactory(new DefaultFormatterFactory(txrxHDLCFormatter));
        ftxrxHDLC.setColumns(2);
        
        cfgPane.add(ftxrxHDLC);

        rouFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        rouFileLabel.setText("Route File");
        cfgPane.add(rouFileLabel);
        
        rouFileTextField.setColumns(12);
        cfgPane.add(rouFileTextField);
        
        StationInfo station = (StationInfo) stationArrayList.get(0);
        
        // Same relabelling as choice_itemStateChanged: RS232 shows a COM port with the baud rate
        // fixed at 9600 and locked, LAN shows a host name with an editable socket number.
        if (localIFComboBox1.getSelectedIndex() == 0) {
            param1Label.setText("COM Port");
            param2Label.setText("Baud Rate");
            param2Field.setValue(new Integer(9600));
            param2Field.setEnabled(false);
            }
        else if (localIFComboBox1.getSelectedIndex() == 1) {
            param1Label.setText("Host Name");
            param2Label.setText("Socket");
            param2Field.setEnabled(true);
            }
        
        // Loads the first entry into the form, matching the row selected above.
        station.fillBlank(this);

        add(listScrollPane, BorderLayout.WEST);
        add(cfgPane, BorderLayout.EAST);
        add(buttonPane, BorderLayout.PAGE_END);
        
        
        }
    
    /**
     * Rewrites the whole file on each call, one object per entry in list order, which is the order
     * the constructor reads them back; on failure only a dialog is shown and the in-memory list is
     * unchanged.
     */
    public void saveList() {
        try (FileOutputStream file = new FileOutputStream("stations.ser")) {
            ObjectOutputStream out = new ObjectOutputStream(file);
            for (int i = 0; i < stationArrayList.size(); i++) {
                out.writeObject(stationArrayList.get(i));
                }
            out.flush();
            out.close();
            }
        catch (IOException IOE) {
            JOptionPane.showMessageDialog(this, "The station list was not saved: " + IOE.getMessage());
            }
        }
    
    public void choice_itemStateChanged(ItemEvent e) {
        // A change of choice fires a deselect and a select event; only the select is handled.
        if (e.getStateChange() == ItemEvent.DESELECTED) return;
        // Deferred so the labels are updated after the combo box has finished its own event
        // handling.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (localIFComboBox1.getSelectedIndex() == 0) {
                    param1Label.setText("COM Port");
                    param2Label.setText("Baud Rate");
                    param2Field.setValue(new Integer(9600));
                    param2Field.setEnabled(false);
                    }
                else if (localIFComboBox1.getSelectedIndex() == 1) {
                    param1Label.setText("Host Name");
                    param2Label.setText("Socket");
                    param2Field.setEnabled(true);
                    }
                }
            });
        }
    
    void getFromList() {
        
        // Clears the serial status text before the interface is switched.
        RS232IF.serialStatus = "";
        
        String rf = rouFileTextField.getText().trim();
        // An empty route file name turns on automatic naming and keeps the previous
        // rcfg.rouFileName; otherwise the typed name is stored.
        if (rf == null || rf.length() == 0) {
            rcfg.autorouFileName = true;
            }
        else {
            rcfg.autorouFileName = false;
            rcfg.rouFileName = rf;
            }
        
        rcfg.fStationNum.setValue(fStationNum.getValue());
        rcfg.ftxrxHDLC.setValue(ftxrxHDLC.getValue());
        
        // RS232 chosen: the socket is stopped, the serial controls are shown and the socket
        // controls hidden.
        if (localIFComboBox1.getSelectedIndex() == 0) {
            SocketIF.stopSocket();
            Mux.localComm = 0;
            rcfg.rs232.setSelected(true);
            rcfg.ports.setVisible(true);
            rcfg.serialStatus.setVisible(true);
            ReceiveCfg.fAddress.setVisible(false);
            rcfg.ipAddress.setVisible(false);
            ReceiveCfg.fDstPort.setVisible(false);
            rcfg.ipDstPort.setVisible(false);
            ReceiveCfg.fSrcPort.setVisible(false);
            ReceiveCfg.ipSrcPort.setVisible(false);
            rcfg.reconnectButton.setVisible(false);
            rcfg.socketStatus.setVisible(false);
            
            // Picks the first port whose name matches parameter 1 ignoring case, for example
            // "com1" matches "COM1"; if none matches, the previous port selection stays.
            for (int i=0; i < RS232IF.ports.size(); i++) {
                if (RS232IF.ports.get(i).toString().equalsIgnoreCase(param1TextField.getText())) {
                    rcfg.ports.setSelectedIndex(i);
                    RS232IF.currentItem = i;
                    Mux.CommPort = RS232IF.ports.get(i).toString();
                    break;
                    }
                }
            RS232IF.itemStateChanged(); 
            }
        else if (localIFComboBox1.getSelectedIndex() == 1) {
            RS232IF.stopRS232();
            Mux.localComm = 1;
            ReceiveCfg.fAddress.setText(param1TextField.getText());
            ReceiveCfg.fDstPort.setValue(param2Field.getValue());
            
            rcfg.socket.setSelected(true);
            rcfg.ports.setVisible(false);
            rcfg.serialStatus.setVisible(false);
            ReceiveCfg.fAddress.setVisible(true);
            rcfg.ipAddress.setVisible(true);
            ReceiveCfg.fDstPort.setVisible(true);
            rcfg.ipDstPort.setVisible(true);
            ReceiveCfg.fSrcPort.setVisible(true);
            ReceiveCfg.ipSrcPort.setVisible(true);
            rcfg.reconnectButton.setVisible(true);
            rcfg.socketStatus.setVisible(true);
            
            // Reconnects when there is no socket yet, or the existing one reports "Status <Bad>"
            // or points at a different host or destination port; otherwise the open socket is
            // reused.
            if (SocketIF.muxSocket != null) {
                if ( (SocketIF.socketStatus.equals("Status <Bad>")) |
                     (!ReceiveCfg.fAddress.getText().equals(SocketIF.hostName) |
                    ((Number) ReceiveCfg.fDstPort.getValue()).intValue() != SocketIF.socketDstPort)
                    ) rcfg.reconnect.actionPerformed(new ActionEvent(this,
                        ActionEvent.ACTION_PERFORMED, "OK"));
                }
            else rcfg.reconnect.actionPerformed(new ActionEvent(this,
                        ActionEvent.ACTION_PERFORMED, "OK"));
            }
        
        frame.setVisible(false);
        
        // When fConnect is enabled, the route file in Mux.dirForRouFiles is processed under a
        // progress bar, which is handed postAction; if the file does not exist, the method returns
        // without starting postAction.
        postAction = new ReceiveCfg_receiveButton_actionAdapter(rcfg);
        if (rcfg.fConnect.isEnabled()) {
            File fl = new File(Mux.dirForRouFiles + File.separatorChar +
            rcfg.rouFileName);
            if (fl.exists() & fl.isFile()) {
                ProgressBar.go(new MakeRoute(fl), postAction);
                }
            return;
            }
        // With fConnect disabled the receive action starts at once.
        postAction.actionPerformed(new ActionEvent(this,
                ActionEvent.ACTION_PERFORMED, "OK"));
    
    }
    
    /**
     * Only a double click does anything: it applies the clicked station as the Get button does.
     */
    class doubleClick implements MouseListener {
        public void mousePressed(MouseEvent e) {
            }
        public void mouseReleased(MouseEvent e) {
            }
        public void mouseEntered(MouseEvent e) {
            }
        public void mouseExited(MouseEvent e) {
            }
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) getFromList();
            }
    }

    /**
     * Replaces the entry at the selected row with one built from the current form and saves;
     * valueChanged keeps the button disabled while no row is selected.
     */
    class UpdateButtonListener implements ActionListener {
        
        private StationList sl;
        
        public UpdateButtonListener(StationList _sl) {
            sl = _sl;
            }

        public void actionPerformed(ActionEvent e) {
            int index = list.getSelectedIndex();
            stationArrayList.remove(index);
            
            StationInfo station = new StationInfo();
            station.getFromBlank(sl);
            stationArrayList.add(index, station);
            // The new name is shown in the same row, keeping the two lists aligned.
            listModel.set(index, station.getUserName());
            
            saveList(); 
            }
        }
    
    /**
     * Sorts a copy with AlphabeticComparator and then rebuilds both lists from it, so they stay
     * parallel after sorting.
     */
    class SortButtonListener implements ActionListener {
        
        public SortButtonListener() {
            }

        public void actionPerformed(ActionEvent e) {
            java.lang.Object[] ar = stationArrayList.toArray();
            Arrays.sort(ar, new AlphabeticComparator());
            stationArrayList.clear();
            // Clearing the model also clears the selection, which disables Delete and Update
            // through valueChanged.
            listModel.clear();
            for (int j=0; j < ar.length ; j++) {
                stationArrayList.add(ar[j]);
                StationInfo station =
                        (StationInfo) stationArrayList.get(stationArrayList.size()-1);
                listModel.addElement(station.getUserName());
                }
            saveList(); 
            }
        }
    
    class GetButtonListener implements ActionListener {
        
        public GetButtonListener() {
            }

        public void actionPerformed(ActionEvent e) {
            getFromList();
            }
        }
    
    /**
     * Removes the selected row from both lists, then selects the row now at the same index, or the
     * one before it when the last row was removed: with three rows, deleting index 2 leaves two
     * rows and selects index 1.
     */
    class DeleteButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            int index = list.getSelectedIndex();
            listModel.remove(index);
            stationArrayList.remove(index);
            int size = listModel.getSize();
            if (size == 0) { //Nobody's left, disable deleting.
                deleteButton.setEnabled(false);
                } 
            else { //Select an index.
                if (index == listModel.getSize()) {
                    //removed item in last position
                    index--;
                    }
                list.setSelectedIndex(index);
                list.ensureIndexIsVisible(index);                
                }
            saveList(); 
            }
        }
    
    /**
     * Handles adding entries and tracks whether the name field is empty to enable or disable the
     * Add button.
     */
    class AddButtonListener implements ActionListener, DocumentListener {
        private boolean alreadyEnabled = false;
        private JButton button;
        private StationList sl;

        public AddButtonListener(JButton button, StationList _sl) {
            this.button = button;
            sl = _sl;
            }

        /**
         * Rejects an empty name or one already shown in the list with a beep and reselects the
         * field text.
         */
        public void actionPerformed(ActionEvent e) {
            String name = nameTextField.getText();
            //User didn't type in a unique name...
            if (name.equals("") || alreadyInList(name)) {
                Toolkit.getDefaultToolkit().beep();
                nameTextField.requestFocusInWindow();
                nameTextField.selectAll();
                return;
            }
            // The new entry goes right after the selected row, or first when nothing is selected:
            // with row 2 selected it is inserted at index 3.
            int index = list.getSelectedIndex(); //get selected index
            if (index == -1) { //no selection, so select the first item
                index = 0;
                }
            else { //select the item after the selected one
                index++;
                }
            listModel.insertElementAt(nameTextField.getText(), index);
            
            // Built from the current form, so the entry stores every field, not only the name.
            StationInfo station = new StationInfo();
            station.getFromBlank(sl);
            stationArrayList.add(index, station);
            
            //Reset the text field.
            nameTextField.requestFocusInWindow();
            // Emptying the field fires removeUpdate, which disables the Add button until a new
            // name is typed.
            nameTextField.setText("");
            //Move the selection and make it visible.
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
            saveList(); 
            }
            
        //This method tests for string equality.
        protected boolean alreadyInList(String name) {
            // Compares with equals against the displayed names, so names differing only in case
            // count as distinct.
            return listModel.contains(name);
            }
        
        //Required by DocumentListener.
        public void insertUpdate(DocumentEvent e) {
            enableButton();
            }

        //Required by DocumentListener.
        public void removeUpdate(DocumentEvent e) {
            handleEmptyTextField(e);
            }

        //Required by DocumentListener.
        public void changedUpdate(DocumentEvent e) {
            // Attribute changes re-enable the button only while the field still has text.
            if (!handleEmptyTextField(e)) {
                enableButton();
                }
            }

        /**
         * Turns the button on unless alreadyEnabled is set.
         */
        private void enableButton() {
            if (!alreadyEnabled) {
                button.setEnabled(true);
                }
            }

        /**
         * Returns true when the field is empty, after disabling the button, so callers know not to
         * enable it.
         */
        private boolean handleEmptyTextField(DocumentEvent e) {
            if (e.getDocument().getLength() <= 0) {
                button.setEnabled(false);
                alreadyEnabled = false;
                return true;
                }
            return false;
            }
    }
    
    public void valueChanged(ListSelectionEvent e) {
        // Waits for the final event of a selection change, so the form is reloaded once per
        // change.
        if (e.getValueIsAdjusting() == false) {
            if (list.getSelectedIndex() == -1) {
                deleteButton.setEnabled(false);
                updateButton.setEnabled(false);
                } 
            else {
                deleteButton.setEnabled(true);
                updateButton.setEnabled(true);
                // Copies the selected station into the form, which is what Update and Get then
                // read.
                StationInfo station = (StationInfo) stationArrayList.get(list.getSelectedIndex());
                station.fillBlank(this);
                }
        }
    }
    
    /**
     * Disposes any previous frame and builds a new panel, so the station file is read again each
     * time.
     */
    public static void createAndShowGUI(ReceiveCfg _rcfg) {
        if (frame != null) {
            frame.removeAll();
            frame.dispose();
            }
        frame = null;

        frame = new JInternalFrame("Stations List");

        JComponent newContentPane = new StationList(_rcfg);
        newContentPane.setOpaque(true);
        frame.setContentPane(newContentPane);
        frame.setFrameIcon(null);
        frame.setClosable(true);
        frame.pack();
        
        // With default sizing the frame sits against the right edge at y 1: a desktop 1200 wide
        // and a frame 500 wide give x 700.
        if (Mux.defaultSize) {
            stationFrameX = Mux.desktopFrameSize.width - frame.getSize().width;
            stationFrameY = 1;
            }
        
        frame.setLocation(stationFrameX, stationFrameY);
        Mux.desktop.add(frame);
        frame.setVisible(true);

        }
}
