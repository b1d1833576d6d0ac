/*
 * Enumerates merchant service error codes; ENDPOINT_HIT_ERROR is its only constant.
 */
package com.obnotec.stripe.dpa.adapter.merchant.repository;

public enum MerchantServiceErrorCode {

	ENDPOINT_HIT_ERROR;
}
