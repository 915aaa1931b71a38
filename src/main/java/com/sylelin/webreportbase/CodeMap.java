package com.sylelin.webreportbase;

/**
 * Message texts.
 */
public class CodeMap {
  /**
   * Starts MRExporter's error messages.
   */
  public static final String MRExporter1 = "MRExporter error: ";
}
