/*
 * JSP body tag that renders a report viewer. Every attribute setter forwards its value to an
 * IMREngine stored as the request attribute MR_ENGINE_OBJECT, which is looked up on first use and
 * then cached. At the end tag, the engine's createViewer output is written to the page. Then the
 * cache and the request attribute are cleared, so a later tag or a pooled reuse starts afresh.
 */
package com.sylelin.webreportbase;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

public class MRViewerTagBase extends BodyTagSupport {
  static {
    // Runs MRInit.init once when the class is loaded, before any tag instance is used.
    MRInit.init();
  }
  /**
   * Cached engine; it is null until getEngine first runs and becomes null again after doEndTag.
   */
  private IMREngine engine = null;
  public void setShownow(boolean shownow) {
    getEngine().setShowNow(shownow);
  }

  public void setRootpath(String rootpath) {
    getEngine().setRootPath(rootpath);
  }

  public void setReportcenter(String reportcenter) {
    getEngine().setReportCenter(reportcenter);
  }

  /**
   * Overrides TagSupport.setId, so the id goes to the engine and is not kept in the tag's own id
   * field.
   */
  public void setId(String id) {
    getEngine().setId(id);
  }

  public void setWidth(String width) {
    getEngine().setWidth(width);
  }

  public void setHeight(String height) {
    getEngine().setHeight(height);
  }

  public void setSimple(boolean simple) {
    getEngine().setSimple(simple);
  }

  public void setVersion(String version) {
    getEngine().setVersion(version);
  }

  public void setViewertype(int vtype) {
    getEngine().setViewerType(vtype);
  }

  public void setShowprintsetup(String ps) {
    getEngine().setShowPrintSetup(ps);
  }

  public void setInvisiblebuttons(String ib) {
    getEngine().setInvisibleButtons(ib);
  }

  public void setShowprogressdialog(boolean spd) {
    getEngine().setShowProgressDialog(spd);
  }

  public void setMultilanguage(boolean ml) {
    getEngine().setMultiLanguage(ml);
  }

  public void setCabpath(String c) {
    getEngine().setCabPath(c);
  }

  public void setPostbackurl(String p) {
    getEngine().setPostBackURL(p);
  }

  public void setPostbacktarget(String p) {
    getEngine().setPostBackTarget(p);
  }

  public void setPostbacktimeout(int pt) {
    getEngine().setPostBackTimeout(pt);
  }

  public void setWrapparams(boolean wp) {
    getEngine().setWrapParams(wp);
  }

  public void setCanedit(boolean ce) {
    getEngine().setCanEdit(ce);
  }

  public void setAfterexport(String ae) {
    getEngine().setAfterExport(ae);
  }

  public void setAfterpagechange(String ae) {
    getEngine().setAfterPageChange(ae);
  }

  public void setAfterpostback(String ae) {
    getEngine().setAfterPostBack(ae);
  }

  public void setAfterprint(String ae) {
    getEngine().setAfterPrint(ae);
  }

  public void setAfterzoomchange(String ae) {
    getEngine().setAfterZoomChange(ae);
  }

  public void setBeforeexport(String be) {
    getEngine().setBeforeExport(be);
  }

  public void setBeforepagechange(String be) {
    getEngine().setBeforePageChange(be);
  }

  public void setBeforepostback(String be) {
    getEngine().setBeforePostBack(be);
  }

  public void setBeforeprint(String be) {
    getEngine().setBeforePrint(be);
  }

  public void setBeforezoomchange(String be) {
    getEngine().setBeforeZoomChange(be);
  }

  public void setOnmouseenterobject(String om) {
    getEngine().setOnMouseEnterObject(om);
  }

  public void setOnmouseleaveobject(String ol) {
    getEngine().setOnMouseLeaveObject(ol);
  }

  public void setOnobjectclick(String oc) {
    getEngine().setOnObjectClick(oc);
  }

  public void setOnmousemove(String om) {
    getEngine().setOnMouseMove(om);
  }

  public void setOnobjectcanedit(String oe) {
    getEngine().setOnObjectCanEdit(oe);
  }

  public void setOnobjectedited(String oe) {
    getEngine().setOnObjectEdited(oe);
  }

  public void setHidecodebase(boolean hc) {
    getEngine().setHideCodeBase(hc);
  }

  private IMREngine getEngine() {
    // The lookup needs pageContext, which the container sets before attributes. If the request
    // holds no engine, engine stays null and the calling setter throws NullPointerException.
    if (engine == null)
      engine = (IMREngine)pageContext.getRequest().getAttribute(
          "MR_ENGINE_OBJECT");
    return engine;
  }

  public int doEndTag() throws JspTagException {
    try {
      // Any failure, including a missing engine, is wrapped in a JspTagException carrying the
      // cause's text.
      pageContext.getOut().print(getEngine().createViewer());
    } catch (Exception ex) {
      throw new JspTagException("MRViewerTag:doEndTag caught: " + ex);
    }
    finally {
      // Clearing in finally means even a failed render removes the engine, so each stored engine
      // serves a single viewer tag.
      engine = null;
      pageContext.getRequest().removeAttribute("MR_ENGINE_OBJECT");
    }
    return EVAL_PAGE;
  }
}
