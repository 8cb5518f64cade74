/*
 * Runnable that reads slot count, common-board flag and stream count from configuration bytes
 * 0xf46 to 0xf48, then builds and loads a CrossTable in a new internal frame on the Mux desktop.
 */
package common;

import javax.swing.JInternalFrame;

// Initialize cross connect frame
public class InitCross implements Runnable
{
  static int crossFrameX=0;
  static int crossFrameY=0;

  public void run()
  {
    // hardware area
    Rack.totalSlots=Mux.B2I(Mux.cfgMem[0xf46]);
    Rack.commonBoard=(Mux.cfgMem[0xf47]!=0)?true:false;
    Mux.maxStreams=Mux.B2I(Mux.cfgMem[0xf48]);
    // cross connect area
    Mux.crossFrame= new JInternalFrame("CrossConnect table");
    Mux.crossFrame.setFrameIcon(null);
    Mux.crossTable=new CrossTable(Mux.cnv);
    Mux.crossFrame.add(Mux.crossTable);
    Mux.crossTable.loadCfg();
    Mux.crossFrame.pack();
    // The default layout puts the packed frame in the desktop's bottom-right corner, e.g. a
    // 1024x768 desktop and 400x300 frame give 624,468; otherwise the static coordinates keep their
    // current values.
    if (Mux.defaultSize)
    {
      crossFrameX=Mux.desktopFrameSize.width-Mux.crossFrame.getSize().width;
      crossFrameY=Mux.desktopFrameSize.height-Mux.crossFrame.getSize().height;
    }
    Mux.crossFrame.setLocation(crossFrameX,crossFrameY);
    Mux.desktop.add(Mux.crossFrame);
    Mux.crossFrame.setVisible(true);
  }
}
