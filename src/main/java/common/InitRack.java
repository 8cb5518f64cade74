/*
 * Runnable that builds the rack frame, titled with the station type, the net number from
 * Mux.stationData slot 3, the station number and the station name, and shows a new Rack in it on
 * the Mux desktop.
 */
package common;

import javax.swing.JInternalFrame;

// Initialize rack frame
public class InitRack implements Runnable
{
  static String sationName="";
  static String sationType="";
  static int rackFrameX=0;
  static int rackFrameY=0;

  public void run()
  {
    // rack area
    String net=Integer.toString(Mux.stationData[3]);
    String stan=Integer.toString(Upload.selfStationNumber&0x1ff);
    String st=sationType+" Interfaces     "+"Net: "+net+" Station: "+stan+" ("+sationName+")";
    // Marked local when no station was called or the called number equals the local station's low
    // 9 bits; the | evaluates both sides.
    if ((Mux.calledStationNum==0) | (Mux.calledStationNum==((Upload.localStationNumber)&0x1ff)))
    st+=" - Local station";
    Mux.rackFrame= new JInternalFrame(st);
    Mux.rackFrame.setFrameIcon(null);
    Mux.rack=new Rack();
    Mux.rackFrame.add(Mux.rack);
    Mux.rackFrame.pack();
    if (Mux.defaultSize)
    {
      rackFrameX=1;
      rackFrameY=1;
    }
    Mux.rackFrame.setLocation(rackFrameX,rackFrameY);
    Mux.desktop.add(Mux.rackFrame);
    Mux.rackFrame.setVisible(true);
  }

}
