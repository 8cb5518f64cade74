package common;

/*
 * Cross-connect area of Mux.cfgMem (0x000-0x7FF): one 16-bit entry, low byte first, for each
 * destination stream (1-32) and timeslot (0-31) at ((dstStream-1)*32 + dstTs)*2:
 * bits 0-4 source timeslot, bits 5-7 test (0 none, 1 Loop, 2 Tx Tone, 3 Tx PRBS, 4 Rx PRBS,
 * 5 Tx&Rx PRBS), bits 8-15 source stream (1-based, 0 = unconnected).
 */
public class Conversions {

  public void makeCrossconnect(short dstStream, short dstTs, short srcStream, short srcTs, byte test) {
    // Example: stream 2, timeslot 5 gives (1*32 + 5)*2 = 74, so the entry is bytes 74 and 75.
    int addr = ((dstStream - 1) * 32 + dstTs) * 2;
    Mux.cfgMem[addr] = (byte)((srcTs & 0x1F) | ((test & 0x07) << 5));
    Mux.cfgMem[addr + 1] = (byte)srcStream;
  }

  // (test << 16) | (srcStream << 8) | srcTs
  public int getCfgSrc(short stream, short ts) {
    int addr = ((stream - 1) * 32 + ts) * 2;
    int low = Mux.B2I(Mux.cfgMem[addr]);
    // test is the top 3 bits of the low byte. A source stream of 0 means unconnected.
    return ((low >> 5) << 16) | (Mux.B2I(Mux.cfgMem[addr + 1]) << 8) | (low & 0x1F);
  }
}
