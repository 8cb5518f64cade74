/*
 * Abstract Swing panel that every board window builds on: it owns the board table, the Send and
 * Alarms buttons, the fill popup and the per-slot config base, and leaves board-specific drawing
 * and actions to subclasses. Row and column selection listeners copy the selected range into
 * public fields and call showConnection, while a focus listener redraws the streams in the cross
 * table. Pressing Alarms builds a fresh alarm frame, disables the rest of the desktop and starts
 * an AlarmTask. Close stops that task, re-enables everything and drops the frame, so the next
 * press builds it again.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Superclass for board window including all common components of the
 * board window for every type of board
 */

public abstract class AnyBoard extends JPanel implements AlarmInterface {
  /**
   * Main board table; its original selection colour is saved in the constructor so focus handling
   * can restore it.
   */
  public InterfaceJTable table = new InterfaceJTable();
  public JButton sendButton = new JButton();
  public JButton alarmButton = new JButton();

  public JButton resetAlarmButton;
  public JButton closeAlarmButton;
  public JPanel southButtonPane;
  public JPanel northButtonPane;
  public JPanel tableContainer = new JPanel();


  public JPanel alarmPanel;
  public JPanel alarmNorthButtonPane;
  public JPanel alarmSouthButtonPane;
  public JScrollPane alarmCenterButtonPane;
  public JInternalFrame alarmFrame;

  public JTable alarmTable;
  AlarmTask task;

  /**
   * Stream index chosen on this board; subclasses turn it into cross-table stream numbers.
   */
  public int selectedStrm = 0;

  /**
   * Fixed column indexes of the board table, 0 to 6, from channel to loop.
   */
  public int colChan = 0;
  public int colDescription = 1;
  public int colStrm = 2;
  public int colTS = 3;
  public int colTxLev = 4;
  public int colRxLev = 5;
  public int colLoop = 6;

  public int minDoubleStream = 2;
  public int maxDoubleStream = 7;

  public int slotNum = 0;
  Color selColorInFocus;
  /**
   * Byte offset of this slot's block in the config file, set by setBaseInCfgFile.
   */
  public int cfgBase;

  /**
   * Static, so shared by every board: false makes the next focus gain on any board skip the redraw
   * once and then set it back to true.
   */
  static boolean dsplStrms = true;

  public JPopupMenu popupConnect;
  public JPopupMenu popupFill;
  /**
   * Set to false by every new row or column selection; subclasses set it to true when the
   * selection is taken.
   */
  public boolean validSel = false;

  public abstract String getFrameName();
  public abstract String getBoardName();
  public abstract String getIFDescription(int col);
  public abstract void changeSelection(int row);
  public abstract void clearConnections();
  public abstract int getIfBoardChannel(int col);
  public abstract void displayStrmsInCrossTable();
  public abstract void showConnection();
  public abstract void applyFunction();
  public abstract void reloadFunction();
  public abstract void alarmInit();
  public abstract void addDescriptions();
  public abstract void maybeShowPopup(MouseEvent e);
  public abstract void fillSelected();
  public abstract int getBoardId();
  public abstract SyncChoice[] getSync();
  public abstract ImageIcon getIcon();
  public abstract void connectIF(int row);
  public abstract void setCasInCross();

  //Board Table selections
  public int selectedMinRow;
  public int selectedMaxRow;
  public int selectedCol;

  public AnyBoard() {
    // Copies the static BoardBox.slot, so that value must be set before a board is constructed;
    // setBaseInCfgFile at the end depends on it.
    slotNum = BoardBox.slot;
    createFillPopupMenu();
    sendButton.addActionListener(new AnyBoard_sendButton_actionAdapter());
    alarmButton_actionAdapter = new AnyBoard_alarmButton_actionAdapter();

    alarmButton.addActionListener(alarmButton_actionAdapter);
    // Read before any focus event can change the selection background, so it holds the table's
    // default colour.
    selColorInFocus = table.getSelectionBackground();
    table.getTableHeader().setReorderingAllowed(false);

//Board box will be displayed correct streams, not strms from the previous adapter
    displayCorrectStrmsInCrossTableWhenFocusBoard();
    sendButton.setText("Send");
    alarmButton.setText("Alarms");
    tableContainer.setLayout(new BorderLayout());

    // Both mismatch fields start hidden; subclasses add them to the alarm layout and show one
    // based on alarm data.
    mismatchedBoard = new JTextField("Board Mismatched");
    mismatchedBoard.setEditable(false);
    mismatchedBoard.setBackground(Color.RED);
    mismatchedBoard.setVisible(false);

    mismatchedVersion = new JTextField("Version Mismatched");
    mismatchedVersion.setEditable(false);
    mismatchedVersion.setBackground(Color.RED);
    mismatchedVersion.setVisible(false);

    southButtonPane = new JPanel();
    southButtonPane.setLayout(new BoxLayout(southButtonPane,BoxLayout.LINE_AXIS));
    southButtonPane.add(sendButton);

    southButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
    southButtonPane.add(alarmButton);
    southButtonPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

    northButtonPane = new JPanel();
    northButtonPane.setLayout(new BoxLayout(northButtonPane,
        BoxLayout.LINE_AXIS));
    northButtonPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

    //Set base for write/read to cfg file
    //each slot has 128 (offset 0x80) byte in cfg file

    setBaseInCfgFile();
  }
  public void hideAlarms() {
    alarmNorthButtonPane.setVisible(false);
  }
  public void clearSelection() {
    table.clearSelection();
  }

