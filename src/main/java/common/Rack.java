/*
 * Builds a Swing panel with one column per rack slot, each holding a label, a board selector and a
 * slot button, and seeds it from Mux.cfgMem, where each slot owns a 128-byte block starting at
 * 0x800. Choosing a board in a selector loads a class from the interfaces package by name and
 * wraps it in a hidden internal frame on Mux.desktop. Clicking a slot button shows that slot's
 * frame and hides the others. applyFunction writes every slot back into cfgMem and packs sixteen
 * CAS flags into two bytes. The static totalSlots and commonBoard must be set before construction,
 * because they fix how many slots are read and whether the last slot is shown apart as the common
 * board.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class Rack extends JPanel {

  /**
   * Each per-slot array has 15 entries, so totalSlots must not exceed 15.
   */
  JPanel        [] rSlot = new JPanel[15] ;
  JLabel        [] sLabel = new JLabel[15] ;
  BoardBox      [] sComboBox = new BoardBox[15] ;
  /**
   * Static so that the static setCasInCross can reach the buttons without a Rack instance.
   */
  public static SlotButton    [] sButton = new SlotButton[15] ;
  /**
   * One-based index of the slot whose frame is shown, or 0 when none is shown.
   */
  public static int visibleSlot = 0 ;
  public static int slotWhereMadeSelection = 0 ;
  /**
   * The button background captured after construction, used to clear the cyan highlight.
   */
  static Color idleCol ;
  public static int totalSlots = 0 ;


  /**
   * When true, the last slot is treated as the common board and placed in the right pane of a
   * split.
   */
  public static boolean commonBoard = true ;
  /**
   * Taken from byte 4 of each slot block; a true entry disables that slot's selector, and
   * applyFunction writes it back.
   */
  boolean [] fixedBoards = new boolean[15] ;
  /**
   * Board id from byte 0 of each slot block, matched against each choice's id to preselect the
   * selector.
   */
  int     [] boardsInSlots = new int[15] ;


  HideInterface hideInterface = new HideInterface() ;
  SlotButton slotButton ;



 BoardChoice [] boardChoice ;

 /**
  * Choices for ordinary slots in common-board mode; a choice with a null class name creates no
  * board object.
  */
 BoardChoice [] boardChoiceM =
      { new BoardChoice("Empty   ",null,0),
        new BoardChoice("FXO","FXO",26),
        new BoardChoice("FXS","FXS",42),
        new BoardChoice("E&M","EM",58),
	new BoardChoice("E1x2","E1x2",146),
	new BoardChoice("ISDN-NT","IsdnNT",182),
	new BoardChoice("ISDN-LT","IsdnLT",166)
      } ;



 /**
  * Used in place of boardChoiceM when commonBoard is false.
  */
 BoardChoice [] boardChoiceC =
      { new BoardChoice("4xE1","El4xe1",148)
      } ;

 /**
  * The common slot offers only these two choices, not the ordinary list.
  */
 public void MakeBoardChoiceCtrl(BoardBox brdChoice) {
   brdChoice.addItem( new BoardChoice("Com4xE1","Com4xE1",149) );
   brdChoice.addItem( new BoardChoice("8MB Opt",null,201) );
 }


  public Rack() {
   int base ;
   JSplitPane   splitPane ;

   if (commonBoard) {
     boardChoice = boardChoiceM ;
   } else {
     boardChoice = boardChoiceC ;
   }

   // The alarm button is enabled only when at least one slot exists.
   if (totalSlots > 0) {
     ReceiveAlarms.jButton1.setEnabled(true) ;
   } else {
     ReceiveAlarms.jButton1.setEnabled(false) ;
   }

   JPanel boardPanel = new JPanel() ;

   boardPanel.setLayout(new GridLayout(1,0) ) ;

   for( int i = 0 ; i < totalSlots ; i++) {
      // For example, the second slot (i = 1) starts at 0x800 + 128 = 0x880.
      base = 0x800 + (128 * i) ;
      boardsInSlots[i] = Mux.B2I(Mux.cfgMem[base]) ;
      fixedBoards[i] = Mux.cfgMem[base+4]==0 ? false : true ;
      rSlot[i] = new JPanel() ;
      sLabel[i] = new JLabel() ;
      sComboBox[i] = new BoardBox(i) ;
      sButton[i] = new SlotButton(i) ;

      rSlot[i].setLayout( new BorderLayout() ) ;
      rSlot[i].add(sLabel[i],BorderLayout.NORTH) ;
      rSlot[i].add(sComboBox[i],BorderLayout.SOUTH) ;
      rSlot[i].add(sButton[i],BorderLayout.CENTER) ;

      sLabel[i].setHorizontalAlignment(JLabel.CENTER) ;
      sButton[i].setText("Empty") ;

      // The listener is registered before the items are added. The selection made further down
      // therefore runs it, and that creates the board object whose icon is read below.
      sComboBox[i].addItemListener ( new Rack_choice_itemAdapter() ) ;
      // In common mode the last slot is not added to boardPanel; it becomes the right side of the
      // split pane.
      if ( i >= totalSlots-1 && commonBoard) {
        MakeBoardChoiceCtrl(sComboBox[i]) ;
	sLabel[i].setText("COMMON") ;
      } else {
	MakeBoardChoice(sComboBox[i]) ;
	if (! commonBoard) {
	  // Without a common board, the label comes from the configuration string at offset 0x13 of
	  // the slot block.
	  String st = Mux.getStringFromCfg(base+0x13) ;
	  sLabel[i].setText(st) ;
	} else {
	  sLabel[i].setText("Slot " + String.valueOf(i+1) ) ;
	}
	boardPanel.add( rSlot[i] ) ;
       }
      // If no choice carries the stored id, the selector keeps its first item and the button keeps
      // the text "Empty".
      for(int j = 0 ; j < sComboBox[i].getItemCount() ; j++) {
        BoardChoice boardChoice = (BoardChoice) sComboBox[i].getItemAt(j) ;

        if ( boardChoice.boardId == boardsInSlots[i]) {
	  ImageIcon imageIcon ;
          sComboBox[i].setSelectedIndex(j) ;
          imageIcon = null ;
          if (sButton[i].anyBoard != null) {
            imageIcon = sButton[i].anyBoard.getIcon() ;
	  }
	  // A board without an icon is shown as text with a wide margin; a board with an icon is shown
	  // with a thin margin and no text.
	  if ( imageIcon == null) {
            sButton[i].setMargin ( new Insets(10,10,10,10) ) ;
            sButton[i].setText( sComboBox[i].getSelectedItem().toString() ) ;
	  } else {
	    sButton[i].setText (null) ;
	    sButton[i].setMargin ( new Insets(1,1,1,1) ) ;
	    sButton[i].setIcon(imageIcon) ;
	  }
          break ;
        }
      }
      if (fixedBoards[i]) {
         sComboBox[i].setEnabled(false) ;
      }
      sButton[i].addActionListener ( new Rack_sButton_actionAdapter() ) ;
   } // for each slot


    JScrollPane boardView = new JScrollPane(boardPanel);
     Dimension minimumSize = new Dimension(400,50);
     boardView.setMinimumSize(minimumSize);

   if (commonBoard) {
     splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
     splitPane.setLeftComponent(boardView);
     // Needs totalSlots of at least 1, since the last slot's panel is taken here.
     splitPane.setRightComponent(rSlot[totalSlots-1]);
     splitPane.setDividerLocation(400);
     splitPane.setPreferredSize(new Dimension(480,335));

     this.add(splitPane);

   } else {
      if (commonBoard) {
        boardView.setPreferredSize(new Dimension(525,335));
      } else {
        boardView.setPreferredSize(new Dimension(525,100));
      }
      this.add (boardView);
   }


   /* now all slots */

   for( int i = 0 ; i < totalSlots ; i++) {
     // Lets each existing board reload its own state after all slots have been built.
     if (sButton[i].anyBoard != null) {
       sButton[i].anyBoard.reloadFunction() ;
     }
     base = 0x800 + (128 * i);
   }

   // Reads slot 0, so at least one slot must exist.
   idleCol = sButton[0].getBackground() ;
   Mux.crossTable.updateIFDescriptions() ;
   Mux.crossTable.jComboBox[0].setSelectedIndex(0) ;
   Mux.crossTable.jComboBox[1].setSelectedIndex(1) ;
   setCasInCross() ;
}

