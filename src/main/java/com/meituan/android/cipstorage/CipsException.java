/*
 * Unchecked exception that carries a numeric error code. Every constructor leads into the
 * four-argument one, which puts the code and optional text into the message and keeps the code in
 * a public field.
 */
package com.meituan.android.cipstorage;

/**
 * A generic exception thrown by CIPStorage functions.
 */
public final class CipsException extends RuntimeException {
  public final int errCode;

  public CipsException(final short errCode) {
    this(errCode, (String)null, (Throwable)null);
  }

  public CipsException(final short errCode, final String errMsg) {
    this(errCode, errMsg, (Throwable)null);
  }

  public CipsException(final short errCode, final Throwable throwable) {
    this(errCode, (String)null, throwable);
  }

  public CipsException(final short errCode, final String errMsg, final Throwable throwable) {
    // A missing message is printed as the text "null": code 3 with no message gives "errCode:3
    // errMsg: null".
    super("errCode:" + errCode + " errMsg: " + errMsg, throwable);
    this.errCode = errCode;
  }
}
