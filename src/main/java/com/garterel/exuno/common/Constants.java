/*
 * Groups shared public static final values under general-use and file-related headings; the class
 * holds no state or logic, and callers read the values through the class name.
 */
package com.garterel.exuno.common;

public class Constants {
  // General Use
  public static final String  KEYLESS       = "Keyless";
  public static final String  UNITLESS      = "Unitless";
  public static final int     UNLIMITED     = -1;
  public static final int     ID_DIGITS     = 4;

  // File Related
  public static final String  SER             = ".ser";
  /**
   * Both suffixes include the leading dot, so they can be appended to a base name without adding
   * one.
   */
  public static final String  XML             = ".xml";
  public static final String  CONNECTION_INFO = "connectionInfo";
  public static final String  COLLECTION_OPTIONS = "collectionOptions";
  public static final String  REQUEST_TO_TARGET_API = "requestToTargetApi";
  public static final String  RESPONSE_FROM_TARGET_API = "responseFromTargetApi";
  public static final String  COLLECTION_RESULT = "collectionResult";
  public static final String  TEST_CONNECTION_RESULT = "testConnectionResult";
  public static final String  EXCEPTION = "exception";
  public static final String GENERIC = "generic";
}
