/*
 * Checked exception for this library, which collect declares; each constructor passes its
 * arguments unchanged to Exception.
 */
package com.garterel.exuno.common;

public class ExUnoException extends Exception {

  public ExUnoException() { super(); }

  public ExUnoException(String message) {
    super(message);
  }

  public ExUnoException(Throwable cause) {
    super(cause);
  }

  public ExUnoException(String message, Throwable cause) {
    super(message, cause);
  }
}
