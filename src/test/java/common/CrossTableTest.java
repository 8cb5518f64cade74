/*
 * Drives the cross-connect table of a new multiplexer through real mouse events: popup drags a
 * selection over one column and picks a right-click menu item, and cell reads a table cell as an
 * int, both on the event thread. The single test chains these steps on shared program state, so
 * each step sees the connections left by the one before: a two-way cross-connect, four refused
 * puts, a partial clear, timeslot tests, and last an FXO board's channels put onto a stream.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class CrossTableTest {

  /**
   * Sends the event straight to the table, 2 pixels inside the cell's rectangle so the point falls
   * in the cell and not on its border; the click count is always 1.
   */
  static void mouse(JTable table, int id, int mods, int button, int row, int col, boolean popup) {
    Rectangle r = table.getCellRect(row, col, true);
    table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), mods, r.x + 2, r.y + 2, 1, popup, button));
  }

  // Drags over rows row0-row1 of a column with the mouse and chooses an item of the right-click menu
  static void popup(JTable table, JPopupMenu menu, int row0, int row1, int col, String item) throws Exception {
    Gui.edt(() -> mouse(table, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, row0, col, false));
    // The press asks for focus, which arrives later through the focus system, so the drag and the
    // right-click are sent only once the table owns it; waiting over 3000 ms fails the test.
    Gui.waitFor(() -> table.isFocusOwner(), 3000);
    Gui.edt(() -> {
      mouse(table, MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON, row1, col, false);
      mouse(table, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON1, row1, col, false);
      // The right press carries the popup-trigger flag, which is what makes the table show its
      // menu at the last row.
      mouse(table, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, row1, col, true);
    });
    // Looks up the item by its exact text among the menu's direct children; null comes back when
    // none matches.
    JMenuItem mi = Gui.edt(() -> {
      for (int i = 0; i < menu.getComponentCount(); i++)
        if (menu.getComponent(i) instanceof JMenuItem && ((JMenuItem)menu.getComponent(i)).getText().equals(item))
          return (JMenuItem)menu.getComponent(i);
      return null;
    });
    // Queued with invokeLater rather than run through Gui.edt because the item's action may open a
    // modal message dialog, which would block invokeAndWait until the dialog closed.
    SwingUtilities.invokeLater(() -> {
      mi.doClick(0);
      menu.setVisible(false);
    });
    // Returns once the queued click has run, or once a modal dialog it opened is pumping events
    // and so runs this empty task.
    Gui.edt(() -> {});
  }

  /**
   * The int comes from hashCode, which for an Integer is its value, so the cell must hold a
   * non-null Integer; an empty connection reads as 0.
   */
  static int cell(int tbl, int row, int col) throws Exception {
    return Gui.edt(() -> Mux.crossTable.tables[tbl].getValueAt(row, col).hashCode());
  }

  @Test
  void crossConnectsTestsAndRefusals() throws Exception {
    Gui.start(Gui.freePort());
    RackTest.newMultiplexer();
    CrossTable ct = Mux.crossTable;

    // stream lists: the right table shows stream 5
    Gui.edt(() -> ct.jComboBox[1].setSelectedIndex(4));
    // Combo index 4 is stream 5; curStrm keeps the index, not the stream number.
    assertEquals(4, ct.curStrm[1]);

    // Get selected TS 1-5 of stream 1, Put selection at TS 10 of stream 5: bidirectional cross-connect
    popup(ct.tables[0], ct.popupCross, 1, 5, 1, "Get selected");
    popup(ct.tables[1], ct.popupCross, 10, 10, 1, "Put selection");
    // Column 3 holds the partner stream and column 4 the partner timeslot, and the row is the
    // timeslot; for i = 2, TS 12 of stream 5 shows stream 1 TS 3, and TS 3 of stream 1 shows
    // stream 5 TS 12.
    for (int i = 0; i < 5; i++) {
      assertEquals(1, cell(1, 10 + i, 3));
      assertEquals(1 + i, cell(1, 10 + i, 4));
      assertEquals(5, cell(0, 1 + i, 3));
      assertEquals(10 + i, cell(0, 1 + i, 4));
    }
    // the same place again overlaps; TS 0 only to TS 0; TS 16 is reserved with CAS; past TS 31
    popup(ct.tables[0], ct.popupCross, 1, 2, 1, "Get selected");
    // Two slots put at TS 9 would take TS 9 and 10, and TS 10 already carries the earlier
    // connection.
    popup(ct.tables[1], ct.popupCross, 9, 9, 1, "Put selection");
    assertTrue(Gui.closeDialog().startsWith("Timeslot overlaping"));
    popup(ct.tables[0], ct.popupCross, 0, 0, 1, "Get selected");
    popup(ct.tables[1], ct.popupCross, 3, 3, 1, "Put selection");
    assertTrue(Gui.closeDialog().contains("can be connected only to other TS 0"));
    // This four-slot selection stays as the taken one for the next two puts: at TS 15 it would
    // cover 15 to 18, across TS 16.
    popup(ct.tables[1], ct.popupCross, 20, 23, 1, "Get selected");
    popup(ct.tables[0], ct.popupCross, 15, 15, 1, "Put selection");
    assertEquals("Timeslot 16 in Stream 1 is reserved", Gui.closeDialog());
    // At TS 30 the same four slots would need 30 to 33.
    popup(ct.tables[0], ct.popupCross, 30, 30, 1, "Put selection");
    assertTrue(Gui.closeDialog().startsWith("Operation exceeds timeslot 31"));

    // Clear selected removes both directions
    popup(ct.tables[1], ct.popupCross, 10, 11, 1, "Clear selected");
    assertEquals(0, cell(1, 10, 3));
    assertEquals(0, cell(0, 1, 3));
    // Rows 10 and 11 of stream 5 were paired with TS 1 and 2 of stream 1, so those two are cleared
    // while TS 3 still points to stream 5.
    assertEquals(5, cell(0, 3, 3));

    // tests on timeslots, then removed
    popup(ct.tables[0], ct.popupIF, 20, 21, 0, "Loop");
    popup(ct.tables[0], ct.popupIF, 22, 22, 0, "Rx PRBS");
    assertEquals("Loop", Gui.edt(() -> ct.tables[0].getValueAt(21, 0)));
    // Rx PRBS is stored as code 4 for TS 22 of stream index 0; testStrm[1] reads 0 while it is set
    // and 255 after the removal below.
    assertEquals(4, ct.tests[0][22]);
    assertEquals(0, ct.testStrm[1]);
    popup(ct.tables[0], ct.popupIF, 20, 22, 0, "Remove selected tests");
    assertEquals(0, ct.tests[0][20] + ct.tests[0][22]);
    assertEquals(255, ct.testStrm[1]);

    // Put interface selection: channels 1-3 of an FXO board on streams 5-6 go to TS 2-4 of stream 6
    Gui.edt(() -> {
      // Picks the second board type for slot 0 and clicks the slot's button; the wait below
      // expects visibleSlot to become 1.
      BoardBox box = Mux.rack.sComboBox[0];
      box.setSelectedIndex(1);
      Rack.sButton[0].doClick(0);
    });
    AnyBoard fxo = Rack.sButton[0].anyBoard;
    Gui.waitFor(() -> Rack.visibleSlot == 1, 3000);
    // Rows 0 to 2 of the board's table are channels 1 to 3, taken through its connect menu in
    // column 0.
    popup(fxo.table, fxo.popupConnect, 0, 2, 0, "Get selected");
    popup(ct.tables[1], ct.popupIF, 2, 2, 0, "Put interface selection");
    // Channel 2 (row 1) lands on TS 2 + 1 = 3 of stream 6, and the stream table names it in row 3.
    assertEquals(6, Gui.edt(() -> fxo.table.getValueAt(1, fxo.colStrm)));
    assertEquals(3, Gui.edt(() -> fxo.table.getValueAt(1, fxo.colTS)));
    assertEquals("FXO-S1-Ch2", Gui.edt(() -> ct.tables[1].getValueAt(3, 0)));
    // Fails if any uncaught exception was recorded by the handler Gui.start installed, including
    // ones thrown on the event thread.
    Gui.noEdtErrors();
  }
}
