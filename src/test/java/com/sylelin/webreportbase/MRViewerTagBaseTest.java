/*
 * Drives MRViewerTagBase and the engines with Mockito mocks of the page, request and writer,
 * checking engine readiness, the exact viewer HTML the tag prints, and the error when no engine is
 * in the request.
 */
package com.sylelin.webreportbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class MRViewerTagBaseTest {

  private final PageContext page = mock(PageContext.class);
  private final ServletRequest request = mock(ServletRequest.class);
  private final JspWriter out = mock(JspWriter.class);

  /**
   * Stubs the page to hand out the mocked request and writer, which the tag and the engine
   * constructor use.
   */
  private MRViewerTagBase tag() {
    when(page.getRequest()).thenReturn(request);
    when(page.getOut()).thenReturn(out);
    MRViewerTagBase tag = new MRViewerTagBase();
    tag.setPageContext(page);
    return tag;
  }

  @Test
  public void standaloneEngineChecksItsPage() throws Exception {
    assertNull(new MREngineStandaloneBase().info());
    try {
      // A standalone engine given a page that is not a PageContext is expected to throw with the
      // text MREngineBase.info reports for the same page.
      new MREngineStandaloneBase("page", "r.mrf");
      fail();
    }
    catch (Exception ex) {
      assertEquals(new MREngineBase("page").info(), ex.getMessage());
    }
  }

  @Test
  public void tagWritesTheEnginesViewer() throws Exception {
    MRViewerTagBase tag = tag();
    MREngineStandaloneBase engine = new MREngineStandaloneBase(page, "r&d.mrf");
    verify(request).setAttribute("MR_ENGINE_OBJECT", engine);
    // The mocked request stores nothing, so the lookup the tag makes must be stubbed to return the
    // engine.
    when(request.getAttribute("MR_ENGINE_OBJECT")).thenReturn(engine);
    tag.setId("v1");
    tag.setWidth("100%");
    tag.setCabpath("viewer.cab");
    tag.setVersion("1,0");
    tag.setShownow(true);
    tag.setAfterprint("done()");
    assertEquals(MRViewerTagBase.EVAL_PAGE, tag.doEndTag());
    ArgumentCaptor<String> html = ArgumentCaptor.forClass(String.class);
    verify(out).print(html.capture());
    // ReportPath comes first because the constructor set it; height is absent since it was never
    // set, and the & in the path is escaped.
    assertEquals("<object id=\"v1\" width=\"100%\" codebase=\"viewer.cab#version=1,0\">\n"
        + "<param name=\"ReportPath\" value=\"r&amp;d.mrf\">\n<param name=\"ShowNow\" value=\"true\">\n"
        + "<param name=\"AfterPrint\" value=\"done()\">\n</object>", html.getValue());
    // The tag is expected to remove the engine from the request after printing.
    verify(request).removeAttribute("MR_ENGINE_OBJECT");

    MREngineBase hidden = new MREngineBase(true);
    hidden.setCabPath("viewer.cab");
    hidden.setHideCodeBase(true);
    // HideCodeBase drops the codebase and itself, leaving no params.
    assertEquals("<object>\n</object>", hidden.createViewer());
  }

  @Test
  public void tagWithoutEngineFails() throws Exception {
    try {
      tag().doEndTag();
      fail();
    }
    catch (JspTagException ex) {
      // Without an engine, the NullPointerException is expected wrapped in a JspTagException.
      assertTrue(ex.getMessage().startsWith("MRViewerTag:doEndTag caught: java.lang.NullPointerException"));
    }
  }
}
