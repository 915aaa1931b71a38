/*
 * Declares the contract between the viewer tag and an engine: each setter hands over one viewer
 * attribute, and createViewer turns everything set so far into the markup the tag prints. In
 * MREngineBase each setter stores its value under its own name without the set prefix, and the
 * order in which setters are first called decides the order of the viewer's param elements.
 */
package com.sylelin.webreportbase;

/**
 * 报表引擎。MRViewerTagBase 在请求的 MR_ENGINE_OBJECT 中找到它，把标签的属性交给它，
 * 再把 createViewer() 的结果写入页面。
 */
public interface IMREngine {
  /**
   * In MREngineBase the boolean and int setters are stored as their text, e.g. setShowNow(true) as
   * true.
   */
  void setShowNow(boolean showNow);
  void setRootPath(String rootPath);
  void setReportCenter(String reportCenter);
  void setId(String id);
  void setWidth(String width);
  void setHeight(String height);
  void setSimple(boolean simple);
  void setVersion(String version);
  void setViewerType(int viewerType);
  void setShowPrintSetup(String showPrintSetup);
  void setInvisibleButtons(String invisibleButtons);
  void setShowProgressDialog(boolean showProgressDialog);
  void setMultiLanguage(boolean multiLanguage);
  void setCabPath(String cabPath);
  void setPostBackURL(String postBackURL);
  void setPostBackTarget(String postBackTarget);
  void setPostBackTimeout(int postBackTimeout);
  void setWrapParams(boolean wrapParams);
  void setCanEdit(boolean canEdit);
  void setAfterExport(String afterExport);
  void setAfterPageChange(String afterPageChange);
  void setAfterPostBack(String afterPostBack);
  void setAfterPrint(String afterPrint);
  void setAfterZoomChange(String afterZoomChange);
  void setBeforeExport(String beforeExport);
  void setBeforePageChange(String beforePageChange);
  void setBeforePostBack(String beforePostBack);
  void setBeforePrint(String beforePrint);
  void setBeforeZoomChange(String beforeZoomChange);
  void setOnMouseEnterObject(String onMouseEnterObject);
  void setOnMouseLeaveObject(String onMouseLeaveObject);
  void setOnObjectClick(String onObjectClick);
  void setOnMouseMove(String onMouseMove);
  void setOnObjectCanEdit(String onObjectCanEdit);
  void setOnObjectEdited(String onObjectEdited);
  void setHideCodeBase(boolean hideCodeBase);

  /**
   * @return String the viewer's HTML
   */
  String createViewer();
}
