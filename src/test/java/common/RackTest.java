/*
 * Builds a new 15-slot multiplexer and fills slots with boards through their combo boxes. For each
 * board it checks the button, slot number and frame, then the cell editors, level clamping,
 * collected descriptions and emptying a slot. The helpers choose a board by its trimmed name and
 * edit one cell of row 2 through the table's editor.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

public class RackTest {

  static void choose(int slot, String board) throws Exception {
    Gui.edt(() -> {
      // Compares trimmed item text, so a padded entry such as "Empty   " matches "Empty"; with no
      // match the selection stays as it was.
      BoardBox box = Mux.rack.sComboBox[slot];
      for (int i = 0; i < box.getItemCount(); i++)
        if (box.getItemAt(i).toString().trim().equals(board)) box.setSelectedIndex(i);
    });
  }

  // New multiplexer: a service function behind Mux.ignorePass, which the test sets itself
  static void newMultiplexer() throws Exception {
    // Set before "New" is selected, since the function sits behind it.
    Mux.ignorePass = true;
    Gui.select("New");
    Gui.edt(() -> Gui.find(Mux.itemPanel, JRadioButton.class, "Flexible multiplexsor").doClick());
    Gui.click(Mux.itemPanel, "Create new device");
    // Waiting for totalSlots == 15 also waits for the rack frame of the new device to be built.
    Gui.waitFor(() -> Mux.rackFrame != null && Mux.rackFrame.isShowing() && Rack.totalSlots == 15, 5000);
  }

  @Test
  void boardsOfTheMultiplexerOpenEditAndGo() throws Exception {
    Gui.start(Gui.freePort());
    newMultiplexer();

    String[] boards = {"FXO", "FXS", "E&M", "E1x2", "ISDN-NT", "ISDN-LT"};
    for (int i = 0; i < boards.length; i++) {
      final int slot = i;
      choose(slot, boards[i]);
      assertEquals(boards[i], Gui.edt(() -> Rack.sButton[slot].getText()));
      // slotNum counts from 1: slot index 0 gives slotNum 1 and a frame title ending "Slot 1".
      assertEquals(slot + 1, Gui.edt(() -> Rack.sButton[slot].anyBoard.slotNum));
      Gui.edt(() -> Rack.sButton[slot].doClick(0));
      Gui.waitFor(() -> Rack.sButton[slot].boardFrame.isShowing(), 3000);
      assertTrue(Gui.edt(() -> Rack.sButton[slot].boardFrame.getTitle()).endsWith("Slot " + (slot + 1)));
      // a description is edited in the board's table
      Gui.edt(() -> Rack.sButton[slot].anyBoard.table.setValueAt("line " + slot, 0, 1));
    }
    Gui.edt(() -> Rack.sButton[14].doClick(0));
    // The wait also requires slot 5's frame to be hidden, so opening one board frame must close
    // the one opened before.
    Gui.waitFor(() -> Rack.sButton[14].boardFrame.isShowing() && !Rack.sButton[5].boardFrame.isShowing(), 3000);
    Gui.edt(() -> Gui.findAll(Rack.sButton[14].anyBoard, JTextField.class, null).get(0).setText("trunk"));

    // the level editors of an analog board refuse values out of range
    AnyBoard fxo = Rack.sButton[0].anyBoard;
    // In row 2, column 4 refuses 7.5 and keeps -3.5, and column 5 refuses non-numeric text.
    assertFalse(Gui.edt(() -> edit(fxo, 4, "7.5")));
    assertTrue(Gui.edt(() -> edit(fxo, 4, "-3.5")));
    assertEquals(-3.5, ((Number)Gui.edt(() -> fxo.table.getValueAt(2, 4))).doubleValue());
    assertFalse(Gui.edt(() -> edit(fxo, 5, "abc")));
    // an E&M channel in 4-wire mode: a Tx level below the 4-wire range is kept as the lowest one
    AnyBoard em = Rack.sButton[2].anyBoard;
    // True in column 4 of row 2 sets 4-wire mode; -18 passes the editor but after applyFunction
    // and reloadFunction reads back as -16.3, within 0.01.
    Gui.edt(() -> em.table.setValueAt(Boolean.TRUE, 2, 4));
    assertTrue(Gui.edt(() -> edit(em, 5, "-18")));
    Gui.edt(() -> {
      Mux.rack.applyFunction();
      em.reloadFunction();
    });
    assertEquals(-16.3, ((Number)Gui.edt(() -> em.table.getValueAt(2, 5))).doubleValue(), 0.01);

    // the descriptions are collected from the boards, with the name of the ISDN-NT's third port
    Gui.edt(() -> Gui.findAll(Rack.sButton[4].anyBoard, JTextField.class, null).get(2).setText("port 3"));
    Gui.edt(() -> Mux.rack.fillDesctiptions());
    // The third text field of the ISDN-NT in slot 4 must come back as the last name in
    // descriptions.list[4].
    assertEquals("port 3", Mux.descriptions.getName(4, Mux.descriptions.list[4].size() - 1));
    assertEquals(26, Mux.descriptions.boardId[0]);
    assertEquals("line 0", Mux.descriptions.getName(0, 0));
    assertEquals("line 5", Mux.descriptions.getName(5, 0));

    choose(0, "Empty");
    // Emptying slot 0 removes its board, and the button keeps the padded text "Empty   ".
    assertNull(Gui.edt(() -> Rack.sButton[0].anyBoard));
    assertEquals("Empty   ", Gui.edt(() -> Rack.sButton[0].getText()));
    Gui.noEdtErrors();
  }

  static boolean edit(AnyBoard board, int col, String text) {
    // Starts editing row 2 of the given column, so getEditorComponent returns the text field that
    // is typed into.
    board.table.editCellAt(2, col);
    ((JTextField)board.table.getEditorComponent()).setText(text);
    // stopCellEditing returns false when the editor rejects the text and leaves editing active;
    // cancelling then ends it, so the next edit starts clean.
    boolean ok = board.table.getCellEditor().stopCellEditing();
    if (!ok) board.table.getCellEditor().cancelCellEditing();
    return ok;
  }
}
