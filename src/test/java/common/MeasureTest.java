/*
 * Sets an Rx PRBS test on TS 3 of stream 5 and presses Send (& Measure), which sends the change
 * and then opens the alarms' measurement panel; as the far end sends no PRBS, only sync-loss
 * seconds count. A second press with nothing changed opens the panel again without a new send
 * task, and a fresh receive shows the test kept by the station.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class MeasureTest {

  @Test
  void rxPrbsIsSentThenMeasured() throws Exception {
    int port = Gui.startStation(AlarmsTest.NETWORK);
    Gui.start(port);
    Gui.connect(port);
    Gui.receive();
    CrossTable ct = Mux.crossTable;
    // Index 4 shows stream 5 in the left table, stream index 4 in the arrays.
    Gui.edt(() -> ct.jComboBox[0].setSelectedIndex(4));
    CrossTableTest.popup(ct.tables[0], ct.popupIF, 3, 3, 0, "Rx PRBS");
    Gui.click(ct, "Send (& Measure)");
    Gui.waitFor(() -> CommonAlarms.mainPanel != null && CommonAlarms.mainPanel.measPanel.isShowing(), 20000);
    assertEquals("Sending to Mux", ProgressBar.frame.getTitle());
    assertTrue(ct.sended);
    // the far end sends no PRBS: sync loss seconds count, the measurement is not OK
    CommonAlarms alarms = CommonAlarms.mainPanel;
    Gui.waitFor(() -> Integer.parseInt(alarms.syncp.getText()) >= 2, 8000);
    Gui.edt(() -> {
      assertEquals("0", alarms.allOnes.getText());
      assertEquals("0", alarms.errs.getText());
      assertEquals("0.00000E00", alarms.errspr.getText());
      assertEquals("  ", alarms.okp.getText());
    });
    Gui.click(alarms, "Close");

    // nothing changed: the second press opens the alarms without sending
    ProgressTask sent = ProgressBar.task;
    Gui.click(ct, "Send (& Measure)");
    Gui.waitFor(() -> CommonAlarms.mainPanel != null && CommonAlarms.mainPanel.measPanel.isShowing(), 5000);
    // The same ProgressTask object means no new send was started.
    assertSame(sent, ProgressBar.task);
    Gui.click(CommonAlarms.mainPanel, "Close");
    Gui.receive();
    // Code 4 is the Rx PRBS test, as set on stream index 4, TS 3.
    assertEquals(4, Mux.crossTable.tests[4][3]);
    Gui.noEdtErrors();
  }
}
