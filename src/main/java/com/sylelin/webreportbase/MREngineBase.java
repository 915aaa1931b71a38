/*
 * Collects viewer attributes as text and renders them as an object element with one param per
 * attribute. Each setter funnels through set into one ordered map keyed by the setter's name
 * without its set prefix; createViewer works on a copy, pulls Id, Width, Height, CabPath, Version
 * and HideCodeBase out for the object tag, and writes the rest as params in the order they were
 * first set. An engine is ready, by info, when it was made standalone or given a PageContext; only
 * the constructor given a PageContext registers the engine in the request.
 */
package com.sylelin.webreportbase;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.jsp.PageContext;

/**
 * 报表引擎基类。保存查看器的属性，生成查看器的 HTML。
 * Given a PageContext, the engine puts itself into the page's request as MR_ENGINE_OBJECT, where
 * MRViewerTagBase finds it.
 */
public class MREngineBase implements IMREngine {

  /**
   * A PageContext here is what makes info report the engine as ready; any other object is kept but
   * only named in info's message.
   */
  private Object pageSetting = null;
  /**
   * True for an engine that needs no page.
   */
  private boolean standalone = false;
  /**
   * Every value that was set, by its setter's name, in the order set.
   */
  private Map values = new LinkedHashMap();

  /**
   * Leaves pageSetting null and registers nothing, so info depends on the flag alone.
   */
  public MREngineBase(boolean standalone) {
    this.standalone = standalone;
  }

  public MREngineBase(Object pageSetting) {
    this(pageSetting, null);
  }

  /**
   * ReportPath is stored before any setter can run, so it becomes the first param; a null
   * reportPath stores nothing. The request attribute is set last, once the engine is fully built.
   */
  public MREngineBase(Object pageSetting, String reportPath) {
    this.pageSetting = pageSetting;
    if (reportPath != null)
      set("ReportPath", reportPath);
    if (pageSetting instanceof PageContext)
      ((PageContext)pageSetting).getRequest().setAttribute("MR_ENGINE_OBJECT", this);
  }

  /**
   * @return null when the engine is ready, else why not.
   */
  public String info() {
    // Returns null for a standalone engine whatever pageSetting holds; otherwise the message ends
    // with pageSetting's text, e.g. ": page" for the string page.
    if (standalone || pageSetting instanceof PageContext)
      return null;
    return "pageSetting is not a javax.servlet.jsp.PageContext: " + pageSetting;
  }

  /**
   * Every value is stored as its String.valueOf text, so createViewer's casts to String hold, and
   * a null argument becomes the text null. Setting a name again replaces the value but keeps its
   * first position, since a LinkedHashMap keeps insertion order on re-insertion.
   */
  private void set(String name, Object value) {
    values.put(name, String.valueOf(value));
  }

  public void setShowNow(boolean showNow) {
    set("ShowNow", showNow);
  }

  public void setRootPath(String rootPath) {
    set("RootPath", rootPath);
  }

  public void setReportCenter(String reportCenter) {
    set("ReportCenter", reportCenter);
  }

  public void setId(String id) {
    set("Id", id);
  }

  public void setWidth(String width) {
    set("Width", width);
  }

  public void setHeight(String height) {
    set("Height", height);
  }

  public void setSimple(boolean simple) {
    set("Simple", simple);
  }

  public void setVersion(String version) {
    set("Version", version);
  }

  public void setViewerType(int viewerType) {
    set("ViewerType", viewerType);
  }

  public void setShowPrintSetup(String showPrintSetup) {
    set("ShowPrintSetup", showPrintSetup);
  }

  public void setInvisibleButtons(String invisibleButtons) {
    set("InvisibleButtons", invisibleButtons);
  }

  public void setShowProgressDialog(boolean showProgressDialog) {
    set("ShowProgressDialog", showProgressDialog);
  }

  public void setMultiLanguage(boolean multiLanguage) {
    set("MultiLanguage", multiLanguage);
  }

  public void setCabPath(String cabPath) {
    set("CabPath", cabPath);
  }

  public void setPostBackURL(String postBackURL) {
    set("PostBackURL", postBackURL);
  }

