/*
 * Decodes the Base64 JSON custom payload carried in a payment page request, works out a payment
 * type, asks PaymentTypeHandlerFactory for the matching handler and passes the request on to it.
 * The payment type comes from the request's source map when that map holds one, and otherwise is
 * derived from the payload's type value by getPaymentTypeFromCustomPayloadRequestType. Both public
 * entry points catch every exception and return an error map with an error code and message
 * instead of throwing.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.service;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.config.PaymentPageServiceConfig;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.exception.ErrorCodes;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.exception.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.exception.PaymentPageServiceException;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.CustomPayloadActions;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.ICustomConfiguration;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.ICustomRequest;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.PaymentTypeHandlerFactory;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentPageCustomRequest;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.util.Constants;
import com.google.gson.Gson;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Routes payment page custom requests to the handler of the matching payment type.
 */
@Service
public class PaymentPageService {
	
	
	/** GET_PAYMENT_INTENT_STATUS. */
	private static final String GET_PAYMENT_INTENT_STATUS = "GET_PAYMENT_INTENT_STATUS";
	
	/** The Constant METHOD_HANDLE_CUSTOM_CONFIGURATION. */
	private static final String METHOD_HANDLE_CUSTOM_CONFIGURATION = "handleCustomConfigurationRequest()";
	
	/** The Constant METHOD_HANDLE_CUSTOM_REQUEST. */
	private static final String METHOD_HANDLE_CUSTOM_REQUEST = "handleCustomRequest()";
	
	/** The gson. */
	@Autowired(required=true)
	private Gson gson;
	
	/**
	 * Supplies the payment type configuration that is handed to the factory on every call.
	 */
	@Autowired(required=true)
	private PaymentPageServiceConfig paymentPageServiceConfig;
	
	
	/**
	 * Handles the custom configuration request with the handler of the resolved payment type.
	 * @param paymentPageCustomRequest the payment page custom request
	 * @return the handler response, or an error response
	 */
	public Map<String, String> handleCustomConfigurationRequest(PaymentPageCustomRequest paymentPageCustomRequest) {
		try {
			// A missing or undecodable payload becomes an empty map, so the type read next is
			// null.
			Map<String, Object> customPayLoad = parseCustomPayload((String)paymentPageCustomRequest.getRequestPayload().get(Constants.CUSTOM_PAYLOAD));
			String customPayloadRequestType = (String) customPayLoad.get(Constants.TYPE);
			
			// The cast only checks that the value is a Map; if it is some other type, the
			// ClassCastException is caught below and reported as an internal error.
			Map<String,String> source = (Map<String,String>)paymentPageCustomRequest.getRequestPayload().get(Constants.SOURCE);
			String paymentType = null;
			if(!Objects.isNull(source)) {
				// The source entry wins over the payload type, which is consulted only when the
				// entry is absent; for example, a payload type of CREATE_PAYMENT_INTENT_KLARNA
				// yields Constants.PAYMENT_TYPE_KL.
				paymentType = Objects.isNull(source.get(Constants.PAYMENT_TYPE))?getPaymentTypeFromCustomPayloadRequestType(customPayloadRequestType):source.get(Constants.PAYMENT_TYPE);
			}else {
				paymentType = getPaymentTypeFromCustomPayloadRequestType(customPayloadRequestType);
			}
				
			// Unlike the internal error response, this response also names the parameter at fault,
			// so the caller can tell which input was rejected.
			if(Objects.isNull(paymentType)) {
				paymentPageCustomRequest.getLogger().error(ErrorMessages.PAYMENT_TYPE_NOT_SUPPORTED.format(paymentType), METHOD_HANDLE_CUSTOM_CONFIGURATION, new PaymentPageServiceException(ErrorMessages.PAYMENT_TYPE_NOT_SUPPORTED.format(paymentType)));
				Map<String, String> errorResponse = new HashMap<>();
				errorResponse.put(Constants.ERROR_CODE, ErrorCodes.PAYMENT_TYPE_ERROR.toString());
				errorResponse.put(Constants.ERROR, ErrorMessages.PAYMENT_TYPE_NOT_SUPPORTED.format(paymentType));
				errorResponse.put(Constants.PARAMETER, Constants.PAYMENT_TYPE);
				return errorResponse;
			}
			
			// The handler is chosen from the payment type, the configured payment types and the
			// raw payload type together.
			ICustomConfiguration paymentTypeHandler = PaymentTypeHandlerFactory.getPaymentTypeHandler(paymentType, paymentPageServiceConfig.getPaymentTypeConfigurtion(), customPayloadRequestType);
			
			return paymentTypeHandler.handleCustomConfigurationRequest(paymentPageCustomRequest);
			
			 
		} catch (Exception e) {
			// The exception is both printed and logged, and the message placed in the response is
			// built from the exception text.
			e.printStackTrace();
			paymentPageCustomRequest.getLogger().error(ErrorMessages.INTERNAL_ERROR_OCCURED.format(e.getMessage()), METHOD_HANDLE_CUSTOM_CONFIGURATION, e);
			Map<String, String> errorResponse = new HashMap<>();
			errorResponse.put(Constants.ERROR_CODE, ErrorCodes.INTERNAL_ERROR.toString());
			errorResponse.put(Constants.ERROR, ErrorMessages.INTERNAL_ERROR_OCCURED.format(e.getMessage()));
			return errorResponse;
		}
	}
	
