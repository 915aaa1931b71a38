package com.sylelin.webreportbase;

/**
 * Settings, read from the system properties each time they are asked for.
 */
public class Prop {
  /**
   * webreport.useReportServer: true sends MRExporter's calls to the report server.
   */
  public static boolean getUseReportServer() {
    return Boolean.getBoolean("webreport.useReportServer");
  }

  /**
   * webreport.logFile: the local exporter's log file; null for none.
   */
  public static String getLogFile() {
    return System.getProperty("webreport.logFile");
  }

  /**
   * webreport.reportServer: the report server's base URL, ending with "/".
   */
  public static String getReportServer() {
    return System.getProperty("webreport.reportServer", "http://localhost:8090/");
  }
}
