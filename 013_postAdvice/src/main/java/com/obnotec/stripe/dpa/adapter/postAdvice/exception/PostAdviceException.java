/*
 * Unchecked exception that carries a PostAdviceErrorCode alongside the usual message and cause, so
 * callers can branch on the code; the repositories here wrap every database failure in it.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.exception;

public class PostAdviceException extends RuntimeException {

	private static final long serialVersionUID = -8228744651475126837L;
	private final PostAdviceErrorCode postAdviceErrorCode;
	
	/**
	 * Reuses the cause's message, so cause must not be null.
	 */
	public PostAdviceException(PostAdviceErrorCode postAdviceErrorCode, Throwable cause) {
		this(postAdviceErrorCode, cause.getMessage(), cause);
	}
	public PostAdviceException(PostAdviceErrorCode postAdviceErrorCode, String exceptionMessage) {
		super(exceptionMessage);
		this.postAdviceErrorCode = postAdviceErrorCode;
	}
	public PostAdviceException(PostAdviceErrorCode postAdviceErrorCode, String exceptionMessage, Throwable cause) {
		super(exceptionMessage, cause);
		this.postAdviceErrorCode = postAdviceErrorCode;
	}
	public PostAdviceErrorCode getPostAdviceErrorCode() {
		return postAdviceErrorCode;
	}
}
