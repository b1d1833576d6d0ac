/*
 * Carries the outcome of processing a payment-method request: a validity flag, an optional
 * PaymentMethodException, an HTTP status and an optional Stripe PaymentMethod. Instances come from
 * the chained constructors or from the nested builder, whose build calls the four-argument
 * constructor. No field can be changed after construction. An absent exception or output comes
 * back as an empty Optional, while httpStatus returns null when unset.
 */
package com.obnotec.stripe.dpa.pojo;

import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.stripe.model.PaymentMethod;

import java.util.Optional;

import org.springframework.http.HttpStatus;

public class ResultHolder {

	private boolean result;
	private PaymentMethodException exception;
	private HttpStatus httpRespoHttpStatus;
	private PaymentMethod output;
	
	/**
	 * Leaves the exception, status and output null.
	 */
	public ResultHolder(boolean result) {
		this.result = result;
	}
	public ResultHolder(boolean result, PaymentMethodException exception) {
		this(result);
		this.exception = exception;
	}
	public ResultHolder(boolean result, PaymentMethodException exception, HttpStatus httpRespoHttpStatus) {
		this(result, exception);
		this.exception = exception;
		this.httpRespoHttpStatus = httpRespoHttpStatus;
	}
	public ResultHolder(boolean result, PaymentMethodException exception, HttpStatus httpRespoHttpStatus,PaymentMethod output) {
		this(result, exception, httpRespoHttpStatus);
		this.exception = exception;
		this.httpRespoHttpStatus = httpRespoHttpStatus;
		this.output = output;
	}
	
	public static ResultHolderBuilder builder() {
		return new ResultHolderBuilder();
	}
	
	/**
	 * @return whether the result holder is valid or not. 
	 */
	public boolean isValid() {
		return result;
	}
	
	/**
	 * Not wrapped in Optional, unlike the exception and output, so callers must handle null.
	 */
	public HttpStatus httpStatus() {
		return httpRespoHttpStatus;
	}
	/**
	 * @return the exception thrown if any in the processing for population of this result
	 */
	public Optional<PaymentMethodException> getException() {
		return  Optional.ofNullable(exception);
	}	
	
	/**
	 * @return the output of the processed request, if any
	 */
	public Optional<PaymentMethod> getOutput() {
		return Optional.ofNullable(output);
	}

	
	/**
	 * Collects fields in any order before build. Unset fields keep their defaults, false and null,
	 * so withResult(true) is needed for isValid to return true.
	 */
	public static class ResultHolderBuilder {
		private boolean result;
		private PaymentMethodException exception;
		private HttpStatus httpStatus;
		private PaymentMethod output;

		/**
		 * Private, so builders are obtained only through ResultHolder.builder().
		 */
		private ResultHolderBuilder() {
		}

		public ResultHolderBuilder withResult(boolean result) {
			this.result = result;
			return this;
		}
		
		public ResultHolderBuilder withException(PaymentMethodException exception) {
			this.exception = exception;
			return this;
		}
		
		public ResultHolderBuilder setHttpStatus(HttpStatus httpStatus) {
			this.httpStatus = httpStatus;
			return this;
		}
		
		public ResultHolderBuilder setOutput(PaymentMethod output) {
			this.output = output;
			return this;
		}

		public ResultHolder build() {
			return new ResultHolder(result, exception, httpStatus,output);
		}
	}
}