/**
 * Clears the flag for every stream, then lets each slot that has both a frame and a board object
 * set its own flags.
 */
public static void setCasInCross() {
   for (int i =0 ; i < Mux.maxStreams ;i++)
     Mux.crossTable.cas[i] = false ;

   for( int i = 0 ; i < totalSlots ; i++) {
     if (sButton[i].boardFrame != null) {
       if (sButton[i].anyBoard != null) {
         sButton[i].anyBoard.setCasInCross() ;
       }
     }
   }
}


/**
 * A slot without a board gets its whole 128-byte block zeroed. Byte 4 is written after the board's
 * own write, so the fixed flag always wins there.
 */
public void applyFunction() {
  int base ;

  for( int i = 0 ; i < totalSlots ; i++) {
    base = 0x800 + (128 * i);
    if (sButton[i].anyBoard != null) {
      sButton[i].anyBoard.applyFunction() ;
    } else {
      for(int k = 0 ; k < 128 ; k++) {
        Mux.cfgMem[base + k]  = (byte)0 ;
      }
    }
    Mux.cfgMem[base + 4]  = (fixedBoards[i]  ? (byte)1 : (byte)0)  ;
    Mux.allowSendingBrdVar[i] = true ;
  }
  setCasInCross() ;
  // Each step shifts right and sets bit 15, so cas[0] ends at bit 0 and cas[15] at bit 15. For
  // example, only cas[0] and cas[3] set gives 0x0009.
  int k = 0 ;
  for(int i = 0 ; i < 16 ; i++) {
    k >>=1 ;
    k |= Mux.crossTable.cas[i] ? 0x8000:0 ;
  }
  // Low byte at 0xf6e, high byte at 0xf6f.
  Mux.cfgMem[0xf6e] = (byte) (k) ;
  Mux.cfgMem[0xf6f] = (byte) (k >> 8) ;
}


