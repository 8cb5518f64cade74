/*
 * Runs a background thread that opens a command sequence to the local or the called station, reads
 * the alarm blocks the window asks for, and hands each reading to the window on the event thread.
 * A communication error hides the alarms and makes the next pass open the sequence again. Between
 * readings the loop waits about a second in 100 ms steps, so a stop() takes effect within about
 * 100 ms, and the listener given to stop() is then called on the event thread.
 */
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

// Polls the station's alarms about once a second for an alarm window
public class AlarmTask
{
  AlarmInterface alarms;
  volatile boolean running=true;
  volatile ActionListener back=null;

  public AlarmTask(AlarmInterface _alarms)
  {
    alarms=_alarms;
    new Thread()
    {
      public void run()
      {
        poll();
      }
    }.start();
  }

  void poll()
  {
    LocalSession lcl=new LocalSession();
    CommonDeviceCommands cmd=new CommonDeviceCommands(lcl);
    boolean opened=false;
    while (running)
    {
      try
      {
        if (!opened)
        {
          // Station number 0 means the local station; any other number is reached over HDLC stream
          // Mux.txrxHDLC-1.
          if (Mux.calledStationNum==0) cmd.startLocalCommandSequence(true);
          else cmd.startRemoteCommandSequence(Mux.calledStationNum,Mux.txrxHDLC-1,true);
          opened=true;
        }
        GetAlarms.read(lcl,alarms.getParam());
        if (running) SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            alarms.processAlarms();
          }
        });
      }
      catch (CommunicationError ex)
      {
        opened=false;
        ExceptionMessage.msg(ex.toString());
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            alarms.hideAlarms();
          }
        });
      }
      for (int i=0;i<10 && running;i++)
      {
        try
        {
          Thread.sleep(100);
        }
        catch (InterruptedException ex)
        {
        }
      }
    }
    // back is read only once, after the loop ends, so stop() sets it before it clears running.
    final ActionListener listener=back;
    if (listener != null) SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        listener.actionPerformed(new ActionEvent(AlarmTask.this,ActionEvent.ACTION_PERFORMED,"common"));
      }
    });
  }

  // Ends the polling, then calls back (if not null) with the command "common"
  public void stop(ActionListener _back)
  {
    back=_back;
    running=false;
  }
}
