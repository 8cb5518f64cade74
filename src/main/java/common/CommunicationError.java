/*
 * Error of an exchange with a station; its string form is only the message, and code holds the
 * refusal status.
 */
package common;

public class CommunicationError extends Exception {
  int code = 0;

  public CommunicationError(String msg) {
    super(msg);
  }

  public CommunicationError(String msg, int _code) {
    super(msg);
    code = _code;
  }

  public String toString() {
    return getMessage();
  }
}