  /**
   * Each slot gets a 128-byte block starting at 2048, so slot 1 gives 2048 and slot 3 gives
   * 128*2+2048 = 2304.
   */
  public void setBaseInCfgFile() {
    cfgBase = 128*(slotNum-1)+2048;
  }
  //Table gets the focus, so display correct stream configuration
  public void displayCorrectStrmsInCrossTableWhenFocusBoard() {
    table.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        // When the flag was cleared, this focus gain skips the redraw and only re-arms the flag
        // for the next one.
        if(dsplStrms) {
          displayStrmsInCrossTable();
          table.setSelectionBackground(selColorInFocus);
          showConnection();
        }
        else dsplStrms = true;
      }
      public void focusLost(FocusEvent e) {
        // Greys the selection while the table is unfocused, so only the focused board shows the
        // normal colour.
        table.setSelectionBackground(Color.GRAY);

      }
    });
  }
  public void setSelection() {
    table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    ListSelectionModel rowSM = table.getSelectionModel();
     ListSelectionModel colSM =
      table.getColumnModel().getSelectionModel();

    rowSM.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Ignores intermediate events while a drag is still in progress, so the connection is
        // redrawn once per finished selection.
        if (e.getValueIsAdjusting()) {
          return;
        }
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (!lsm.isSelectionEmpty()) {

           selectedMinRow = lsm.getMinSelectionIndex();
           selectedMaxRow = lsm.getMaxSelectionIndex();
           showConnection();
           validSel = false;
           // A new selection voids any earlier take and also resets the cross table's
           // stream-changed flag.
           Mux.crossTable.streamChanged = false;
        }
      }
    });
    // Cell selection plus column selection lets a rectangle of cells be chosen, tracked by the two
    // listeners.
    table.setCellSelectionEnabled(true);

    table.setColumnSelectionAllowed(true);

    colSM.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
          return;
        }
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        if (!lsm.isSelectionEmpty()) {

           // Only the lowest selected column is kept; a multi-column selection is reduced to its
           // first column.
           selectedCol = lsm.getMinSelectionIndex();
           showConnection();
           validSel = false;
           Mux.crossTable.streamChanged = false;
        }
      }
    });



  }


  public void createFillPopupMenu() {
    popupFill = new JPopupMenu();
    // Items are told apart by mnemonic in FillItemListener; Cancel gets no listener, so choosing
    // it just closes the popup.
    JMenuItem menuItem = new JMenuItem("Fill selected", KeyEvent.VK_1);
    menuItem.addActionListener(new FillItemListener());
    popupFill.add(menuItem);
    popupFill.addSeparator();

    popupFill.addSeparator();
    menuItem = new JMenuItem("Cancel", KeyEvent.VK_2);
    popupFill.add(menuItem);
  }

  //Event listener in the pop up menu
  class FillItemListener implements ActionListener  {

    public void actionPerformed (ActionEvent e) {

      // Only the VK_1 mnemonic, the Fill selected item, triggers an action.
      int mn = ((JMenuItem)e.getSource()).getMnemonic();
      if (mn==KeyEvent.VK_1) {

      fillSelected();
      }
    }

  }

  public void setMouseListener() {
    table.addMouseListener(new MouseListener() {
      public void mouseClicked(MouseEvent e) { }
      public void mouseEntered(MouseEvent e) {}
      public void mouseExited(MouseEvent e) {}
      // Both press and release are forwarded because Swing platforms report the popup trigger on
      // either event.
      public void mousePressed(MouseEvent e) { maybeShowPopup(e); }
      public void mouseReleased(MouseEvent e) { maybeShowPopup(e); }
    });
  }

  public void startDisplayAlarms() {
    // Queued to run later on the event thread; the rest of this method runs at once, so the alarm
    // frame is built before the other windows are disabled.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        Mux.setDisabledAll(Mux.crossTable.getComponents());
        Mux.setDisabledAll(Mux.rack.getComponents());
        Mux.setDisabledAll(Mux.splitPane.getComponents());
        if (CommonAlarms.alarmFrame != null) Mux.setDisabledAll(CommonAlarms.alarmFrame.getComponents());
        // Disables the open board window of the visible slot too; a visibleSlot of 0 means none is
        // shown, and the index is slot minus one.
        if (Rack.visibleSlot != 0 &&  Rack.sButton[Rack.visibleSlot-1].boardFrame != null) {

          Mux.setDisabledAll(Rack.sButton[Rack.visibleSlot-1].anyBoard.getComponents());
        }
      }
    });

    // Saved so the AlarmTask created at the end gets this board.
    anyBoard = this;
    alarmPanel = new JPanel();
    resetAlarmButton = new JButton("Reset");
    closeAlarmButton = new JButton("Close");
    alarmSouthButtonPane = new JPanel();
    alarmNorthButtonPane = new JPanel();
    alarmTable = new JTable();
    alarmTable.getTableHeader().setReorderingAllowed(false);
    alarmNorthButtonPane.setLayout(new BorderLayout());
    alarmSouthButtonPane.setLayout(new BoxLayout(alarmSouthButtonPane,BoxLayout.LINE_AXIS));
    alarmSouthButtonPane.add(resetAlarmButton);
    alarmSouthButtonPane.add(new JSeparator(SwingConstants.VERTICAL));
    alarmSouthButtonPane.add(closeAlarmButton);

    alarmSouthButtonPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    closeAlarmButton.addActionListener(new AnyBoard_closeAlarmButton_actionAdapter());
    resetAlarmButton.addActionListener(new AnyBoard_resetAlarmButton_actionAdapter());

    // Reuses the shared ExceptionMessage text area as the centre of the alarm panel and clears any
    // earlier text from it.
    alarmCenterButtonPane = new JScrollPane(ExceptionMessage.taskOutput);

    ExceptionMessage.taskOutput.replaceRange("",0,ExceptionMessage.taskOutput.
        getDocument().getLength());

    alarmFrame = new JInternalFrame();
    alarmFrame.setTitle("Alarms from " + getFrameName() +
        " Slot " + slotNum);
    alarmFrame.setFrameIcon(null);
    // Must run after the alarm table and north pane exist and before the panel is put together,
    // because subclasses fill the north pane here.
    alarmInit();

    alarmPanel.setLayout(new BorderLayout());

    alarmPanel.add(alarmNorthButtonPane, BorderLayout.NORTH);
    alarmPanel.add(alarmCenterButtonPane, BorderLayout.CENTER);
    alarmPanel.add(alarmSouthButtonPane, BorderLayout.SOUTH);
    alarmFrame.getContentPane().add(alarmPanel);

    alarmFrame.pack();

    // With the default size the frame is centred, e.g. desktop width 1000 and frame 400 gives x =
    // 300; otherwise the last static position is reused for every board.
    if (Mux.defaultSize) {
      alarmFrameX = (Mux.desktopFrameSize.width - alarmFrame.getSize().width)/2;

      alarmFrameY = (Mux.desktopFrameSize.height - alarmFrame.getSize().height)/2;
    }
    alarmFrame.setLocation(alarmFrameX,alarmFrameY);
    Mux.desktop.add(alarmFrame);
    alarmFrame.setVisible(true);
    // Kept hidden until alarm data arrives; subclasses show it again when they process alarms.
    alarmNorthButtonPane.setVisible(false);
    task = new AlarmTask(anyBoard);
  }

  //Event action for send button
  class AnyBoard_sendButton_actionAdapter implements java.awt.event.ActionListener {

    public void actionPerformed(ActionEvent e) {
      // Applies every board in the rack before starting the download with a progress bar.
      Mux.rack.applyFunction();

      ProgressBar.go (new Download(2048, 15, 128), null);

    }
  }

  public JTextField mismatchedBoard;
  public JTextField mismatchedVersion;
  /**
   * Static, so all boards share one alarm frame position.
   */
  static int alarmFrameX = 0;
  static int alarmFrameY = 0;
  ActionListener alarmButton_actionAdapter;
  /**
   * Value handed to task.stop when the alarm frame is closed; null unless the alarms were opened
   * through the "common" command.
   */
  ActionListener back = null;
  AnyBoard anyBoard;
  class AnyBoard_alarmButton_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (e.getActionCommand() == "common") back = CommonAlarms.mainPanel.sa;
      else {
        // Clears the shared Mux component list before a board's own alarms open.
        Mux.components.clear();
        back = null;
      }
      startDisplayAlarms();
    }
  }

  class AnyBoard_closeAlarmButton_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Stops the alarm task before its frame is torn down, then queues re-enabling of the desktop
      // on the event thread.
      task.stop(back);

      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          Mux.setEnabledAll();
        }
      });
      ClearCfg.removeComp(alarmPanel.getComponents());

      alarmPanel.removeAll();
      // Panel and frame are set to null, so a later startDisplayAlarms must build them again.
      alarmPanel = null;

      ClearCfg.removeComp(alarmFrame.getComponents());
      alarmFrame.removeAll();
      alarmFrame.dispose();
      alarmFrame = null;

      System.gc();
    }
  }

  class AnyBoard_resetAlarmButton_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Only raises the shared reset flag; the reset itself is done by whatever reads
      // GetAlarms.resetAlarm.
      GetAlarms.resetAlarm = true;
    }
  }

}
