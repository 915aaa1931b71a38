/*
 * Standalone engine base. The constructors taking a page setting throw an Exception whose message
 * is info() whenever info() is non-null, and the no-argument constructor skips that check.
 */
package com.sylelin.webreportbase;

/**
 * 独立应用基类，带参数的构造函数在 info() 返回信息时产生异常。
 */
public class MREngineStandaloneBase extends MREngineBase {
  public MREngineStandaloneBase() throws Exception {
    super(true);
  }

  public MREngineStandaloneBase(Object pageSetting) throws Exception {
    super(pageSetting);
    if (info() != null)
      throw new Exception(info());
  }

  public MREngineStandaloneBase(Object pageSetting, String reportPath) throws Exception {
    super(pageSetting, reportPath);
    if (info() != null)
      throw new Exception(info());
  }

}
