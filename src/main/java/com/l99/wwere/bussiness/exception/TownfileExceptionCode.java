package com.l99.wwere.bussiness.exception;

/**
 * 定义异常编码的枚举集合
 */
public enum TownfileExceptionCode {
	
	/** 未知异常 */
	UNKNOWN_EXCEPTION,
	
	/** 权限不足异常 */
	PURVIEW_EXCEPTION
	
}
