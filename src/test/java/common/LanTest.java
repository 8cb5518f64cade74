/*
 * Starts the station program and points the Receive panel first at a free port where nothing
 * listens, then at the station, checking that the status text and the Receive button's enabled
 * state and colour follow each connection.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

public class LanTest {
  @Test
  void reconnectShowsTheStatusAndReceiveFollowsIt() throws Exception {
    int port = Gui.startStation(SendTest.NETWORK);
    Gui.start(port);
    assertEquals("Status <Bad>", Gui.connect(Gui.freePort()));
    // Flushes the event queue so the button reflects the failed connection.
    Gui.edt(() -> {});
    JButton button = Gui.edt(() -> Gui.find(Mux.itemPanel, JButton.class, "Receive configuration"));
    assertFalse(Gui.edt(() -> button.isEnabled()));
    assertEquals(Color.RED, Gui.edt(() -> button.getBackground()));
    assertEquals("Status <OK>", Gui.connect(port));
    // The button's enabling is waited for rather than read at once.
    Gui.waitFor(() -> button.isEnabled(), 3000);
    assertEquals(Color.GREEN, Gui.edt(() -> button.getBackground()));
    assertTrue(Gui.edt(() -> Gui.find(Mux.itemPanel, javax.swing.JLabel.class, "Status <OK>") != null));
    Gui.noEdtErrors();
  }
}
