package common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/*
 * Sets up the route to a station that is not next to the local one. The .rou file has one hop a
 * line, from the local station outward: "station streamIn streamOut" (streams 1-32); at each
 * station the TS0 of streamIn is crossed to streamOut, so the management channel goes on.
 */
public class MakeRoute implements NeedProgress
{
  /**
   * Each hop is {station, streamIn, streamOut}, as in the file.
   */
  ArrayList hops=new ArrayList();
  // Why the route file could not be read; null when it was
  String error=null;

  public MakeRoute(File file)
  {
    try (BufferedReader in=new BufferedReader(new FileReader(file)))
    {
      String line;
      while ((line=in.readLine()) != null)
      {
        String[] st=line.trim().split("\\s+");
        // Lines with fewer than 3 fields are skipped, and extra fields are ignored.
        if (st.length < 3) continue;
        hops.add(new int[] {Integer.parseInt(st[0]),Integer.parseInt(st[1]),Integer.parseInt(st[2])});
      }
    }
    catch (IOException | NumberFormatException ex)
    {
      System.out.println(ex);
      // A bad line stops the reading. Once error is set, start() sets up no hop.
      error=file.getName()+": "+ex.getMessage();
    }
  }

  public int progressLenght()
  {
    return hops.size();
  }

  public String titleName()
  {
    return "Setting up route";
  }

  public void start()
  {
    if (error != null)
    {
      ExceptionMessage.endlessDone=true;
      ExceptionMessage.msg(error);
      return;
    }
    CommonDeviceCommands cmd=new CommonDeviceCommands(new LocalSession());
    for (int i=0;i<hops.size();i++)
    {
      int[] hop=(int[])hops.get(i);
      // Checked before each hop. Hops already done stay set up.
      if (ExceptionMessage.canceled) return;
      try
      {
        cmd.startRemoteCommandSequence(hop[0],Mux.txrxHDLC-1,true);
        // Streams are 1-based in the file and 0-based for setTS0Cross.
        cmd.setTS0Cross(hop[1]-1,hop[2]-1,10);
      }
      catch (CommunicationError ex)
      {
        // The first failing hop ends the route, and the window waits for Close.
        ExceptionMessage.endlessDone=true;
        ExceptionMessage.msg("Station "+hop[0]+": "+ex.toString());
        return;
      }
      ProgressBar.incCurrent(1);
    }
  }
}
