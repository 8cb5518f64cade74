package common;

/* Initializes a parameters for FPGA loading */
public abstract class MuxBoard extends AnyBoard { 
/* Returned values in allocated in the memory of FMX cfg
 * 0 What values [0,...] need to be written in cfgMem. All changes for write performed in this way
 * 1 What value of index should be filled for, reading for E1 #0 begins in configMem from index 0,
 * 0x10 corresponds E1 #0
 * 2 States of transmission blocks: 0x10->first block power on
 */

	public short[] getParam() {
		return new short[] {8, (short)((slotNum - 1) * 8), 0};
	}
 

// Clear Mux configuration base on cfgBase
	public void clearMuxCfg() {
		for (int j = 34; j < 128; j++) Mux.cfgMem[cfgBase + j] = 0;
	}
}
