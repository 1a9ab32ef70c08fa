/*
 * Unchecked business-error exception whose getMessage() returns debugMsg.
 */
package com.melsarix.ka.android.base.exception;

/**
 * 业务异常
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = -6327468351985870219L;

	/**
	 * @param debugMsg 调试信息
	 * @param userMsg 给用户看的信息
	 */
	public ServiceException(String debugMsg, String userMsg) {
		super(debugMsg);
	}
}
