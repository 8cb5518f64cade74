/*
 * Edits a level as text. stopCellEditing accepts only text that parses as a float within min..max,
 * both ends included, and otherwise beeps and keeps the editor open.
 */
package common;

import java.awt.Toolkit;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

// Cell editor for levels from min to max; anything else beeps and keeps editing
public class DecimalEditor extends DefaultCellEditor {
  float minimum, maximum;

  public DecimalEditor(float min, float max) {
    super(new JTextField());
    minimum = min;
    maximum = max;
    ((JTextField)getComponent()).setHorizontalAlignment(JTextField.RIGHT);
  }

  public Object getCellEditorValue() {
    // The text is parsed again, so the table gets a Double, not the Float that was checked.
    return Double.valueOf(((JTextField)getComponent()).getText().trim());
  }

  public boolean stopCellEditing() {
    try {
      float d = Float.parseFloat(((JTextField)getComponent()).getText().trim());
      if (d >= minimum && d <= maximum) return super.stopCellEditing();
    } catch (NumberFormatException ex) {
    }
    Toolkit.getDefaultToolkit().beep();
    return false;
  }
}
