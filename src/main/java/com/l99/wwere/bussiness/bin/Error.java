/*
 * Carries the server's error code and message as strings; being Serializable, it can travel in an
 * Intent or a Bundle.
 */
package com.l99.wwere.bussiness.bin;

import java.io.Serializable;

/**
 * The server's error object ({"error":{"code":..., "message":...}}), as parsed by
 * JsonUtils.createErrorByJsonData. This name shadows java.lang.Error where it is imported.
 */
public class Error implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable while the fields stay the same.
	 */
	private static final long serialVersionUID = -2404532405364281305L;

	private String mCode;
	private String mMessage;

	public void setCode(String code) {
		this.mCode = code;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}
}
