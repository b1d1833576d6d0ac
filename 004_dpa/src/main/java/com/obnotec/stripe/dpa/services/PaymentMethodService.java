/*
 * Spring service that turns payment-method requests into Stripe PaymentMethod objects by asking
 * PaymentMethodFactory for a type-specific IPaymentMethod and delegating to it. Create builds the
 * instance with the factory flag true and attach with false, and both require a "Merchant" entry
 * in the request map. Retrieve builds the instance from a map holding only the type, and delete
 * reuses retrieve and then detaches through the Stripe SDK. Create and attach turn failures into a
 * PaymentMethodException for request problems or an InvalidRequestException that carries the
 * Stripe request id, code and status.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.common.logging.ILogger;
import com.stripe.exception.InvalidRequestException;
import com.stripe.exception.StripeException;
import com.stripe.model.PaymentMethod;
import com.stripe.net.RequestOptions;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PaymentMethodService {

	private static final String CREATE_PAYMENT_METHOD = "createPaymentMethod";

	@Autowired
	private PaymentMethodFactory pmFactory;
	
	/**
	 * The INVALID_MERCHANT exception thrown inside the try lands in the first catch and is
	 * rethrown unchanged, so it is not rewrapped as INVALID_REQUEST.
	 */
	public PaymentMethod createPaymentMethod(String paymentMethodType, Map<String,Object> paymentMethodRequestMap, ILogger iLogger) throws Exception {
		IPaymentMethod paymentMethod =null;
		try {
			paymentMethod= pmFactory.createPaymentMethodInstance(paymentMethodType, paymentMethodRequestMap, true);
			iLogger.info("PaymentMethod object got created ",CREATE_PAYMENT_METHOD);
			if(paymentMethodRequestMap.get("Merchant")!=null) {
				String merchantId =paymentMethodRequestMap.get("Merchant").toString();
				return paymentMethod.getPaymentMethod(merchantId);
			}	 else {
				throw new PaymentMethodException(PaymentMethodErrorCode.INVALID_MERCHANT, ErrorMessage.INVALID_MERCHANT_MSG.format());
			}	
		}catch(PaymentMethodException e) {
			throw e;
		}catch(StripeException e) {
			// Rewrapping keeps the Stripe request id, error code and HTTP status, passes the
			// payment method type as the parameter name, and keeps the original exception as the
			// cause.
			throw new InvalidRequestException(e.getMessage(), paymentMethodType, e.getRequestId(), e.getCode(), e.getStatusCode(), e);
		}catch(Exception ex) {
			throw new PaymentMethodException(PaymentMethodErrorCode.INVALID_REQUEST, ex);
		}
		
	}

	public PaymentMethod retrievePaymentMethod(String paymentMethodId, String paymentMethodType, String merchant, ILogger logger) throws Exception {
		Map<String,Object> requestMap = new HashMap<>();
		requestMap.put("PaymentType", paymentMethodType);
		// The flag is false, so the type-specific constructors shown here skip building their
		// mandatory parameters, and only "PaymentType" is supplied in the map.
		IPaymentMethod paymentMethod= pmFactory.createPaymentMethodInstance(paymentMethodType, requestMap, false);
		logger.info("PaymentMethod object got created ",paymentMethodType);
		return paymentMethod.retrievePaymentMethod(merchant, paymentMethodId);
	}

	public PaymentMethod deletePaymentMethod(String paymentMethodId, String paymentMethodType, String merchant,
			ILogger logger) throws Exception {
		// The merchant string is used directly as the Stripe API key for the detach call.
		RequestOptions requestOptions =RequestOptions.builder().setApiKey(merchant).build();
		PaymentMethod paymentMethod = retrievePaymentMethod(paymentMethodId,paymentMethodType,merchant,logger);
		PaymentMethod updatedPaymentMethod=paymentMethod.detach(requestOptions);
		return updatedPaymentMethod;
	}

	public PaymentMethod attachPaymentMethod(String paymentMethodType, HashMap<String, Object> paymentMethodRequestMap,
			ILogger logger) throws Exception {
		IPaymentMethod paymentMethod =null;
		try {
			paymentMethod= pmFactory.createPaymentMethodInstance(paymentMethodType, paymentMethodRequestMap, false);
			logger.info("PaymentMethod object got created ",paymentMethodType);
			if(paymentMethodRequestMap.get("Merchant")!=null) {
				String merchantId =paymentMethodRequestMap.get("Merchant").toString();
				// A missing "PaymentMethod" or "Customer" entry makes toString throw
				// NullPointerException, which the last catch turns into INVALID_REQUEST.
				return paymentMethod.attachPaymentMethod(merchantId, paymentMethodRequestMap.get("PaymentMethod").toString(), paymentMethodRequestMap.get("Customer").toString());
			}	 else {
				throw new PaymentMethodException(PaymentMethodErrorCode.INVALID_MERCHANT, ErrorMessage.INVALID_MERCHANT_MSG.format());
			}
		} catch(PaymentMethodException e) {
			throw new PaymentMethodException(e.getPaymentMethodErrorCode(), e.getMessage());
		} catch(StripeException e) {
			throw new InvalidRequestException(e.getMessage(), paymentMethodType, e.getRequestId(), e.getCode(), e.getStatusCode(), e);
		}catch(Exception ex) {
			throw new PaymentMethodException(PaymentMethodErrorCode.INVALID_REQUEST, ex);
		}
	}
}
