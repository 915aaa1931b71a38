package com.sylelin.webreportbase;

import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/**
 * A ZipOutputStream whose underlying stream can be changed while it is written.
 */
public class MRZipOut extends ZipOutputStream {
  public MRZipOut(OutputStream out) {
    super(out);
  }

  /**
   * Sends the bytes still to come to out. The caller copies those already written.
   * @param out OutputStream
   */
  public void changeUnderly(OutputStream out) {
    this.out = out;
  }
}
