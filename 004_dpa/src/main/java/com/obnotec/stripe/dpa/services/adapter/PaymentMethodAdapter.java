/*
 * Builds the parameter map for a Stripe PaymentMethod from a caller's request map, and wraps
 * Stripe's create, retrieve and attach calls using a per-call merchant secret key. The constructor
 * fills the common parameter lists, then requires "PaymentType" in the request and stores it under
 * "type" in paymentMethodSpecificMandatoryMap. That map is shared state: setCommonOptionalParams
 * adds to it, and getPaymentMethod sends it as-is, so optional keys must be copied before create
 * is called. Failures in the constructor, create and attach are rethrown as PaymentMethodException
 * with INVALID_REQUEST.
 */
package com.obnotec.stripe.dpa.services.adapter;

import com.obnotec.stripe.dpa.exception.customexceptions.MissingMandatoryParamException;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.obnotec.stripe.dpa.services.IPaymentMethod;
import com.stripe.exception.StripeException;
import com.stripe.model.PaymentMethod;
import com.stripe.net.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The getters return the field objects themselves, so a caller that changes a returned list or map
 * changes what this instance later validates or sends.
 */
public abstract class PaymentMethodAdapter  implements IPaymentMethod {
	
	protected List<String> commonMandatoryParamsList = null;
	protected List<String> commonOptionalParamsList = null;
	protected List<String> paymentMethodSpecificMandatoryList = null;
	protected List<String> paymentMethodSpecificOptionalList = null;
	/**
	 * Holds every parameter passed to PaymentMethod.create, not only mandatory ones: "type" from
	 * the constructor plus whatever setCommonOptionalParams copies in.
	 */
	protected Map<String, Object> paymentMethodSpecificMandatoryMap = null;
	/**
	 * Arrays.asList gives a fixed-size list, so add or remove on it throws
	 * UnsupportedOperationException.
	 */
	protected final List<String> ADDRESSLIST = Arrays.asList("line1", "line2" , "city","state","Country","postal_code");

	public PaymentMethodAdapter(Map<String, Object> paymentMethodRequestMap) {
		
		paymentMethodSpecificOptionalList = new ArrayList<String>();
		paymentMethodSpecificOptionalList = new ArrayList<String>();
		commonMandatoryParamsList = new ArrayList<String>();
	    commonMandatoryParamsList.add("PaymentType");
		commonOptionalParamsList = new ArrayList<String>();
		commonOptionalParamsList.add("Customer");
		commonOptionalParamsList.add("billing_details");
		commonOptionalParamsList.add("metadata");
		// Must be created before setCommonMandatoryParamsMap runs, because that method writes into
		// it.
		paymentMethodSpecificMandatoryMap = new HashMap<String, Object>();
		paymentMethodSpecificOptionalList = new ArrayList<String>();
		paymentMethodSpecificOptionalList.add("Email");
		paymentMethodSpecificOptionalList.add("Name");
		paymentMethodSpecificOptionalList.add("line1");
		paymentMethodSpecificOptionalList.add("line2");
		paymentMethodSpecificOptionalList.add("city");
		paymentMethodSpecificOptionalList.add("state");
		paymentMethodSpecificOptionalList.add("postal_code");
		paymentMethodSpecificOptionalList.add("Customer");
		// Any failure, including a missing "PaymentType", becomes a PaymentMethodException; for
		// example {"PaymentType":"card"} leaves the map as {"type":"card"}.
		try {
		setCommonMandatoryParamsMap(paymentMethodRequestMap);
		}
		catch(Exception e) {
			throw new PaymentMethodException(PaymentMethodErrorCode.INVALID_REQUEST,e);
		}

	}

