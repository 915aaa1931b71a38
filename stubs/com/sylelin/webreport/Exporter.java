/*
 * Stand-in for the report export engine, a renderer that is not part of this library. It does the
 * file work of each call so that MRExporter's local route and the report server stand-in run; it
 * renders nothing.
 */
package com.sylelin.webreport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

public class Exporter {

  private static String logFile = null;

  /**
   * Adds a line to the log file, if one is set.
   */
  private static void log(String line) {
    if (logFile == null)
      return;
    try (FileWriter w = new FileWriter(logFile, true)) {
      w.write(new Date() + " " + line + System.lineSeparator());
    }
    catch (IOException ex) {
      System.err.println("Can not write log file " + logFile + ": " + ex);
    }
  }

  public static void SetLogFile(String logFile) {
    Exporter.logFile = logFile;
  }

  /**
   * Writes buf to the file out. Returns "" on success, else the error's text.
   */
  public static String SaveDataSnap(String out, byte[] buf) {
    log("SaveDataSnap " + out);
    try {
      Files.write(new File(out).toPath(), buf);
      return "";
    }
    catch (IOException ex) {
      return ex.toString();
    }
  }

  /**
   * Writes a blank placeholder picture (PNG) to the file out.
   */
  public static String CreatePic(String out) {
    log("CreatePic " + out);
    try {
      ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", new File(out));
      return "";
    }
    catch (IOException ex) {
      return ex.toString();
    }
  }

  /**
   * Deletes the files in dir older than saveSeconds, keeping the newest saveCount.
   */
  public static void SetCleanUp(String dir, int saveSeconds, int saveCount) {
    log("SetCleanUp " + dir);
    File[] files = new File(dir).listFiles(File::isFile);
    if (files == null)
      return;
    Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
    long oldest = System.currentTimeMillis() - saveSeconds * 1000L;
    for (int i = saveCount; i < files.length; i++) {
      if (files[i].lastModified() < oldest)
        files[i].delete();
    }
  }

  /**
   * The HTML that links the exported file out.
   */
  public static String GetHTMLExportStr(String out, int exportType) {
    log("GetHTMLExportStr " + out + " " + exportType);
    return "<a href=\"" + out + "\">" + new File(out).getName() + "</a>";
  }

  /**
   * Writes html_path/html_name, a page that opens viewer_path with rep_path and sid, and returns
   * its address under root.
   */
  public static String CreateHTMLViewer(String html_path, String html_name, String root,
                                        String sid, String viewer_path, String rep_path)
      throws IOException {
    log("CreateHTMLViewer " + html_name);
    String url = viewer_path + "?report=" + rep_path + "&amp;sid=" + sid;
    Files.write(new File(html_path, html_name).toPath(), ("<html><head><meta http-equiv=\"refresh\""
        + " content=\"0; url=" + url + "\"></head><body><a href=\"" + url + "\">" + rep_path
        + "</a></body></html>").getBytes("UTF-8"));
    return root + html_name;
  }

  /**
   * Writes buf to folder/file with suffix. Returns 0, -1 on error. del is not used here.
   */
  public static int ExportFile(String config, byte[] buf, String file, String folder,
                               String suffix, boolean del) {
    log("ExportFile " + folder + " " + file + suffix);
    try {
      Files.write(new File(folder, file + suffix).toPath(), buf);
      return 0;
    }
    catch (IOException ex) {
      return -1;
    }
  }
}
