/*
 * Unchecked exception that keeps an error message and an optional type label in its own fields.
 * Neither constructor passes the message to RuntimeException, so getMessage() returns null and the
 * text must be read through getErrorMsg.
 */
package com.obnotec.stripe.dpa.adapter.merchant.exception;

@SuppressWarnings("serial")
public class MerchantException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	private String exceptionType;
	private String errorMsg;

	public String getExceptionType() {
		return exceptionType;
	}

	public void setExceptionType(String exceptionType) {
		this.exceptionType = exceptionType;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public MerchantException(String errorMsg,String exceptionType){
		this.errorMsg = errorMsg;
		this.exceptionType = exceptionType;
	}
	
	public MerchantException(String errorMsg){
		this.errorMsg=errorMsg;
	}
	

}
