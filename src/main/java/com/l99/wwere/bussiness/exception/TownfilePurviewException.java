/*
 * Business-layer permission exception; both constructors fix the code to PURVIEW_EXCEPTION, and
 * the message defaults to empty.
 */
package com.l99.wwere.bussiness.exception;

/**
 * 业务层权限异常
 */
public class TownfilePurviewException extends TownfileExceptionBase {

	private static final long serialVersionUID = -7518452762897713042L;
	
	public TownfilePurviewException() {
		super(TownfileExceptionCode.PURVIEW_EXCEPTION);
	}
	
	public TownfilePurviewException(String s) {
		super(TownfileExceptionCode.PURVIEW_EXCEPTION, s);
	}
}
