/*
 * Static facade for exporting. Each call goes to MRRemoteExporter when Prop.getUseReportServer()
 * is true, and to the local Exporter otherwise. The back ends report success with an empty string.
 * Several wrappers catch exceptions, log them with the CodeMap.MRExporter1 prefix, and return an
 * empty string or -1 where a value is expected. The file-name helpers work on path strings without
 * calling either back end.
 */
package com.sylelin.webreportbase;

import com.sylelin.webreport.Exporter;

import java.io.File;

/**
 * <p>Title: MRExporter</p>
 *
 * <p>Description: MRExporter 调用方法</p>
 */

public class MRExporter {
  /*
   out: 导出文件路径或标识符
   buf: 数据缓冲块

   导出方法返回 "",则调用成功
 */
  public static void SaveDataSnap(String out, byte[] buf) {
    try{
      String es = (Prop.getUseReportServer())?MRRemoteExporter.SaveDataSnap(out, buf):Exporter.SaveDataSnap(out, buf);
      if (!"".equals(es)) {
        Debug.err(CodeMap.MRExporter1 + es);
      }
    } catch (Exception ex) {
      Debug.err(CodeMap.MRExporter1, ex);
    }
  }

  public static void CreatePic(String out) {
    try{
      String es = (Prop.getUseReportServer())?MRRemoteExporter.CreatePic(out):Exporter.CreatePic(out);
      // A non-empty message here is only logged with Debug.log, whereas SaveDataSnap reports it
      // with Debug.err.
      if (!"".equals(es)) {
        Debug.log(CodeMap.MRExporter1 + es);
      }
    } catch (Exception ex) {
      Debug.err(CodeMap.MRExporter1, ex);
    }
  }

  public static void SetCleanUp(String dir, int saveSeconds, int saveCount) {
    // There is no try block, so a failure from either back end reaches the caller.
    if(Prop.getUseReportServer()) MRRemoteExporter.SetCleanUp(dir, saveSeconds, saveCount);
    else Exporter.SetCleanUp(dir, saveSeconds, saveCount);
  }

  public static String GetHTMLExportStr(String out, int exportType) {
    try{
      return (Prop.getUseReportServer())?MRRemoteExporter.GetHTMLExportStr(out, exportType):Exporter.GetHTMLExportStr(out, exportType);
    } catch (Exception ex) {
      Debug.err(CodeMap.MRExporter1, ex);
      return "";
    }
  }

  public static String CreateHTMLViewer(String html_path, String html_name, String root,
                                        String sid, String viewer_path, String rep_path) {
    try{
      return (Prop.getUseReportServer())?
          MRRemoteExporter.CreateHTMLViewer(html_path, html_name, root, sid, viewer_path, rep_path):
          Exporter.CreateHTMLViewer(html_path, html_name, root, sid, viewer_path, rep_path);
    } catch (Exception ex) {
      Debug.err(CodeMap.MRExporter1, ex);
      return "";
    }
  }


  /**
   * 导出文件
   * @param config String 导出配置
   * @param buf byte[] 待导出数据缓冲块
   * @param file String // 导出文件名称
   * @param folder String // 导出文件路径
   * @param suffix String // 导出文件格式后缀
   * @param del boolean
   * @return int // 结果值，出错时返回 -1
   */
  public static int ExportFile(String config, byte[] buf, String file, String folder, String suffix,boolean del) {
    try{
    // The del flag goes only to the local Exporter; the remote call takes no such argument.
    return (Prop.getUseReportServer())?MRRemoteExporter.ExportFile(config, buf, file, folder, suffix):Exporter.ExportFile(config, buf, file, folder, suffix,del);
    } catch (Exception ex) {
      Debug.err(CodeMap.MRExporter1, ex);
    }
    return -1;
  }

  public static String ChangeFileExt(String file, String ext) {
    // A dot before the last separator belongs to a directory name, so the extension is appended
    // instead. For example, dir.v1/file with .pdf gives dir.v1/file.pdf, and a/b.txt gives
    // a/b.pdf. ext is used as given, so it must carry its own dot.
    if(file.lastIndexOf(".")==-1 || file.lastIndexOf(".")<file.lastIndexOf(File.separator))
      return file + ext;
    else
      return file.substring(0, file.lastIndexOf(".")) + ext;
  }

  public static String ExtractFileName(String fileFullName) {
    return new File(fileFullName).getName();
  }

  public static String ExtractFilePath(String fileFullName) {
    return new File(fileFullName).getParent() + File.separatorChar;
  }
  /*
   sid:外发数据缓存路径
   */
  public static byte[] LoadDataSnap(String sid){
    // Without the report server this returns null rather than reading anything.
    return (Prop.getUseReportServer())?MRRemoteExporter.LoadDataSnap(sid):null;
  }
  public static void setLogFile(String logFile){
        if(!Prop.getUseReportServer()) Exporter.SetLogFile(logFile);
  }
  static {
    // Runs once when the class loads, so the local Exporter has its log file before any export
    // call.
    setLogFile(Prop.getLogFile());
  }
}