  public void setPostBackTarget(String postBackTarget) {
    set("PostBackTarget", postBackTarget);
  }

  public void setPostBackTimeout(int postBackTimeout) {
    set("PostBackTimeout", postBackTimeout);
  }

  public void setWrapParams(boolean wrapParams) {
    set("WrapParams", wrapParams);
  }

  public void setCanEdit(boolean canEdit) {
    set("CanEdit", canEdit);
  }

  public void setAfterExport(String afterExport) {
    set("AfterExport", afterExport);
  }

  public void setAfterPageChange(String afterPageChange) {
    set("AfterPageChange", afterPageChange);
  }

  public void setAfterPostBack(String afterPostBack) {
    set("AfterPostBack", afterPostBack);
  }

  public void setAfterPrint(String afterPrint) {
    set("AfterPrint", afterPrint);
  }

  public void setAfterZoomChange(String afterZoomChange) {
    set("AfterZoomChange", afterZoomChange);
  }

  public void setBeforeExport(String beforeExport) {
    set("BeforeExport", beforeExport);
  }

  public void setBeforePageChange(String beforePageChange) {
    set("BeforePageChange", beforePageChange);
  }

  public void setBeforePostBack(String beforePostBack) {
    set("BeforePostBack", beforePostBack);
  }

  public void setBeforePrint(String beforePrint) {
    set("BeforePrint", beforePrint);
  }

  public void setBeforeZoomChange(String beforeZoomChange) {
    set("BeforeZoomChange", beforeZoomChange);
  }

  public void setOnMouseEnterObject(String onMouseEnterObject) {
    set("OnMouseEnterObject", onMouseEnterObject);
  }

  public void setOnMouseLeaveObject(String onMouseLeaveObject) {
    set("OnMouseLeaveObject", onMouseLeaveObject);
  }

  public void setOnObjectClick(String onObjectClick) {
    set("OnObjectClick", onObjectClick);
  }

  public void setOnMouseMove(String onMouseMove) {
    set("OnMouseMove", onMouseMove);
  }

  public void setOnObjectCanEdit(String onObjectCanEdit) {
    set("OnObjectCanEdit", onObjectCanEdit);
  }

  public void setOnObjectEdited(String onObjectEdited) {
    set("OnObjectEdited", onObjectEdited);
  }

  public void setHideCodeBase(boolean hideCodeBase) {
    set("HideCodeBase", hideCodeBase);
  }

  /**
   * Skips a null value, which is how an attribute never set stays off the object tag. Flag -1
   * escapes only &, <, > and the double quote, keeping other characters as they are.
   */
  private static void attr(StringBuffer sb, String name, Object value) {
    if (value != null)
      sb.append(' ').append(name).append("=\"").append(DataRecordBase.escape((String)value, -1))
        .append('"');
  }

  /**
   * <object id width height codebase="cabpath#version=version">, then a <param> for every other
   * value. hidecodebase leaves the codebase out.
   */
  public String createViewer() {
    // Works on a copy so removing the object-tag entries leaves values intact and createViewer can
    // run again with the same result.
    Map params = new LinkedHashMap(values);
    StringBuffer sb = new StringBuffer("<object");
    attr(sb, "id", params.remove("Id"));
    attr(sb, "width", params.remove("Width"));
    attr(sb, "height", params.remove("Height"));
    Object cabPath = params.remove("CabPath");
    Object version = params.remove("Version");
    // The codebase needs a CabPath and is dropped when HideCodeBase is true; with CabPath
    // viewer.cab and Version 1,0 it reads viewer.cab#version=1,0, and without a Version it is the
    // bare CabPath. HideCodeBase itself is removed either way, so it never becomes a param.
    if (!"true".equals(params.remove("HideCodeBase")) && cabPath != null)
      attr(sb, "codebase", (version == null) ? cabPath : cabPath + "#version=" + version);
    sb.append(">\n");
    // What remains goes out as params in first-set order, each key and value escaped.
    for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry e = (Map.Entry)it.next();
      sb.append("<param");
      attr(sb, "name", e.getKey());
      attr(sb, "value", e.getValue());
      sb.append(">\n");
    }
    return sb.append("</object>").toString();
  }
}