public void MakeBoardChoice(BoardBox brdChoice) {
 for( int i =0 ; i < boardChoice.length ; i++)
      brdChoice.addItem( boardChoice[i] ) ;
}

/**
 * Rebuilds the shared description list from scratch, asking each slot that has a board object.
 */
public void fillDesctiptions() {
  Mux.descriptions.clearAll() ;
  for(int i = 0 ;  i < totalSlots ; i++) {
    if (sButton[i].anyBoard != null) {
      sButton[i].anyBoard.addDescriptions() ;
    }
  }
}


public void sButton_actionPerformed(ActionEvent e) {
  ;
}

public void choice_itemStateChanged(ItemEvent e) {
}


/**
 * Marks Mux.hideIF when a board frame is closed; a slot button click clears it again.
 */
class HideInterface implements InternalFrameListener {

   public void internalFrameOpened(InternalFrameEvent e) {
   }

   public void internalFrameClosing(InternalFrameEvent e) {
     Mux.hideIF = true ;
   }

   public void internalFrameClosed(InternalFrameEvent e) {
     Mux.hideIF = true ;
   }

   public void internalFrameIconified(InternalFrameEvent e) {
   }

   public void internalFrameDeiconified(InternalFrameEvent e) {
   }

   public void internalFrameActivated(InternalFrameEvent e) {
   }

