/*
 * Lists message keys, and each constant formats itself through one helper built once for the whole
 * enum, in the same way as ErrorMessage.
 */
package com.obnotec.stripe.dpa.exception.customexceptions;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

public enum PaymentIntentMessages implements ResourceBundleHelper.MessageFormatter<PaymentIntentMessages> {

	REFUND_CALL,
	RECEIVED_REFUND_CALL,
	PAYMENT_METHOD_TYPE,
	REQUEST_RECEIVED,
	SUCCESS_PI_CREATED,
	SUCCESS_PI_UPDATED,
	RETRIEVED_PI_SUCCESSFULLY,
	CHARGE_REQUEST,
	FAILURE_MSG,
	RETRIEVE_CHARGE_CALL,
	RETRIEVE_CHARGE_CALL_SUCCESS,
	REFUND_SUCCESS,
	SETUP_INTENT,
	SUCCESS_SI_CREATED,
	UPDATE_SETUP_INTENT,
	SUCCESS_SI_UPDATED,
	CONFIRM_SI,
	CONFIRM_SI_SUCCESS,
	UUID_VERSION,
	IDEMPOTENCY_KEY,
	CUSTOM_STRIPE_EXCEPTION;
	
	/**
	 * Created when the enum class loads, with this enum's class and null as its second argument,
	 * and shared by every constant.
	 */
	private static final ResourceBundleHelper<PaymentIntentMessages> bundleHelper = new ResourceBundleHelper<>(
			PaymentIntentMessages.class, null);

	/**
	 * Returns whatever the helper produces for this constant and the given arguments.
	 */
	@Override
	public String format(final Object... args) {
		return bundleHelper.format(this, args);
	}

}
