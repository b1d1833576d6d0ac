/*
 * Carries the outcome of an operation: a validity flag, an optional PaymentIntentException, an
 * HTTP status and an optional PaymentIntent. Instances come from the constructors, each chaining
 * to the next shorter one, or from the nested builder, whose build calls the four-argument
 * constructor. No setters exist, so a holder does not change after construction.
 */
package com.obnotec.stripe.dpa.pojo;

import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.stripe.model.PaymentIntent;

import java.util.Optional;

import org.springframework.http.HttpStatus;

public class ResultHolder {

	private boolean result;
	private PaymentIntentException exception;
	private HttpStatus httpRespoHttpStatus;
	private PaymentIntent output;

	/**
	 * Sets the result
	 * @param result
	 */
	public ResultHolder(final boolean result) {
		this.result = result;
	}
	/**
	 * sets the result and exception details
	 * @param result
	 * @param exception
	 */
	public ResultHolder(final boolean result, final PaymentIntentException exception) {
		this(result);
		this.exception = exception;
	}
	/**
	 * sets result, exception and HttpStatus
	 * @param result
	 * @param exception
	 * @param httpStatus
	 */
	public ResultHolder(final boolean result, final PaymentIntentException exception, HttpStatus httpStatus) {
		this(result, exception);
		this.exception = exception;
		this.httpRespoHttpStatus = httpStatus;
	}
	/**
	 * Constructor with details
	 * @param result
	 * @param exception
	 * @param httpStatus
	 * @param output
	 */
	public ResultHolder(final boolean result, final PaymentIntentException exception, HttpStatus httpStatus,
			PaymentIntent output) {
		this(result, exception, httpStatus);
		this.exception = exception;
		this.httpRespoHttpStatus = httpStatus;
		this.output = output;
	}

	public static ResultHolderBuilder builder() {
		return new ResultHolderBuilder();
	}

	public boolean isValid() {
		return this.result;
	}

	/**
	 * Returns the status as stored, so it may be null, unlike exception and output, which come
	 * back wrapped in Optional.
	 */
	public HttpStatus httpStatus() {
		return this.httpRespoHttpStatus;
	}

	/**
	 * ofNullable turns an absent exception into an empty Optional; for example, new
	 * ResultHolder(true) gives an empty result here.
	 */
	public Optional<PaymentIntentException> getException() {
		return Optional.ofNullable(exception);
	}
	
	public Optional<PaymentIntent> getOutput() {
		return Optional.ofNullable(output);
	}

	/**
	 * Collects values through chained calls and passes them to the full constructor in build. For
	 * example,
	 * builder().withResult(false).withException(e).setHttpStatus(HttpStatus.BAD_REQUEST).build()
	 * gives isValid false, getException present and getOutput empty.
	 */
	public static class ResultHolderBuilder {
		/**
		 * Stays false unless withResult is called, so a builder used without it yields an invalid
		 * holder.
		 */
		private boolean result;
		private PaymentIntentException exception;
		private HttpStatus httpStatus;
		private PaymentIntent output;

		/**
		 * Private, so builders can only be obtained from ResultHolder.builder().
		 */
		private ResultHolderBuilder() {
		}

		public ResultHolderBuilder withResult(final boolean result) {
			this.result = result;
			return this;
		}

		public ResultHolderBuilder withException(PaymentIntentException exception) {
			this.exception = exception;
			return this;
		}

		public ResultHolderBuilder setHttpStatus(HttpStatus httpStatus) {
			this.httpStatus = httpStatus;
			return this;
		}

		public ResultHolderBuilder setOutput(PaymentIntent output) {
			this.output = output;
			return this;	
		}

		public ResultHolder build() {
			return new ResultHolder(result, exception, httpStatus, output);
		}

	}
}
