/*
 * JButton that stores a numeric slot id plus class and board names through plain setters and
 * getters, with AnyBoard and internal frame references that this class never sets itself.
 */
package common;

import javax.swing.JButton;
import javax.swing.JInternalFrame;

public class SlotButton extends JButton {
	int id = 0;
	String className = null;
	String boardName = null;
	public AnyBoard anyBoard = null;
	JInternalFrame boardFrame = null;

	public SlotButton(int _id) {
	  super();
	  id = _id;
	}

	public void setId(int i) {id=i;}
	public int getId() {return id;}

	public void setClassName(String s) {className = s;}
	public String getClassName() {return className;}

	public void setBoardName(String s) {boardName = s;}
	public String getBoardName() {return boardName;}
}
