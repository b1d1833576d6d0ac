/*
 * Handles card payment intents: building create parameters, attaching shipping, and confirming an
 * existing intent. With its flag set, the map constructor runs the override below to fill the
 * inherited mandatory map. createAndConfirmPI adds shipping from the stored request before
 * delegating to the superclass. confirm reuses the same map as the confirm parameters for the
 * intent fetched with the id and merchant key. Unlike its sibling classes, the parameter override
 * here does not pass the map to the superclass setter.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.CustomStripeException;
import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.services.adapter.PaymentIntentAdapter;
import com.stripe.exception.StripeException;
import com.stripe.model.PaymentIntent;
import com.stripe.net.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CardPaymentIntent extends PaymentIntentAdapter {

	public CardPaymentIntent(Map<String, Object> paymentServiceRequestMap, boolean isPaymentMethodRequired) {
		super(paymentServiceRequestMap);
		if(isPaymentMethodRequired)
			setPaymentIntentSpecificMandatoryParamsMap(paymentServiceRequestMap);
	}
	
	public CardPaymentIntent(String paymentIntentId, String merchantSecretKey) {
		super(paymentIntentId,merchantSecretKey);
	}

	@Override
	public void setPaymentIntentSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws PaymentIntentException{
		List<Object> paymentMethodTypes = new ArrayList<>();
		// PaymentType must be present; its value seeds the type list, which is sent only when the
		// moto branch has a payment method id.
		paymentMethodTypes.add(paramsMap.get("PaymentType").toString());
		// PaymentIsToBeCaptured "TRUE" gives automatic capture, while a missing entry becomes
		// "null" and gives manual capture.
		if(Boolean.parseBoolean(String.valueOf(paramsMap.get("PaymentIsToBeCaptured")))) {
			paymentIntentSpecificMandatoryMap.put("capture_method", com.stripe.param.PaymentIntentCreateParams.CaptureMethod.AUTOMATIC);
		}else {
			paymentIntentSpecificMandatoryMap.put("capture_method", com.stripe.param.PaymentIntentCreateParams.CaptureMethod.MANUAL);
		}
		// The key's presence decides, even when its value is null: it requests 3D Secure with
		// on-session future usage, and otherwise off-session usage is set.
		if(paramsMap.containsKey("threedsecure")) {
			paymentIntentSpecificMandatoryMap.put("payment_method_options[card][request_three_d_secure]", paramsMap.get("threedsecure"));
			paymentIntentSpecificMandatoryMap.put("setup_future_usage","on_session");
		}
		else
		{
			paymentIntentSpecificMandatoryMap.put("setup_future_usage","off_session");
		}
		// A moto request confirms at creation with manual confirmation and capture, overwriting
		// the capture method chosen above.
		if(paramsMap.containsKey("moto")) {
			paymentIntentSpecificMandatoryMap.put("payment_method_options[card][moto]",paramsMap.get("moto"));
			paymentIntentSpecificMandatoryMap.put("confirm", true);
			paymentIntentSpecificMandatoryMap.put("confirmation_method", com.stripe.param.PaymentIntentCreateParams.CaptureMethod.MANUAL);
			paymentIntentSpecificMandatoryMap.put("capture_method", com.stripe.param.PaymentIntentCreateParams.CaptureMethod.MANUAL);
			// The payment method, its type list and an optional customer are attached only when
			// the request names a PaymentMethodId.
			if(paramsMap.get("PaymentMethodId")!= null)
			{
				paymentMethodTypes.add(paramsMap.get("PaymentType").toString());
				paymentIntentSpecificMandatoryMap.put("payment_method_types", paymentMethodTypes);
				paymentIntentSpecificMandatoryMap.put("payment_method", paramsMap.get("PaymentMethodId").toString());
				if(paramsMap.containsKey("customer"))
				{
					paymentIntentSpecificMandatoryMap.put("customer",paramsMap.get("customer"));
				}
				
			}
		}
	}

	@Override
	public void setShippingDetails(Map<String, Object> paramsMap) {
		// With no Name the request gets no shipping at all; once Name is present, every entry of
		// the inherited shippingParamList is required, and a missing one throws.
		String shippingParamName = (String) paramsMap.get("Name");
		if(Objects.isNull(shippingParamName)) {
			return;
		}
		Map<String, Object> shippingDetails = new HashMap<>();
		for(String shippingParam : shippingParamList) {
			if(paramsMap.get(shippingParam) != null) {
				if(shippingParam.equalsIgnoreCase("address")) {
					Map<String, Object> shippingAddress = getShippingAddress(paramsMap);
					shippingDetails.put("address", shippingAddress);
				}else {
					shippingDetails.put(shippingParam.toLowerCase(),paramsMap.get(shippingParam));
				}
			}else {
				throw new PaymentIntentException(PaymentIntentErrorCode.MISSING_MANDATORY_FIELD,ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(paramsMap.get("PaymentIntentId")));
			}
		}
		paymentIntentSpecificMandatoryMap.put("shipping",shippingDetails);
	}

	/**
	 * Copies only ADDRESSLIST keys with non-null values; the result may be empty and is still
	 * stored as the address.
	 */
	private Map<String, Object> getShippingAddress(Map<String, Object> paramsMap) {
		Map<String, Object> shippingAddress = new HashMap<>();
		Map<String, String> shippingAddressDetailsFromRequest = (Map<String,String>) paramsMap.get("address");
		for(String paramName : ADDRESSLIST) {
			if(shippingAddressDetailsFromRequest.get(paramName) != null) {
				shippingAddress.put(paramName, shippingAddressDetailsFromRequest.get(paramName));
			}
		}
		return shippingAddress;
	}
	
	@Override
	public PaymentIntent confirm(Map<String, Object> paramMap) throws PaymentIntentException {
		try {
			// The intent is fetched first with the merchant key so its current status can be
			// checked before confirming.
			RequestOptions requestOptions = RequestOptions.builder().setApiKey(merchant_skey).build();
			PaymentIntent paymentIntentobject = PaymentIntent.retrieve(paymentIntent_id, requestOptions);
			if(paramMap.containsKey("threedsecure"))
			{
				paymentIntentSpecificMandatoryMap.put("use_stripe_sdk", false); 
			}
			// Only an intent in requires_confirmation may be confirmed; any other status is
			// rejected as INVALID_REQUEST, and confirm is not called.
			if(!paymentIntentobject.getStatus().equalsIgnoreCase("requires_confirmation"))
			{
				throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,ErrorMessage.INVALID_STATUS_MSG.format(paymentIntent_id));
			}
			if(!Objects.isNull(paramMap.get("Return_url")))
			{
				// The request's Return_url is sent under the lowercase key return_url.
				paymentIntentSpecificMandatoryMap.put("Return_url".toLowerCase(), paramMap.get("Return_url"));  
			}
			
			return paymentIntentobject.confirm(paymentIntentSpecificMandatoryMap, requestOptions);
		}catch(StripeException ex) {
			// Stripe failures are wrapped so the caller gets STRIPE_EXCEPTION, with the Stripe
			// message, request id, code, status and error serialized to JSON by the inherited
			// gson.
			CustomStripeException cse = new CustomStripeException(ex.getMessage(),ex.getRequestId(),ex.getCode(),ex.getStatusCode(),ex);
			cse.setStripeError(ex.getStripeError());
			cse.setStripeException(cse.getStripeException());
			throw new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION,gson.toJson(cse),cse);
		}
		
	}


	@Override
	public PaymentIntent createAndConfirmPI(Map<String, Object> requestedMap, String marchant_skey) throws StripeException{
		// Shipping is built from the request stored at construction, not from requestedMap, and
		// the caller's requestedMap is then changed in place to carry it.
		setShippingDetails(paymentServiceRequestMap);
		if (paymentIntentSpecificMandatoryMap.containsKey("shipping"))
			requestedMap.put("shipping", paymentIntentSpecificMandatoryMap.get("shipping"));
		return super.createAndConfirmPI(requestedMap, marchant_skey);
		
	}
	
}