	/**
	 * Decodes the payload and stores it on the request as custom data, then resolves the payment
	 * type the same way handleCustomConfigurationRequest does, but without its null-type check. It
	 * then calls either retrievePaymentIntentInformation or createPaymentIntent on the handler,
	 * and any exception becomes an INTERNAL_ERROR map.
	 */
	public Map<String, String> handleCustomRequest(PaymentPageCustomRequest paymentPageCustomRequest) {
		
		try {
			Map<String, Object> customPayLoad = parseCustomPayload((String)paymentPageCustomRequest.getRequestPayload().get(Constants.CUSTOM_PAYLOAD));
			// Must run before the handler is invoked, since the handler receives the request and
			// not the decoded map.
			paymentPageCustomRequest.setCustomData(customPayLoad);			
			String customPayloadRequestType = (String) customPayLoad.get(Constants.TYPE);
			
			Map<String,String> source = (Map<String,String>)paymentPageCustomRequest.getRequestPayload().get(Constants.SOURCE);
			String paymentType = null;
			
			if(!Objects.isNull(source)) {
				paymentType = Objects.isNull(source.get(Constants.PAYMENT_TYPE))?getPaymentTypeFromCustomPayloadRequestType(customPayloadRequestType):source.get(Constants.PAYMENT_TYPE);
			}else {
				paymentType = getPaymentTypeFromCustomPayloadRequestType(customPayloadRequestType);
			}
			
			// Without a source payment type, a GET_PAYMENT_INTENT_STATUS payload reaches the
			// factory with the string GET_PAYMENT_INTENT_STATUS as its payment type.
			ICustomRequest paymentHandler = PaymentTypeHandlerFactory.getPaymentTypeHandler(paymentType, paymentPageServiceConfig.getPaymentTypeConfigurtion(), customPayloadRequestType);
			
			// The branch depends on the payload type, not the payment type, so a status payload
			// retrieves even when the source supplies a payment type; every other type creates a
			// payment intent.
			if(GET_PAYMENT_INTENT_STATUS.equals(customPayloadRequestType)) {
				return paymentHandler.retrievePaymentIntentInformation(paymentPageCustomRequest);
			}else {
				return paymentHandler.createPaymentIntent(paymentPageCustomRequest);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			paymentPageCustomRequest.getLogger().error(ErrorMessages.INTERNAL_ERROR_OCCURED.format(e.getMessage()), METHOD_HANDLE_CUSTOM_REQUEST, e);
			Map<String, String> errorResponse = new HashMap<>();
			errorResponse.put(Constants.ERROR_CODE, ErrorCodes.INTERNAL_ERROR.toString());
			errorResponse.put(Constants.ERROR, ErrorMessages.INTERNAL_ERROR_OCCURED.format(e.getMessage()));
			return errorResponse;
		}
	}
	
	/**
	 * Parses the custom payload which is Base64 encoded JSON.
	 *
	 * @param customPayload the custom payload
	 * @return the map
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> parseCustomPayload(String customPayload){
		// A null payload gives an empty map rather than an exception.
		if(Objects.isNull(customPayload)) return new HashMap<>();
		try { 
			// Both the byte conversion and the String construction use the platform default
			// charset; invalid Base64 or malformed JSON is caught below and also yields an empty
			// map, so a bad payload looks the same as a missing one.
			String base64DecodedJson = new String(Base64.getDecoder().decode(customPayload.getBytes()));
			Map<String, Object> customPayloadMap = gson.fromJson(base64DecodedJson, Map.class);			
			return customPayloadMap;
		}catch (Exception e) {
			e.printStackTrace();
			return new HashMap<>();
		}
	}
	
	/**
	 * Maps a payload action name to a payment type constant, with the create and URL actions of
	 * one method sharing a type. Enum.valueOf throws IllegalArgumentException for a name outside
	 * CustomPayloadActions and NullPointerException for null; both public callers catch these.
	 */
	public static String getPaymentTypeFromCustomPayloadRequestType(String customPayloadRequestType) {
		switch (CustomPayloadActions.valueOf(customPayloadRequestType)) {
		case GET_PAYMENT_INTENT_STATUS:
			// Returns the action name itself rather than a payment type constant.
			return GET_PAYMENT_INTENT_STATUS;
		case CREATE_PAYMENT_INTENT_GIROPAY:
		case GET_GIROPAY_URLS:
			return Constants.PAYMENT_TYPE_G1;
		case CREATE_PAYMENT_INTENT_AFTERPAY:
		case GET_AFTERPAY_URLS:
			return Constants.PAYMENT_TYPE_A2;
		case CREATE_PAYMENT_INTENT_APPLEPAY:
		case GET_APPLEPAY_URLS:
			return Constants.PAYMENT_TYPE_A1;
		case CREATE_PAYMENT_INTENT_BANCONTACT:
		case GET_BANCONTACT_URLS:
			return Constants.PAYMENT_TYPE_BA;
		case CREATE_PAYMENT_INTENT_IDEAL:
		case GET_IDEAL_URLS:
			return Constants.PAYMENT_TYPE_ID;
		case CREATE_PAYMENT_INTENT_KLARNA:
		case GET_KLARNA_URLS:
			return Constants.PAYMENT_TYPE_KL;
		case CREATE_PAYMENT_INTENT_SOFORT:
		case GET_SOFORT_URLS:
			return Constants.PAYMENT_TYPE_SO;
		case CREATE_PAYMENT_INTENT_P24:
		case GET_P24_URLS:
			return Constants.PAYMENT_TYPE_PR;
		case CREATE_PAYMENT_INTENT_EPS:
		case GET_EPS_URLS:
			return Constants.PAYMENT_TYPE_ES;
		case CREATE_PAYMENT_INTENT_WALLET:	
		// The wallet action and the Stripe payment request initialisation resolve to the same
		// type.
		case INIT_STRIPE_PAYMENT_REQUEST: return Constants.PAYMENT_TYPE_WC;
		case CREATE_PAYMENT_INTENT_CARD:
		case GET_CARD_URLS:		
		// The card type is the only one reached by three actions.
		case AUTHORIZATION_FOR_PAYMENT_CARD:
			return Constants.PAYMENT_TYPE_PC;
		case CREATE_PAYMENT_INTENT_WECHAT:
		case GET_WECHAT_URLS:
			return Constants.PAYMENT_TYPE_WECHAT;
		case CREATE_PAYMENT_INTENT_ACH:
		case GET_ACH_URLS:
			return Constants.PAYMENT_TYPE_AC;
		case CREATE_PAYMENT_INTENT_SEPA:
		case GET_SEPA_URLS:
			return Constants.PAYMENT_TYPE_SE;
		case CREATE_PAYMENT_INTENT_BECS:
		case GET_BECS_URLS:
			return Constants.PAYMENT_TYPE_BE;
		case CREATE_PAYMENT_INTENT_BACS:
		case GET_BACS_URLS:
			return Constants.PAYMENT_TYPE_BS;
		case CREATE_PAYMENT_INTENT_ALIPAY:
		case GET_ALIPAY_URLS:
			return Constants.PAYMENT_TYPE_AP;
		case CREATE_PAYMENT_INTENT_PAYPAL:
		case GET_PAYPAL_URLS:
			return Constants.PAYMENT_TYPE_PP;
		
		}
		// Any enum constant not listed above falls back to the card payment type.
		return Constants.PAYMENT_TYPE_PC;
	}
	
	
	

}
