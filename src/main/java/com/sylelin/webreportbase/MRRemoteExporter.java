/*
 * Each public method sends one HTTP request through call and turns the answer body into its
 * result: text for the callString users, an int for ExportFile, raw bytes for LoadDataSnap. The
 * server base URL is read on every call, so a change to the system property takes effect at the
 * next request.
 */
package com.sylelin.webreportbase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 报表服务器的客户端。每次调用是一个 HTTP 请求：Prop.getReportServer() 加方法名为路径，
 * 其余参数为查询参数，buf 为请求体，应答体即结果。
 */
public class MRRemoteExporter {

  /**
   * @param params String name, value, name, value ...
   * @return byte[] the answer's body, or null when the server answers 404.
   */
  private static byte[] call(String method, byte[] buf, String... params) throws IOException {
    // The base URL must end with a slash, as the method name is appended directly; e.g. base plus
    // CreatePic with out set to a b gives CreatePic?out=a+b&, the trailing ampersand left in
    // place.
    StringBuffer url = new StringBuffer(Prop.getReportServer()).append(method).append('?');
    for (int i = 0; i < params.length; i += 2) {
      // A null value is left out, and the server reads it back as null.
      if (params[i + 1] != null)
        url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"))
          .append('&');
    }
    HttpURLConnection con = (HttpURLConnection)new URL(url.toString()).openConnection();
    // Only calls with a body open the output stream, which turns the request into a POST; the
    // others are sent as GETs with all data in the query.
    if (buf != null) {
      con.setDoOutput(true);
      try (OutputStream os = con.getOutputStream()) {
        os.write(buf);
      }
    }
    // A 404 is the server's way of saying not found; any other error status makes getInputStream
    // throw an IOException.
    if (con.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
      return null;
    try (InputStream is = con.getInputStream()) {
      return is.readAllBytes();
    }
  }

  private static String callString(String method, byte[] buf, String... params)
      throws IOException {
    return new String(call(method, buf, params), "UTF-8");
  }

  public static String SaveDataSnap(String out, byte[] buf) throws IOException {
    return callString("SaveDataSnap", buf, "out", out);
  }

  public static String CreatePic(String out) throws IOException {
    return callString("CreatePic", null, "out", out);
  }

  public static String GetHTMLExportStr(String out, int exportType) throws IOException {
    return callString("GetHTMLExportStr", null, "out", out, "exportType", "" + exportType);
  }

  public static String CreateHTMLViewer(String html_path, String html_name, String root,
                                        String sid, String viewer_path, String rep_path)
      throws IOException {
    return callString("CreateHTMLViewer", null, "html_path", html_path, "html_name", html_name,
        "root", root, "sid", sid, "viewer_path", viewer_path, "rep_path", rep_path);
  }

  public static int ExportFile(String config, byte[] buf, String file, String folder,
                               String suffix) throws IOException {
    // The answer body must be the decimal text of an int, else parseInt throws
    // NumberFormatException.
    return Integer.parseInt(callString("ExportFile", buf, "config", config, "file", file,
        "folder", folder, "suffix", suffix));
  }

  public static void SetCleanUp(String dir, int saveSeconds, int saveCount) {
    // Cleanup failures are only logged under the MRExporter1 prefix, never thrown to the caller.
    try {
      call("SetCleanUp", null, "dir", dir, "saveSeconds", "" + saveSeconds,
          "saveCount", "" + saveCount);
    }
    catch (IOException ex) {
      Debug.err(CodeMap.MRExporter1, ex);
    }
  }

  /**
   * @return byte[] the snapshot saved under sid, null when there is none.
   */
  public static byte[] LoadDataSnap(String sid) {
    // Null covers both a missing snapshot, answered with 404, and any I/O failure, which is logged
    // first.
    try {
      return call("LoadDataSnap", null, "sid", sid);
    }
    catch (IOException ex) {
      Debug.err(CodeMap.MRExporter1, ex);
      return null;
    }
  }
}
