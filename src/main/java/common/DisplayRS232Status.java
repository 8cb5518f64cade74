/*
 * Receiver of the status text of the RS232 link.
 */
package common;

public interface DisplayRS232Status {
  void setRS232Status(String stat);
}
