package common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/*
 * Descriptions of the boards' channels and ports, kept beside the configuration in a .dsc file:
 * plain text, first line the 15 board ids of the slots, then one line "slot index name" per
 * description (slot 1-15, index as the board numbers its channels, name up to the line's end).
 */
public class Descriptions {
  public int[] boardId = new int[15];
  /**
   * One list per slot, 0-14. Each entry is {Integer index, String name}.
   */
  public ArrayList[] list = new ArrayList[15];

  public Descriptions() {
    for (int i = 0; i < list.length; i++) list[i] = new ArrayList();
  }

  public void add(int slot, int index, String name) {
    // slot is 0-based here. The 1-based slot of the file is converted by the caller.
    list[slot].add(new Object[] {Integer.valueOf(index), name});
  }

  public int getIndex(int slot, int i) {
    return ((Integer)((Object[])list[slot].get(i))[0]).intValue();
  }

  public String getName(int slot, int i) {
    return (String)((Object[])list[slot].get(i))[1];
  }

  public void clearAll() {
    for (int i = 0; i < list.length; i++) {
      boardId[i] = 0;
      list[i].clear();
    }
  }

  // Loads the descriptions (none if there is no such file) and shows the configuration of Mux.cfgMem
  public void readFromFile(String path) {
    clearAll();
    File file = new File(path);
    if (file.isFile()) {
      try (BufferedReader in = new BufferedReader(new FileReader(file))) {
        String line = in.readLine();
        if (line != null) {
          String[] ids = line.trim().split("\\s+");
          // Ids beyond the 15th are ignored, and missing ones stay 0.
          for (int i = 0; i < ids.length && i < boardId.length; i++) boardId[i] = Integer.parseInt(ids[i]);
        }
        while ((line = in.readLine()) != null) {
          // The split is limited to 3 parts so a name may hold spaces. Lines with fewer than 3
          // fields are skipped.
          String[] st = line.trim().split("\\s+", 3);
          if (st.length < 3) continue;
          add(Integer.parseInt(st[0]) - 1, Integer.parseInt(st[1]), st[2]);
        }
      } catch (IOException ex) {
        System.out.println(ex);
      } catch (RuntimeException ex) {
        System.out.println(ex);
      }
    }
    // The windows are rebuilt even when no file was read. This runs on the event thread because it
    // touches Swing components.
    Runnable show = new Runnable() {
      public void run() {
        ClearCfg.run();
        new InitCross().run();
        new InitRack().run();
      }
    };
    if (SwingUtilities.isEventDispatchThread()) show.run();
    else SwingUtilities.invokeLater(show);
  }

  // Collects the descriptions from the rack and writes them
  public void writeToFile(String path) {
    if (Mux.rack != null) Mux.rack.fillDesctiptions();
    try {
      PrintWriter out = new PrintWriter(new FileWriter(path));
      // Board ids go on one line separated by single spaces, as readFromFile splits them.
      for (int i = 0; i < boardId.length; i++) out.print((i > 0 ? " " : "") + boardId[i]);
      out.println();
      for (int i = 0; i < list.length; i++)
        for (int j = 0; j < list[i].size(); j++)
          out.println((i + 1) + " " + getIndex(i, j) + " " + getName(i, j));
      out.close();
    } catch (IOException ex) {
      System.out.println(ex);
    }
  }
}
