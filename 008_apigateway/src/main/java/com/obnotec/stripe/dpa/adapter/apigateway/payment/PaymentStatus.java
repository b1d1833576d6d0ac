/*
 * Maps lowercase payment status strings onto enum constants. getPaymentStatus does the reverse
 * lookup by exact string match.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment;

import java.util.Objects;
import java.util.Optional;

public enum PaymentStatus {
	
	
	
	REQUIRES_PAYMENT_METHOD("requires_payment_method"),
	REQUIRES_CONFIRMATION("requires_confirmation"),
	REQUIRES_ACTION("requires_action"),
	PROCESSING("processing"),
	SUCCEEDED("succeeded"),
	CANCELED("canceled"),
	REQUIRES_CAPTURE("requires_capture"),
	CHARGE_PENDING("pending"),
	CHARGE_FAILED("failed");
	
	private String status;
	private PaymentStatus(String value)
	{
		this.status=value;
		
	}
	
	public String getValue()
	{
		return this.status;
	}
	
	
	/**
	 * Returns empty for null or for any unmatched string. Matching is case-sensitive: "succeeded"
	 * yields SUCCEEDED, while "Succeeded" finds nothing.
	 */
	public static Optional<PaymentStatus> getPaymentStatus(String status) {

		// equals(null) would simply be false, so this check only skips the loop for null input.
		if(Objects.isNull(status))
			return Optional.empty();
		
		for(PaymentStatus paymentStatus: PaymentStatus.values())
	
    		if(paymentStatus.getValue().equals(status))
	    		return Optional.of(paymentStatus);
	        

		return Optional.empty();
	}

}
