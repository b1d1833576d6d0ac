/*
 * Validates and normalises request input for payment intents, charges and refunds, throwing
 * PaymentIntentException or MissingMandatoryParamException at the first failed check. Amount
 * checks follow CurrencyConverter's currency rules: zero-decimal and special currencies are
 * truncated to whole units, and other amounts may have at most two decimals and are scaled by 100.
 * Identifiers are checked by prefix, and validateInputParams sends a ChargeId value to either the
 * charge validator or the payment intent validator.
 */
package com.obnotec.stripe.dpa.util;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.MissingMandatoryParamException;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.common.logging.ILogger;
import com.stripe.model.PaymentIntent;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidateInputFieldsHelper {

	/**
	 * Only these keys are copied into the map built by populateMetadataMap.
	 */
	private static List<String> INCLUDE_LIST_PARAMS = Arrays.asList("ReferenceDocument", "AuthorizationDateTime",
			"DigitalPaymentSettlementRef", "CustomerAccountNumber");

	public static Map<String, Object> populateMetadataMap(Map<String, Object> paramsMap) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Keys outside the list and keys mapped to null are dropped, so an input with none of the
		// listed keys yields an empty map.
		for (String keyString : paramsMap.keySet()) {
			if (INCLUDE_LIST_PARAMS.contains(keyString)
			
						&& paramsMap.get(keyString)!=null){
					params.put(keyString, paramsMap.get(keyString));
				
			}
		}

		return params;

	}

	/**
	 * Both map entries must be present before parsing; the amount is checked first, so a request
	 * missing both reports INVALID_AMOUNT.
	 */
	public static BigDecimal validateChargeAmount(Map<String, String> invoiceDetailsMap) {

		if (invoiceDetailsMap.get("InvoiceGrossAmount") == null) {
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_AMOUNT,
					ErrorMessage.INVALID_REQUEST_MSG.format());
		}
		if (invoiceDetailsMap.get("InvoiceCurrency") == null) {
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_CURRENCY,
					ErrorMessage.INVALID_REQUEST_MSG.format());
		}
		final BigDecimal amount = new BigDecimal(invoiceDetailsMap.get("InvoiceGrossAmount"));
		if (CurrencyConverter.isZeroCurrency(invoiceDetailsMap.get("InvoiceCurrency"))) {
			return amount.setScale(0, RoundingMode.DOWN);
		}
		if (CurrencyConverter.isSpecialCurrency(invoiceDetailsMap.get("InvoiceCurrency"))) {
			return amount.setScale(0, RoundingMode.DOWN);
		}
		// A scale above two after stripping trailing zeros means real sub-cent digits: 10.500
		// passes as 10.5, but 10.505 throws.
		if (amount.stripTrailingZeros().scale() > 2) {
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_AMOUNT,
					ErrorMessage.INVALID_AMOUNT_MSG.format(invoiceDetailsMap.get("InvoiceGrossAmount")));
		}

		return amount.multiply(new BigDecimal(100).stripTrailingZeros());

	}

	public static BigDecimal validateInputValues(HashMap<String, Object> paymentIntentMap, PaymentIntent paymentIntent) {

		// Both entries must be present, because toString is called on them directly.
		String amount = paymentIntentMap.get("amount").toString();
		final String currency = paymentIntentMap.get("currency").toString();
		// The comparison ignores case, so "EUR" in the request matches "eur" on the PaymentIntent.
		if (!paymentIntent.getCurrency().equalsIgnoreCase(currency)) {
			throw new PaymentIntentException(PaymentIntentErrorCode.CURRENCY_MISMATCH,
					ErrorMessage.CURRENCY_MISMATCH_MSG.format());
		}

		BigDecimal refundAmount = CurrencyConverter.validateAmountAndCurrency(amount, currency);

		return refundAmount;

	}
	
      public static void validatePaymentIntentId(String paymentIntentId, ILogger iLogger, String methodName)throws MissingMandatoryParamException {
             
              // Null and empty values both report the missing parameter; only a non-empty value is
              // checked for the "pi_" prefix, and each failure is logged at info with methodName
              // before the throw.
              if (paymentIntentId != null) {
                     if (paymentIntentId.isEmpty()) {
                            iLogger.info(ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format("PaymentIntentId"), methodName);
                            throw new MissingMandatoryParamException(ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format("PaymentIntentId"));
                     }
                     if(!paymentIntentId.startsWith("pi_")) {
                            iLogger.info(ErrorMessage.INVALID_PI_ID_MSG.format(), methodName);
                            throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_PAYMENT_INTENT_ID, 
                                          ErrorMessage.INVALID_PI_ID_MSG.format());
                     }

              } else {


                     iLogger.info(ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format("PaymentIntentId"), methodName);



                     throw new MissingMandatoryParamException(ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format("PaymentIntentId"));

              }

      }

	public static void validateInputParams(HashMap<String, Object> paymentIntentMap, ILogger iLogger, String methodName) {
		
		// ChargeId must be present, because toString is called on it. Values starting with "py_"
		// or "ch_" go to validateChargeId, and everything else, including an empty string, goes to
		// validatePaymentIntentId, which then rejects it.
		if(paymentIntentMap.get("ChargeId").toString().startsWith("py_") ||
				paymentIntentMap.get("ChargeId").toString().startsWith("ch_")){
			validateChargeId(paymentIntentMap.get("ChargeId").toString(),iLogger, methodName);
		}else{
			validatePaymentIntentId(paymentIntentMap.get("ChargeId").toString(),iLogger, methodName);
		}
		
	}

	public static void validateAmount(HashMap<String, Object> paymentIntentMap, String fieldName) {
		 
		// Only presence and non-empty text are checked here; the value is not parsed as a number.
		if(paymentIntentMap.get(fieldName) == null){
			throw new MissingMandatoryParamException(ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(fieldName));
		}
		String amount = paymentIntentMap.get(fieldName).toString();
		if(amount.isEmpty()){
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_AMOUNT,ErrorMessage.INVALID_AMOUNT_MSG.format(paymentIntentMap.get(fieldName)));
		}
		
	}

	public static void validateChargeId(String chargeId,ILogger iLogger, String methodName) throws MissingMandatoryParamException {

		// This debug line is written on every call, before any check, and the failures below are
		// not logged.
		iLogger.debug(ErrorMessage.INVALID_CHARGE_ID_MSG.format(), methodName, null);

		if (chargeId != null) {
			if (chargeId.isEmpty()) {

				throw new MissingMandatoryParamException(ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format("ChargeId"));
			}
			if (!(chargeId.startsWith("py_") || chargeId.startsWith("ch_"))) {

				throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_CHARGE_ID,
						ErrorMessage.INVALID_CHARGE_ID_MSG.format());
			}
		} else {

			throw new MissingMandatoryParamException(ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format("ChargeId"));
		}
	}
	
}
