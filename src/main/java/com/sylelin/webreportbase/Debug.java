/*
 * A thin static wrapper over System.out and System.err; the two-argument err prints the message,
 * then the exception's stack trace to standard error.
 */
package com.sylelin.webreportbase;

/**
 * 日志输出：log 和 logR 写到标准输出，err 写到标准错误。
 */
public class Debug {
  public static void log(String msg) {
    System.out.println(msg);
  }

  public static void logR(String msg) {
    System.out.println(msg);
  }

  public static void err(String msg) {
    System.err.println(msg);
  }

  public static void err(String msg, Exception ex) {
    System.err.println(msg);
    ex.printStackTrace();
  }
}
