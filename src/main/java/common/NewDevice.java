/*
 * Builds a panel that sets up a new device configuration and can fill it with a random
 * crossconnect pattern. The constructor lays out the controls and attaches two inner listeners.
 * start() shows the scramble controls and enables the multiplexer choice only when Mux.ignorePass
 * is set. The create button clears the configuration, rebuilds Mux.cfgMem for the chosen device
 * type and lowers the ports limit to the new stream count. The scramble button links every usable
 * timeslot in the chosen port range into one random cycle and hands each link to
 * Conversions.makeCrossconnect.
 */
package common;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Random;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class NewDevice extends JPanel implements ConfigurationStart {

  JButton newButton = new JButton();
  JRadioButton mux = new JRadioButton("Flexible multiplexsor");
  JRadioButton cross = new JRadioButton("Crossconnector");
  ButtonGroup group = new ButtonGroup();
  JButton scramble = new JButton("Scramble");
  /**
   * Lower bound of the port range for scrambling; it accepts 1 to 32 and starts at 1.
   */
  JFormattedTextField minPort;
  /**
   * Upper bound of the port range for scrambling; it starts at 32 and is reset to Mux.maxStreams
   * when a device is created.
   */
  JFormattedTextField ports;
  /**
   * Kept as a field because the create action lowers its maximum to the new stream count.
   */
  NumberFormatter portsFormatter;

  public NewDevice() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    newButton.setText("Create new device");
    newButton.addActionListener(new NewDevice_newButton_actionAdapter());
    scramble.addActionListener(new NewDevice_scramble_actionAdapter());
    // The crossconnector is the default, and the ButtonGroup lets only one type be selected at a
    // time.
    cross.setSelected(true);
    group.add(mux);
    group.add(cross);

    NumberFormat portsFormat = NumberFormat.getNumberInstance();
    ports = new JFormattedTextField(portsFormat);
    portsFormatter = new NumberFormatter(portsFormat);
    portsFormatter.setFormat(portsFormat);
    portsFormatter.setMinimum(new Integer(1));
    portsFormatter.setMaximum(new Integer(32));
    portsFormatter.setOverwriteMode(true);
    ports.setFormatterFactory(new DefaultFormatterFactory(portsFormatter));
    ports.setColumns(2);
    ports.setValue(new Integer(32));

    minPort = new JFormattedTextField(portsFormat);
    NumberFormatter minPortFormatter = new NumberFormatter(portsFormat);
    minPortFormatter.setFormat(portsFormat);
    minPortFormatter.setMinimum(new Integer(1));
    minPortFormatter.setMaximum(new Integer(32));
    minPortFormatter.setOverwriteMode(true);
    minPort.setFormatterFactory(new DefaultFormatterFactory(minPortFormatter));
    minPort.setColumns(2);
    minPort.setValue(new Integer(1));

    add(Box.createVerticalStrut(6));
    add(mux);
    add(cross);
    add(Box.createVerticalStrut(26));
    add(newButton);
    add(Box.createVerticalStrut(6));
    add(minPort);
    add(Box.createVerticalStrut(6));
    add(ports);
    add(Box.createVerticalStrut(6));
    add(scramble);
  }

  /**
   * Without Mux.ignorePass, only the crossconnector can be chosen and scrambling stays hidden.
   */
  public void start() {
    mux.setEnabled(Mux.ignorePass);
    scramble.setVisible(Mux.ignorePass);
    minPort.setVisible(Mux.ignorePass);
    ports.setVisible(Mux.ignorePass);
  }

  class NewDevice_scramble_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Both tables are indexed [port][timeslot], with 33 rows so port 32 needs no offset; a cell
      // names the slot linked before it, and zero means the slot is unused.
      int[][] tsx = new int[33][32];
      int[][] prt = new int[33][32];
      int testts;
      int testport;
      int export;
      int prevts;
      int prevport;
      int port;
      int ts;
      int tb;
      int pb;
      boolean tsup;
      boolean pup;
      boolean flag;
      Mux.uploaded = false;
      Conversions cnv = new Conversions();

      int minport = ((Number)minPort.getValue()).intValue();
      int maxport = ((Number)ports.getValue()).intValue();
      // Beeps and does nothing when the range is empty.
      if (minport > maxport) {
        Toolkit.getDefaultToolkit().beep();
        return;
      }

      testts = 1;
      testport = minport;
      export = 0;

      Random rand = new Random();
      for (int i = 0; i < 32; i++) {
        for (int j = 0; j < 32; j++) {
          tsx[i][j] = 0;
          prt[i][j] = 0;
        }
      }
      prevport = testport;
      prevts = testts;
      // The nonzero marker occupies the start slot so the chain cannot return to it before the
      // cycle is closed.
      tsx[testport][testts] = 32;
      prt[testport][testts] = prevport;
      // Chain free timeslots in random order until no free one is found
      do {
        // Gives minport+1 to maxport+1; with 1 and 32 that is 2 to 33, and the overflow wraps to
        // minport below.
        port = rand.nextInt(maxport - minport + 1) + 1 + minport;
        if (port == export) {
          port++;
        }
        if (port > maxport) {
          port = minport;
        }
        // Picks a timeslot from 1 to 31 but never 16; a draw of 15 stays 15 and a draw of 16
        // becomes 17.
        ts = rand.nextInt(30) + 1;
        if (ts > 15) {
          ts++;
        }
        tb = ts;
        pb = port;
        flag = true;
        // Each draw picks the probe direction with even odds.
        tsup = rand.nextInt(200) > 99;
        pup = rand.nextInt(200) > 99;
        // Probes slots from the random start, stepping through timeslots and wrapping into the
        // next or previous port, until a free slot is linked or the probe comes back to its start,
        // which means every slot in range is taken.
        do {
          // Links the free slot to the previous one and makes it the new end of the chain.
          if (tsx[port][ts] == 0) {
            tsx[port][ts] = prevts;
            prt[port][ts] = prevport;
            prevts = ts;
            prevport = port;
            flag = false;
          } else {
            if (tsup) {
              if (++ts == 16) {
                ts++;
              }
              if (ts > 31) {
                ts = 1;

                if (++port == export) {
                  port++;
                }
              }
            } else {
              if (--ts == 16) {
                ts--;
              }
              if (ts == 0) {
                ts = 31;
                if (--port == export) {
                  port--;
                }
              }
            }
            if (port > maxport) {
              port = minport;
            }
            if (port < minport) {
              port = maxport;
            }
          }
        }
        while ( (!flag | pb == port & tb == ts) == false);
      }
      while (!flag);
      // Closes the chain into a cycle by linking the start slot to the last one placed.
      tsx[testport][testts] = prevts;
      prt[testport][testts] = prevport;
      // Sends every port and timeslot, including timeslots 0 and 16 and ports outside the range,
      // which get zero to clear any old link.
      for (int i = 1; i < 33; i++) {
        for (int j = 0; j < 32; j++) {
          if (prt[i][j] != 0) {
            cnv.makeCrossconnect( (short) i,
                                 (short) j, (short) prt[i][j],
                                 (short) tsx[i][j], (byte) 0);
          } else {
            cnv.makeCrossconnect( (short) i,
                                 (short) j, (short) 0,
                                 (short) 0, (byte) 0);
          }
        }
      }
      Mux.descriptions.readFromFile("");
    }
  }

  class NewDevice_newButton_actionAdapter implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Runs ClearCfg first, then wipes all 0x1000 bytes of the configuration memory before the
      // new layout is written.
      ClearCfg.run();
      int cfgBase;
      Mux.uploaded = false;
      for (int i = 0; i < 0x1000; i++) {
        Mux.cfgMem[i] = 0;
      }
      // If neither type is selected, the memory stays zeroed and only the common steps below run.
      if (mux.isSelected()) {
        // The multiplexer uses 15 slots, a common board, 16 streams and a single block at 0xF00
        // with four 8-byte entries from offset 32.
        Rack.totalSlots = 15;
        Mux.cfgMem[0xF40] = 0;
        Mux.cfgMem[0xF41] = 0;
        Mux.cfgMem[0xF42] = 2;
        Mux.cfgMem[0xF43] = 0;
        Mux.cfgMem[0xF46] = 15;
        Mux.cfgMem[0xF47] = 1;
        Mux.cfgMem[0xF48] = 16;
        Rack.commonBoard = true;
        Mux.maxStreams = 16;
        cfgBase = 0xF00;
        Mux.cfgMem[cfgBase] = (byte) 149;
        Mux.cfgMem[cfgBase + 4] = 1;
        for (int ii = 0; ii < 4; ii++) {
          Mux.cfgMem[cfgBase + 32 + ii * 8] = (byte) (128 + ii);
          Mux.cfgMem[cfgBase + 33 + ii * 8] = 1;
          Mux.cfgMem[cfgBase + 34 + ii * 8] = 1;
          Mux.cfgMem[cfgBase + 36 + ii * 8] = 0;
          Mux.cfgMem[cfgBase + 35 + ii * 8] = 1;
        }
      } else if (cross.isSelected()) {
        // The crossconnector uses 8 slots, no common board and 32 streams.
        Rack.totalSlots = 8;
        Rack.commonBoard = false;
        Mux.maxStreams = 32;
        Mux.cfgMem[0xF40] = 1;
        Mux.cfgMem[0xF41] = 1;
        Mux.cfgMem[0xF42] = 1;
        Mux.cfgMem[0xF43] = 0;
        Mux.cfgMem[0xF46] = 8;
        Mux.cfgMem[0xF47] = 0;
        Mux.cfgMem[0xF48] = 32;
        for (int i = 0; i < Rack.totalSlots; i++) {
          // Each slot gets its own 0x80-byte block, so slots 0 to 7 fill 0x800 to 0xBFF.
          cfgBase = 0x80 * i + 0x800;
          Mux.cfgMem[cfgBase] = (byte) 148;
          Mux.cfgMem[cfgBase + 4] = 1;
          // Labels the block with its four stream numbers, so slot 0 gets "1-4" and slot 7 gets
          // "29-32".
          Mux.putStringInCfg(Integer.toString(i * 4 + 1) + "-" +
                             Integer.toString(i * 4 + 4), cfgBase + 19);
          for (int ii = 0; ii < 4; ii++) {
            // Numbers the entries across all slots; slot 2, entry 1 gets 128 + 1 + 8 = 137.
            Mux.cfgMem[cfgBase + 40 + ii * 8] =
                (byte) (128 + ii + i * 4);
            Mux.cfgMem[cfgBase + 41 + ii * 8] = 1;
            Mux.cfgMem[cfgBase + 42 + ii * 8] = 1;
            Mux.cfgMem[cfgBase + 44 + ii * 8] = 0;
            Mux.cfgMem[cfgBase + 43 + ii * 8] = 1;
          }
        }
      }
      // Keeps the scramble range inside the new stream count, for example 16 for the multiplexer.
      ports.setValue(new Integer(Mux.maxStreams));
      portsFormatter.setMaximum(new Integer(Mux.maxStreams));
      // Allows sending for every board and for the crossconnect after a new device is created.
      for (int i = 0; i < Mux.allowSendingBrdVar.length; i++) {
        Mux.allowSendingBrdVar[i] = true;
      }
      Mux.allowSendingCross(true);
      Mux.descriptions.readFromFile("");
    }
  }
}