	@Override
	public PaymentMethod getPaymentMethod(String merchant_skey) throws Exception {
		
		RequestOptions requestOptions;
		try {
			// The key is set per request, so one adapter instance can act for different merchants.
			requestOptions = RequestOptions.builder().setApiKey(merchant_skey).build();
			System.out.println("input json keys" + paymentMethodSpecificMandatoryMap.keySet());
			// Sends the accumulated map unchanged; keys are passed to Stripe exactly as stored.
			PaymentMethod paymentMethod = PaymentMethod.create(paymentMethodSpecificMandatoryMap, requestOptions);
		    return paymentMethod;

		} catch (Exception e) {
			throw new PaymentMethodException(PaymentMethodErrorCode.INVALID_REQUEST,e);
		}
	}
	@Override
	public PaymentMethod retrievePaymentMethod(String merchant_skey,String paymentMethodId) throws StripeException {

		// Unlike create and attach, a StripeException here propagates without wrapping; the shared
		// map is only printed, not sent.
		RequestOptions requestOptions = RequestOptions.builder().setApiKey(merchant_skey).build();
		System.out.println("input json" + new JSONObject(paymentMethodSpecificMandatoryMap).toString());
         PaymentMethod paymentMethod = PaymentMethod.retrieve(paymentMethodId,
                requestOptions);
		return paymentMethod;
	}
	@Override
	public PaymentMethod attachPaymentMethod(String merchant_skey,String paymentMethodId,String customerId) throws Exception {

		PaymentMethod updatedPaymentMethod = null;
		RequestOptions requestOptions;
		try {
			requestOptions = RequestOptions.builder().setApiKey(merchant_skey).build();
			System.out.println("input json" + new JSONObject(paymentMethodSpecificMandatoryMap).toString());
             PaymentMethod paymentMethod = PaymentMethod.retrieve(paymentMethodId,requestOptions);
             Map<String, Object> params = new HashMap<>();
             // Produces the key "customer", which Stripe's attach expects.
             params.put("Customer".toLowerCase(), customerId);
			 // Attaching needs the retrieved instance, so this method makes two Stripe calls with
			 // the same key.
			 updatedPaymentMethod = paymentMethod.attach(params, requestOptions);
			return updatedPaymentMethod;

		} catch (Exception e) {
			throw new PaymentMethodException(PaymentMethodErrorCode.INVALID_REQUEST,e);
		}
	}

	@Override
	public List<String> getCommonManadatoryParamsList() {
		return commonMandatoryParamsList;
	}

	@Override
	public Map<String, Object> getPaymentMethodSpecificManadatoryParamsMap() {

		return paymentMethodSpecificMandatoryMap;
	}

	@Override
	public List<String> getCommonOptionalParamsList() {

		return commonOptionalParamsList;
	}

	/**
	 * Copies each common optional param present in the request into the payment method params.
	 */
	public void setCommonOptionalParams(Map<String, Object> paymentMethodRequestMap) throws Exception {

		// Keys are copied under their list names unchanged; absent or null values are skipped and
		// an existing entry with the same key is overwritten.
		for (String paymentMethodProperty : commonOptionalParamsList) {

			if (paymentMethodRequestMap.get(paymentMethodProperty) != null) {
				paymentMethodSpecificMandatoryMap.put(paymentMethodProperty,
						paymentMethodRequestMap.get(paymentMethodProperty));

			} 

		}
	}
	/**
	 * Stores the request's mandatory payment type under the "type" key; fails if it is missing.
	 */
	public void setCommonMandatoryParamsMap(Map<String, Object> paymentMethodRequestMap) throws Exception {

		// Every present value is written to the single "type" key; the first missing one stops the
		// loop with MissingMandatoryParamException.
		for (String paymentMethodProperty : commonMandatoryParamsList) {

			if (paymentMethodRequestMap.get(paymentMethodProperty) != null) {
				paymentMethodSpecificMandatoryMap.put("type", paymentMethodRequestMap.get(paymentMethodProperty));

			} else
				throw new MissingMandatoryParamException(PaymentMethodErrorCode.MISSING_MANDATORY_PARAM.toString());

		}
	}

}
