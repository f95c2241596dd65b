/*
 * Reports the library version as a fixed string literal compiled into the class.
 */
package com.garterel.exuno.common;

public class ExUnoVersion {
  public static String getVersion(){
    return "2.0.3";
  }
}
