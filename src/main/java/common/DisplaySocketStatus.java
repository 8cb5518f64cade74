/*
 * Receiver of the status text of the LAN socket.
 */
package common;

public interface DisplaySocketStatus {
  void setSocStatus(String stat);
}
