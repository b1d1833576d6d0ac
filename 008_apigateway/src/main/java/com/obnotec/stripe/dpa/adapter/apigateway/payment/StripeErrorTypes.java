/*
 * Names the error type strings Stripe returns and maps a raw string back to its constant.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment;

public enum StripeErrorTypes {

	
	
	
	API_ERROR("api_error"),
	CARD_ERROR("card_error"),
	IDEMPOTENCY_ERROR("idempotency_error"),
	INVALID_REQUEST_ERROR("invalid_request_error");
	
	private String errorType;
	private StripeErrorTypes(String value)
	{
		this.errorType=value;
	}
	public String getErrorType() {
		return errorType;
	}
	
	/**
	 * Returns null, not an empty Optional as the other lookups here do, for null or unknown input,
	 * so callers must check for null.
	 */
	public static StripeErrorTypes getStripeErrorTypeEnum(String errorType) {
		
		for(StripeErrorTypes stripeErrorType: StripeErrorTypes.values())
			if(stripeErrorType.getErrorType().equals(errorType))
				return stripeErrorType;
		
		return null;
		
	}
	
}
