package common;

import javax.swing.JComboBox;

// Combo box that knows its place (a rack slot or a board's port)
public class BoardBox extends JComboBox {
  // 1-based slot of the rack box asked last: the slot of the board being created
  public static int slot = 0;
  int id;

  public BoardBox(int _id) {
    super();
    id = _id;
  }

  /**
   * Every call also records id + 1 as the 1-based slot.
   */
  public int getId() {
    slot = id + 1;
    return id;
  }
}
