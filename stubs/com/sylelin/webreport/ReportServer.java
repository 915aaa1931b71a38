/*
 * Stand-in for the report server: answers MRRemoteExporter's requests through the Exporter
 * stand-in. Start: java -cp target/classes com.sylelin.webreport.ReportServer PORT
 */
package com.sylelin.webreport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ReportServer {

  public static void main(String[] args) throws IOException {
    System.out.println("Report server on port " + start(Integer.parseInt(args[0])).getAddress().getPort());
  }

  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
    server.createContext("/", ReportServer::handle);
    server.start();
    return server;
  }

  /**
   * The path's last part names the Exporter method; the query holds the other arguments and the
   * body holds buf.
   */
  private static void handle(HttpExchange ex) throws IOException {
    Map<String, String> q = new HashMap<>();
    String query = ex.getRequestURI().getRawQuery();
    for (String pair : (query == null) ? new String[0] : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0)
        q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    byte[] buf = ex.getRequestBody().readAllBytes();
    String path = ex.getRequestURI().getPath();
    int status = 200;
    byte[] answer;
    try {
      Object result;
      switch (path.substring(path.lastIndexOf('/') + 1)) {
        case "SaveDataSnap": result = Exporter.SaveDataSnap(q.get("out"), buf); break;
        case "CreatePic": result = Exporter.CreatePic(q.get("out")); break;
        case "GetHTMLExportStr":
          result = Exporter.GetHTMLExportStr(q.get("out"), Integer.parseInt(q.get("exportType")));
          break;
        case "CreateHTMLViewer":
          result = Exporter.CreateHTMLViewer(q.get("html_path"), q.get("html_name"), q.get("root"),
              q.get("sid"), q.get("viewer_path"), q.get("rep_path"));
          break;
        case "ExportFile":
          result = Exporter.ExportFile(q.get("config"), buf, q.get("file"), q.get("folder"),
              q.get("suffix"), false);
          break;
        case "SetCleanUp":
          Exporter.SetCleanUp(q.get("dir"), Integer.parseInt(q.get("saveSeconds")),
              Integer.parseInt(q.get("saveCount")));
          result = "";
          break;
        case "LoadDataSnap":
          File snap = new File(q.get("sid"));
          result = snap.isFile() ? Files.readAllBytes(snap.toPath()) : null;
          break;
        default: result = null;
      }
      if (result == null)
        status = 404;
      answer = (result instanceof byte[]) ? (byte[])result : String.valueOf(result).getBytes("UTF-8");
    }
    catch (Exception e) {
      status = 500;
      answer = e.toString().getBytes("UTF-8");
    }
    ex.sendResponseHeaders(status, answer.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(answer);
    }
  }
}
