/*
 * Base class for the business-layer checked exceptions, holding a code string next to the message.
 * Every constructor ends in the (code, message) one, which stores the enum constant's name. The
 * constructors that take a Throwable choose the code by matching the simple class name of that
 * throwable's cause against the constant names.
 */
package com.l99.wwere.bussiness.exception;

public abstract class TownfileExceptionBase extends Exception {

	private static final long serialVersionUID = -4228036850596416261L;

	/** 异常编码 */
	private String mCode;

	public TownfileExceptionBase() {
		this(TownfileExceptionCode.UNKNOWN_EXCEPTION, "");
	}

	public TownfileExceptionBase(String message) {
		this(TownfileExceptionCode.UNKNOWN_EXCEPTION, message);
	}

	public TownfileExceptionBase(TownfileExceptionCode exceptionCode) {
		this(exceptionCode, "");
	}

	public TownfileExceptionBase(Throwable ex) {
		this(toExceptionCode(ex), ex.getMessage());
	}

	public TownfileExceptionBase(Throwable ex, String message) {
		this(toExceptionCode(ex), message);
	}
	
	public TownfileExceptionBase(TownfileExceptionCode exceptionCode,
			String message) {
		super(message);
		// The code is kept as a name string, so setCode can later replace it with any value,
		// including one outside the enum.
		this.mCode = exceptionCode.name();
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		mCode = code;
	}

	/**
	 * 转化异常编码
	 */
	private static TownfileExceptionCode toExceptionCode(Throwable ex) {
		String code = ex.getCause().getClass().getSimpleName();
		for (TownfileExceptionCode e : TownfileExceptionCode.values()) {
			if (code.equals(e.name())) {
				return e;
			}
		}
		return TownfileExceptionCode.UNKNOWN_EXCEPTION;
	}

}
