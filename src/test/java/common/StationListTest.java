/*
 * Edits the station list window. Entries are added, refused when their name repeats or is empty,
 * updated, deleted and sorted. The list is checked again after the window is disposed and
 * reopened.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.JButton;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

public class StationListTest {

  static String names() throws Exception {
    return Gui.edt(() -> {
      JList list = Gui.find(StationList.frame, JList.class, null);
      StringBuilder sb = new StringBuilder();
      // Entries are joined by single spaces, and trim drops the last one.
      for (int i = 0; i < list.getModel().getSize(); i++) sb.append(list.getModel().getElementAt(i)).append(' ');
      return sb.toString().trim();
    });
  }

  static void open() throws Exception {
    Gui.select("Directories");
    Gui.select("Receive Cfg. From MUX");
    Gui.click(Mux.itemPanel, "From list");
    // The wait covers both the creation of StationList.frame and its showing.
    Gui.waitFor(() -> StationList.frame != null && StationList.frame.isShowing(), 3000);
  }

  static void type(String name, int station) throws Exception {
    Gui.edt(() -> {
      StationList sl = (StationList)StationList.frame.getContentPane();
      sl.nameTextField.setText(name);
      sl.fStationNum.setValue(new Integer(station));
    });
  }

  @Test
  void addUpdateDeleteSortKeptInStationsSer() throws Exception {
    Gui.start(Gui.freePort());
    open();
    // A fresh list holds the single entry COM1.
    assertEquals("COM1", names());
    type("Zulu", 3);
    Gui.click(StationList.frame, "Add Item");
    type("alpha", 4);
    Gui.click(StationList.frame, "Add Item");
    assertEquals("COM1 Zulu alpha", names());
    // a repeated or empty name is refused
    type("Zulu", 5);
    Gui.click(StationList.frame, "Add Item");
    assertEquals("COM1 Zulu alpha", names());
    type("", 5);
    assertFalse(Gui.edt(() -> Gui.find(StationList.frame, JButton.class, "Add Item").isEnabled()));

    // Update the selected entry (Zulu) with a new name and station
    Gui.edt(() -> Gui.find(StationList.frame, JList.class, null).setSelectedIndex(1));
    type("Yankee", 7);
    Gui.click(StationList.frame, "Update Item");
    Gui.edt(() -> Gui.find(StationList.frame, JList.class, null).setSelectedIndex(0));
    Gui.click(StationList.frame, "Delete Item");
    // The order alpha, Yankee puts 'a' (97) before 'Y' (89), so sorting ignores case.
    Gui.click(StationList.frame, "Sort List");
    assertEquals("alpha Yankee", names());

    // the list is read back from stations.ser
    Gui.edt(() -> StationList.frame.dispose());
    open();
    assertEquals("alpha Yankee", names());
    Gui.edt(() -> Gui.find(StationList.frame, JList.class, null).setSelectedIndex(1));
    assertEquals("Yankee", Gui.edt(() -> ((StationList)StationList.frame.getContentPane()).nameTextField.getText()));
    assertEquals(7, Gui.edt(() -> ((Number)((StationList)StationList.frame.getContentPane()).fStationNum.getValue()).intValue()));
    Gui.noEdtErrors();
  }
}
