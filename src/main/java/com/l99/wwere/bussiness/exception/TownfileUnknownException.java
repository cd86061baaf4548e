/*
 * Business-layer exception for unclassified failures; both constructors fix the code to
 * UNKNOWN_EXCEPTION, and the message defaults to empty.
 */
package com.l99.wwere.bussiness.exception;

/**
 * 业务层未定义异常
 */
public class TownfileUnknownException extends TownfileExceptionBase {

	private static final long serialVersionUID = -7518452762897713042L;
	
	public TownfileUnknownException() {
		super(TownfileExceptionCode.UNKNOWN_EXCEPTION);
	}
	
	public TownfileUnknownException(String s) {
		super(TownfileExceptionCode.UNKNOWN_EXCEPTION, s);
	}
	
}
