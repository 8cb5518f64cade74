package common;

// An item of a rack slot's board list
public class BoardChoice {
  String name;
  String className;
  public int boardId;

  public BoardChoice(String _name, String _className, int _boardId) {
    name = _name;
    className = _className;
    boardId = _boardId;
  }

  public String getClassName() {
    return className;
  }

  /**
   * The combo box shows the name, so toString returns it.
   */
  public String toString() {
    return name;
  }
}
