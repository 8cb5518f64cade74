/*
 * Edits a whole number as text. For example, with min 1 and max 32, the text "33" or "x" beeps,
 * returns false and leaves the cell in edit.
 */
package common;

import java.awt.Toolkit;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

// Cell editor for whole numbers from min to max; anything else beeps and keeps editing
public class IntegerEditor extends DefaultCellEditor {
  int minimum, maximum;

  public IntegerEditor(int min, int max) {
    super(new JTextField());
    minimum = min;
    maximum = max;
    ((JTextField)getComponent()).setHorizontalAlignment(JTextField.RIGHT);
  }

  public Object getCellEditorValue() {
    // The table gets an Integer parsed from the same trimmed text that stopCellEditing checked.
    return Integer.valueOf(((JTextField)getComponent()).getText().trim());
  }

  public boolean stopCellEditing() {
    try {
      int i = Integer.parseInt(((JTextField)getComponent()).getText().trim());
      if (i >= minimum && i <= maximum) return super.stopCellEditing();
    } catch (NumberFormatException ex) {
    }
    Toolkit.getDefaultToolkit().beep();
    return false;
  }
}
