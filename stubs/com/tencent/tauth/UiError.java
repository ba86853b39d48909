/* Stand-in for the QQ open SDK (com.tencent.tauth), written from the app's calls. No QQ sign-in or share takes place. */
package com.tencent.tauth;

/**
 * The error of a QQ sign-in or share.
 */
public class UiError {
	private final int errorCode;
	private final String errorMessage;
	private final String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return "errorCode: " + errorCode + ", errorMsg: " + errorMessage + ", errorDetail: " + errorDetail;
	}
}