   public void internalFrameDeactivated(InternalFrameEvent e) {
   }

 } /* hideinterface */

  class Rack_sButton_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
       // Reset first; the deferred task sets it to the clicked slot only if that slot has a board.
       visibleSlot = 0 ;
       slotButton = (SlotButton) e.getSource() ;

       SwingUtilities.invokeLater( new Runnable() {
         public void run() {
           Mux.hideIF = false ;
           // The clicked slot is highlighted cyan and its frame shown, and every other board frame
           // is hidden. Slots without a board only get the idle colour.
           for (int i = 0 ; i < sButton.length ; i++) {
             if ( sButton[i] != null) {
               if (sButton[i].anyBoard != null) {
                 if ( sButton[i] == slotButton) {
                   sButton[i].setBackground(java.awt.Color.cyan) ;
		   sButton[i].boardFrame.setVisible(true) ;
                   visibleSlot = i + 1 ;
		  } else {
                   sButton[i].setBackground(idleCol) ;
		   sButton[i].boardFrame.setVisible(false) ;
		 }

	       } else {
                 sButton[i].setBackground(idleCol) ;
	       }
               setCasInCross() ;
	       Mux.crossTable.updateIFDescriptions() ;
             }
          }
        }
      } ) ;
    }
  }

  class Rack_choice_itemAdapter implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      // Only the SELECTED event is handled, so each change is processed once, using the new item.
      if (e.getStateChange() == ItemEvent.DESELECTED) {
        return;
      }
      BoardBox boardBox = (BoardBox)e.getSource();
      int id = boardBox.getId() ;
      BoardChoice boardChoice = (BoardChoice)boardBox.getSelectedItem() ;

      sButton[id].setClassName(boardChoice.getClassName() ) ;
      if (boardChoice.toString() != sButton[id].getBoardName() ) {
        sButton[id].setBoardName(boardChoice.toString() ) ;
        sButton[id].setText(boardChoice.toString() ) ;
	sButton[id].setIcon(null) ;

	sButton[id].setBackground(idleCol) ;

	// The previous board's connections are cleared and its frame disposed before the slot is
	// rebuilt.
	if (sButton[id].anyBoard != null) {
	  sButton[id].anyBoard.clearConnections() ;
	  sButton[id].boardFrame.dispose() ;
	  sButton[id].boardFrame = null ;
	  sButton[id].anyBoard = null ;
	}
        if (sButton[id].getBoardName() != "Empty") {
          String className = sButton[id].getClassName() ;
          if (className != null ) {
          try {
            // Loads interfaces.<className> by reflection through its no-argument constructor. On
            // any of the three caught failures the exception is printed and the slot stays without
            // a board.
            sButton[id].anyBoard = (AnyBoard) Class.forName("interfaces." + className ).newInstance() ;
	    ImageIcon imageIcon = null ;
            if (sButton[id].anyBoard != null) {
              imageIcon = sButton[id].anyBoard.getIcon() ;
	    }
	    if (imageIcon != null) {
	      sButton[id].setText(null) ;
	      sButton[id].setMargin ( new Insets(1,1,1,1) ) ;
	      sButton[id].setIcon(imageIcon) ;
	    }
	    sButton[id].boardFrame = new JInternalFrame() ;
	    sButton[id].boardFrame.setTitle(sButton[id].anyBoard.getFrameName() + " Slot " + (id+1)) ;
	    sButton[id].boardFrame.addInternalFrameListener(hideInterface) ;
	    sButton[id].boardFrame.setFrameIcon(null) ;
	    sButton[id].boardFrame.getContentPane().add( sButton[id].anyBoard ) ;
	    sButton[id].boardFrame.setClosable(true) ;
	    // Closing only hides the frame, so the slot button can show it again.
	    sButton[id].boardFrame.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE) ;
            sButton[id].boardFrame.pack() ;
            // Places the frame at the left edge, with its bottom at the desktop's recorded height.
            sButton[id].boardFrame.setLocation(1,Mux.desktopFrameSize.height - sButton[id].boardFrame.getSize().height ) ;
            Mux.desktop.add(sButton[id].boardFrame) ;
	    // Kept hidden until its slot button is clicked.
	    sButton[id].boardFrame.setVisible(false) ;

          } catch (ClassNotFoundException ex) {
            System.out.println(ex) ;
          } catch (IllegalAccessException ex) {
            System.out.println(ex) ;
          } catch (InstantiationException ex) {
            System.out.println(ex) ;
	  }
	  }
	}
      }
    }
  }

} /* class Rack */
