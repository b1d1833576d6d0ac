/*
 * Lists error message keys whose text comes from a resource bundle; each constant formats its own
 * message through one shared ResourceBundleHelper.
 */
package com.obnotec.stripe.dpa.adapter.tokenGeneration.exception;

import com.obnotec.stripe.dpa.util.ResourceBundleHelper;

public enum ErrorMessage implements ResourceBundleHelper.MessageFormatter<ErrorMessage> {

	ERROR_READING_PROPERTIES,
	
	ERROR_WHILE_PROCESSING,
	
	ERROR_WHILE_FETCHING_LOCATION,

	ERROR_WHILE_CONVERTING_DOC,
	
	ERROR_SAML_DATA_MSG,
	
	ERROR_WHILE_GETTING_TOKEN,
	
	ERROR_WHILE_FETCHING_TENANTID,
	
	FETCHING_UAA_ERROR_MSG,
	
	ERROR_SAVING_CACHE,
	
	ERROR_GETTING_CACHE,
	
	ERROR_DELETE_CACHE,
	
	ERROR_FETCHING_DATA,
	
	;

	/**
	 * Created once when the class loads and shared by every constant.
	 */
	private static final ResourceBundleHelper<ErrorMessage> BUNDLE_HELPER = new ResourceBundleHelper<>(ErrorMessage.class,
			null);

	@Override
	public String format(Object... args) {
		return BUNDLE_HELPER.format(this, args);
	}

}
