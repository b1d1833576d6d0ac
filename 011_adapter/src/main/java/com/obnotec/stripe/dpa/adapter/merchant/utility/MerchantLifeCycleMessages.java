package com.obnotec.stripe.dpa.adapter.merchant.utility;

/**
 * This enum contains the messages for various purpose like success, internal
 * error , customized error message as per use case
 */
public enum MerchantLifeCycleMessages implements ResourceBundleHelper.MessageFormatter<MerchantLifeCycleMessages> {

	/**
	 * The Request Received entity.
	 */
	REQUEST_RECEIVED,

	/**
	 * The Error entity.
	 */
	ERROR,

	/**
	 * The Internal Error entity.
	 */
	INTERNAL_ERROR,

	/**
	 * The Success entity.
	 */
	SUCCESS_RESPONSE,

	/**
	 * The Invalid Request entity
	 */
	INVALID_REQUEST;

	/**
	 * Loaded once with the default locale. Each constant name must be a key in the bundle,
	 * INTERNAL_ERROR above all, since missing keys are reported through it.
	 */
	private static final ResourceBundleHelper<MerchantLifeCycleMessages> BUNDLE_HELPER = new ResourceBundleHelper<>(
			MerchantLifeCycleMessages.class, null);

	/**
	 * Format.
	 *
	 * @param args the args
	 * @return the string
	 */
	@Override
	public String format(Object... args) {
		return BUNDLE_HELPER.format(this, args);
	}

}
