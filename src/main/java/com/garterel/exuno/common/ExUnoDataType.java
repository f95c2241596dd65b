/*
 * Names the four value types a collected data item can have.
 */
package com.garterel.exuno.common;

public enum ExUnoDataType {

  STRING,
  INTEGER,
  FLOAT,
  BOOLEAN

}
