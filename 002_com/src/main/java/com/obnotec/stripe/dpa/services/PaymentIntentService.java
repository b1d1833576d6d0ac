package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.MissingMandatoryParamException;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentMessages;
import com.obnotec.stripe.dpa.pojo.L2L3Data;
import com.obnotec.stripe.dpa.pojo.L3Items;
import com.obnotec.stripe.dpa.pojo.Level3;
import com.obnotec.stripe.dpa.pojo.LineItem;
import com.obnotec.stripe.dpa.services.adapter.IPaymentIntent;
import com.obnotec.stripe.dpa.util.BankDebitTypeEnum;
import com.obnotec.stripe.dpa.util.CurrencyConverter;
import com.obnotec.stripe.dpa.util.PaymentType;
import com.obnotec.stripe.dpa.util.ValidateInputFieldsHelper;
import com.common.logging.ILogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.stripe.exception.InvalidRequestException;
import com.stripe.exception.StripeException;
import com.stripe.model.Charge;
import com.stripe.model.PaymentIntent;
import com.stripe.model.Refund;
import com.stripe.model.SetupIntent;
import com.stripe.param.PaymentIntentCreateParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PaymentIntentService{
	@Autowired
	private PaymentIntentFactory factory;

	/**
	 * This method service validate the input parameter and calls the DPA layer with
	 * request and input parameter to do create payment intent and return a stripe object to
	 * Controller .
	 *
	 * @param paymentIntentMap - DPA Layer input JSON String
	 * @return PaymentIntent - Stripe Response object
	 * @throws InvalidRequestException
	 * @throws PaymentIntentException
	 * @throws StripeException
	 * @throws MissingMandatoryParamException
	 */
	public PaymentIntent createPaymentIntent( Map<String, Object> paymentIntentMap, ILogger iLogger)
			throws InvalidRequestException, PaymentIntentException, StripeException, MissingMandatoryParamException {

		iLogger.traceEntry("CreatePaymentIntentMethod");
		if (paymentIntentMap.get("Merchant") == null) {
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_MERCHANT,
					ErrorMessage.INVALID_MERCHANT_MSG.format());
		}

		try { 
			IPaymentIntent paymentIntent = factory.createPaymentIntent(
					paymentIntentMap.get("PaymentType").toString(),paymentIntentMap, true);
			String merchant_skey = (String) paymentIntentMap.get("Merchant");

			PaymentIntent paymentIntentObject = paymentIntent.create(merchant_skey);

	        if ((Objects.isNull(paymentIntentMap.get("moto")) &&
					paymentIntentMap.get("PaymentMethodId") != null)) {
				List<Object> paymentMethodTypes = new ArrayList<Object>();
				Map<String, Object> requestedMap = new HashMap<String, Object>();
				paymentMethodTypes.add( paymentIntentMap.get("PaymentType").toString());
				requestedMap.put("payment_method_types", paymentMethodTypes);
				requestedMap.put("payment_method", paymentIntentMap.get("PaymentMethodId").toString());
				if (paymentIntentMap.containsKey("customer")){
					requestedMap.put("customer", paymentIntentMap.get("customer"));
				}
				if (paymentIntentMap.containsKey("setup_future_usage")){
					requestedMap.put("setup_future_usage",paymentIntentMap.get("setup_future_usage"));
				}				
				paymentIntentObject = paymentIntent.update(requestedMap, paymentIntentObject.getId(), merchant_skey);
			}
	 	    iLogger.traceExit("CreatePaymentIntentMethod");
			return paymentIntentObject;
		} catch (InvalidRequestException ex) {
			throw new InvalidRequestException(ex.getCode(), ex.getRequestId(), ex.getLocalizedMessage(), ex.getMessage(),
					ex.getStatusCode(), ex);
		} catch (MissingMandatoryParamException me) {
			throw new MissingMandatoryParamException(PaymentIntentErrorCode.MISSING_MANDATORY_PARAM.name());
		} catch (PaymentIntentException ex) {
			throw new PaymentIntentException(ex.getPaymentIntentErrorCode(), ex);
		}
	}


	public PaymentIntent createAndConfirmPaymentIntent( Map<String, Object> paymentIntentMap, ILogger iLogger)
			throws InvalidRequestException, PaymentIntentException, StripeException, MissingMandatoryParamException {

		iLogger.traceEntry("CreatePaymentIntentMethod");
		if (paymentIntentMap.get("Merchant") == null) {
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_MERCHANT,
					ErrorMessage.INVALID_MERCHANT_MSG.format());
		}
		try {
			IPaymentIntent paymentIntent = factory.createPaymentIntent(
					paymentIntentMap.get("PaymentType").toString(),paymentIntentMap, true);
			String merchant_skey = (String) paymentIntentMap.get("Merchant");
			PaymentIntent paymentIntentObject = null;

			if( paymentIntentMap.get("PaymentMethodId") == null){
				throw new PaymentIntentException(PaymentIntentErrorCode.MISSING_MANDATORY_FIELD,
						ErrorMessage.INVALID_PAYMENT_METHOD_ID_MSG.format());
			}
			List<Object> paymentMethodTypes = new ArrayList<Object>();
			Map<String, Object> requestedMap = new HashMap<String, Object>();
			paymentMethodTypes.add( paymentIntentMap.get("PaymentType").toString());
			requestedMap.put("payment_method_types", paymentMethodTypes);
			requestedMap.put("payment_method", paymentIntentMap.get("PaymentMethodId").toString());

			if(paymentIntentMap.containsKey("customer")){
				requestedMap.put("customer", paymentIntentMap.get("customer")) ;
			}
			if (paymentIntentMap.containsKey("PaymentIsToBeCaptured")) {
				requestedMap.put("capture_method", Boolean.parseBoolean(String.valueOf(paymentIntentMap.get("PaymentIsToBeCaptured")))
						? PaymentIntentCreateParams.CaptureMethod.AUTOMATIC : PaymentIntentCreateParams.CaptureMethod.MANUAL);
			}
			requestedMap.put("confirm",true);
			BigDecimal chargeAmount = ValidateInputFieldsHelper.validateChargeAmount((Map<String, String>) (paymentIntentMap.get("InvoiceDetails")));
			requestedMap.put("amount", chargeAmount.intValue());
			requestedMap.put("currency", paymentIntentMap.get("currency"));
			if(paymentIntentMap.get("ReferenceDocument")!=null){
				Map<String, Object> metadata = new HashMap<>();
				metadata.put("ReferenceDocument", paymentIntentMap.get("ReferenceDocument").toString());
				requestedMap.put("metadata", metadata);
			}

			paymentIntentObject = paymentIntent.createAndConfirmPI(requestedMap, merchant_skey);

			iLogger.traceExit("CreatePaymentIntentMethod");
			return paymentIntentObject;
		} catch (PaymentIntentException ex) {
			throw ex;
		}
	}

	/**
	 * This method service is used to confirm <em> Payment Intent<em> to be done for the capturing the payment for Stripe Payment type
	 *
	 * @param paramsMap     - DPA Layer input JSON String
	 * @param paymentIntentId   - Path param
	 * @return PaymentIntent - Stripe Response object
	 * @throws StripeException       - when there is any error from 3rd party Stripe API
	 * @throws PaymentIntentException    - when there is any error from the DPA API
	 * @throws MissingMandatoryParamException - when some mandatory field is missing from the request map
	 */
	public PaymentIntent confirmPaymentIntent(Map<String, Object> paramsMap, String paymentIntentId)
			throws PaymentIntentException, MissingMandatoryParamException, StripeException {
		PaymentIntent paymentIntent = null;
		if (paramsMap.get("Merchant") == null) {
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_MERCHANT,
					ErrorMessage.INVALID_MERCHANT_MSG.format());
		}
		try {
			String merchantSecretKey = paramsMap.get("Merchant").toString();
			String paymentMethodType = Objects.isNull(paramsMap.get("PaymentType"))?"":(String)paramsMap.get("PaymentType");
			IPaymentIntent paymentIntentObject = factory.createPaymentIntent(paymentMethodType, paymentIntentId, merchantSecretKey);
			paymentIntentObject.setShippingDetails(paramsMap);
			paymentIntent = paymentIntentObject.confirm(paramsMap);
		} catch (PaymentIntentException pe) {
			throw new PaymentIntentException(pe.getPaymentIntentErrorCode(), pe.getMessage(), pe);
		}
		return paymentIntent;
	}

	/**
	 * This method service is used to cancel <em> Payment Intent<em> to be done for the capturing the payment for Stripe Payment type
	 *
	 * @param paramsMap     - DPA Layer input JSON String
	 * @param paymentIntentId   - Path param
	 * @return PaymentIntent - Stripe Response object
	 * @throws StripeException       - when there is any error from 3rd party Stripe API
	 * @throws PaymentIntentException    - when there is any error from the DPA API
	 */
	public PaymentIntent cancelPaymentIntent(Map<String, Object> paramsMap, String paymentIntentId)
			throws PaymentIntentException, StripeException {
		PaymentIntent paymentIntent = null;
		if (paramsMap.get("Merchant") == null) {
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_MERCHANT,
					ErrorMessage.INVALID_MERCHANT_MSG.format());
		}
		String merchantSecretKey = paramsMap.get("Merchant").toString();
		String paymentMethodType = Objects.isNull(paramsMap.get("PaymentType"))?"":(String)paramsMap.remove("PaymentType");
		IPaymentIntent paymentIntentObject = factory.createPaymentIntent(paymentMethodType, paymentIntentId, merchantSecretKey);
		paymentIntent = paymentIntentObject.cancel(paramsMap);
		return paymentIntent;
	}

	/**
	 * This method service is used to capture the payment for <em> Payment Intent<em> to be done for the capturing the payment for Stripe Payment type
	 *
	 * @param paramsMap     - DPA Layer input JSON String
	 * @param paymentIntentId   - Path param
	 * @return PaymentIntent - Stripe Response object
	 * @throws StripeException       - when there is any error from 3rd party Stripe API
	 * @throws PaymentIntentException    - when there is any error from the DPA API
	 * @throws MissingMandatoryParamException - when some mandatory field is missing from the request map
	 */
	public PaymentIntent capturePaymentIntent(Map<String, Object> paramsMap, String paymentIntentId)
			throws PaymentIntentException, MissingMandatoryParamException, StripeException {
		PaymentIntent paymentIntent = null;
		if (paramsMap.get("Merchant") != null) {
			String merchant_skey = (String) paramsMap.get("Merchant");
			String paymentMethodType = retrievePaymentType(paramsMap, "ChargeRequest");
			IPaymentIntent paymentIntentObject = factory.createPaymentIntent(
					PaymentType.getPaymentTypeFromDPACode(paymentMethodType).get().getValue(), paymentIntentId, merchant_skey);
			
			Map<String, Object> chargeRequestMap=(Map<String, Object>) paramsMap.get("ChargeRequest");
			Map<String, Object>l3Map = (Map<String, Object>) chargeRequestMap.get("L2L3Data");
			if (l3Map != null && isCardPaymentMethod(paymentMethodType)) {
				String l3Request=createL2L3Request(l3Map);
				paramsMap.put("level3", l3Request);
			}
			paymentIntent = paymentIntentObject.capture(paramsMap);
		} else {
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_MERCHANT,
					ErrorMessage.INVALID_MERCHANT_MSG.format());
		}
		return paymentIntent;
	}
	
	/**
	 * This method service is used to check for a valid card payment method
	 * @param  paymentMethodType 
	 * @return true , if it a valid card payment, else false.
	 */
	private boolean isCardPaymentMethod(String paymentMethodType) {
		if("card".equalsIgnoreCase(PaymentType.getPaymentTypeFromDPACode(paymentMethodType).get().name())){
			return true;
		}
		for (BankDebitTypeEnum pmType : BankDebitTypeEnum.values()) {
			if( pmType.name().equalsIgnoreCase(paymentMethodType)){
				return true;
		}
	}
		return false;
	}

	/**
	 * This method service is used format the L2L3 module request
	 * @param l3Map Map<String, Object> which holds the Level3 information.
	 * @return String, which represents level3 request.
	 */
	private String createL2L3Request(Map<String, Object>l3Map) {
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		L2L3Data l3info = gson.fromJson(gson.toJson(l3Map),L2L3Data.class);
		Level3 stripelevel3 = new Level3();
		stripelevel3.setMerchantReference(l3info.getSalesOrder());
		long shippingAmount =0;
		if(l3info.getDigitalPaymentDutyAmount() != null){
			shippingAmount=CurrencyConverter.convertToBigDecimal(l3info.getDigitalPaymentDutyAmount()).longValue();
		}
		if(l3info.getDigitalPaymentFreightAmount() != null){
			shippingAmount=shippingAmount+ CurrencyConverter.convertToBigDecimal(l3info.getDigitalPaymentFreightAmount()).longValue();
		}
		stripelevel3.setShippingAmount(shippingAmount);
		stripelevel3.setShippingFromZip(l3info.getShipFromPartyPostalCode());
		List<LineItem> items = new ArrayList<>();
		if (l3info.getL3Items() != null) {
			for (L3Items l3 : l3info.getL3Items()) {
				LineItem l3Items = new LineItem();
				l3Items.setProductCode(l3.getProduct());
				if (l3.getProductName().length() > 26) {
					l3Items.setProductDescription(l3.getProductName().substring(0, 25));
				} else {
					l3Items.setProductDescription(l3.getProductName());
				}			
				if (l3.getQuantity() != null) {
					l3Items.setQuantity(new BigDecimal(l3.getQuantity()).longValue());
				}

				if (l3.getDigitalPaymentDiscountAmount() != null) {
					l3Items.setDiscountAmount(CurrencyConverter
							.convertToBigDecimal(l3.getDigitalPaymentDiscountAmount()).longValue());
				}
				if (l3.getDigitalPaymentSlsDocItmUnitPrc() != null) {
					long amount = CurrencyConverter
							.convertToBigDecimal(l3.getDigitalPaymentSlsDocItmUnitPrc()).longValue();
					l3Items.setUnitCost(amount);
				} else if (l3.getDigitalPaymentSalesDocItmAmt() != null) {
					long amount = CurrencyConverter
							.convertToBigDecimal(l3.getDigitalPaymentSalesDocItmAmt()).longValue();
					l3Items.setUnitCost(amount);
				}
				L3Items.Tax[] taxArray = l3.getTax();
				Long taxPerctg = null;
				if (taxArray != null) {
					for (L3Items.Tax tax : taxArray) {
						if (!tax.isDigitalPaymentItmIsTaxExempted()) {
							String taxPercentage = tax.getTaxAmount();
							taxPerctg = CurrencyConverter.convertToBigDecimal(taxPercentage).longValue();

						}
					}
					l3Items.setTaxAmount(taxPerctg);
				}
				items.add(l3Items);

			}
		}
		stripelevel3.setLineItems(items);
		return gson.toJson(stripelevel3);
	}
	
	/**
	 * This method service is used to do retrievePaymentType from the input.
	 *
	 * @param paramsMap    - input string from API call
	 * @param requestType - requestType - Charge or Refund Request
	 * Method to retrieve the payment method type based on param and requestType.
	 */
	private String retrievePaymentType(Map<String, Object> paramsMap, String requestType) {

		Optional<PaymentType> paymentType = Optional.empty();
		if (paramsMap.get(requestType) != null) {
			Map<String, Object> chargeMap = (Map<String, Object>) paramsMap.get(requestType);
			String paymentTypeStr = null;
			if (chargeMap.get("Source") != null) {
				Map<String, Object> sourceMap = (Map<String, Object>) chargeMap.get("Source");
				paymentTypeStr = sourceMap.get("PaymentType") != null ? sourceMap.get("PaymentType").toString() : null;
				paymentType = PaymentType.getPaymentTypeFromDPACode(paymentTypeStr);
			}
		}
		return paymentType.isPresent() ? paymentType.get().getValue() : null;
	}

	/**
	 * This service method will do the operation to retrieve <em> Payment Intent<em> from DPA layer with request and
	 * input string
	 *
	 * @param paymentIntentId      - id of the payment intent
	 * @param merchant_sk2 - key from the property
	 * @return PaymentIntent - Stripe Response object will return to Controller
	 * @throws PaymentIntentException - when there is any error from the DPA API
	 * @throws StripeException        - when there is any error from 3rd party Stripe API
	 */
	public PaymentIntent retrievePaymentIntent(String paymentIntentId,
			String merchant_sk2, ILogger iLogger) throws PaymentIntentException, StripeException {
		iLogger.traceEntry("RetrievePaymentIntentMethod");
		if (merchant_sk2 == null) {
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_MERCHANT,
					ErrorMessage.INVALID_MERCHANT_MSG.format());
		}
		IPaymentIntent paymentIntentAdapter = factory.createPaymentIntent("", paymentIntentId, merchant_sk2);
		iLogger.traceExit("RetrievePaymentIntentMethod");
		return paymentIntentAdapter.retrieve();
	}

	/**
	 * This method service is used to attach a payment method to a <em> Payment Intent<em> for
	 * Stripe Payment type
	 *
	 * @param paramsMap     - DPA Layer input JSON String
	 * @return PaymentIntent - Stripe Response object
	 * @throws StripeException       - when there is any error from 3rd party Stripe API
	 * @throws PaymentIntentException    - when there is any error from the DPA API
	 * @throws MissingMandatoryParamException - when some mandatory field is missing from the request map
	 */
	public PaymentIntent attachPaymentIntent(HashMap<String, Object> paramsMap)
			throws PaymentIntentException, StripeException, MissingMandatoryParamException {

		if (paramsMap.get("Merchant") == null) {
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_MERCHANT,
					ErrorMessage.INVALID_MERCHANT_MSG.format());
		}
		if( paramsMap.get("PaymentType") == null){
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_PAYMENT_METHOD_TYPE,
					ErrorMessage.INVALID_PAYMENT_METHOD_TYPE_MSG);
		}
		if( paramsMap.get("PaymentMethodId") == null){
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_PAYMENT_METHOD_ID,
					ErrorMessage.INVALID_PAYMENT_METHOD_ID_MSG.format());
		}
		String merchant_skey = (String) paramsMap.get("Merchant");
		String paymentIntentId = (String) paramsMap.get("PaymentIntentId");

		List<Object> paymentMethodTypes = new ArrayList<Object>();
		Map<String, Object> requestedMap = new HashMap<String, Object>();
		paymentMethodTypes.add( paramsMap.get("PaymentType").toString());
		requestedMap.put("payment_method_types", paymentMethodTypes);
		requestedMap.put("payment_method", paramsMap.get("PaymentMethodId").toString());
		IPaymentIntent paymentIntentObject = factory.createPaymentIntent("", paymentIntentId, merchant_skey);

		PaymentIntent updatePI =paymentIntentObject.update(requestedMap,paymentIntentId, merchant_skey);
		return updatePI;
	}

	/**
	 * This service method will do the operation to retrieve <em> Charge<em> from DPA layer with request and
	 * input string
	 *
	 * @param chargeId      - id of the charge
	 * @param merchant_skey - key from the property
	 * @return Charge - Stripe Response object will return to Controller
	 * @throws PaymentIntentException - when there is any error from the DPA API
	 */
	public Charge retrieveCharge(String chargeId, String merchant_skey, ILogger iLogger) {
		if (merchant_skey == null) {
			iLogger.info(ErrorMessage.INVALID_MERCHANT_MSG.format(), "RtrieveChargeMethod");
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_MERCHANT,
					ErrorMessage.INVALID_MERCHANT_MSG.format());
		}
		IPaymentIntent adapter = factory.createPaymentIntent("", chargeId, merchant_skey);
		return adapter.retrieveCharge(chargeId);
	}

	/**
	 * This method service validate the input parameter and calls the DPA layer with
	 * request and input parameter to do Refund and return a stripe object to
	 * Controller .
	 *
	 * @param paymentIntentMap - DPA Layer input JSON String
	 * @param chargeId         - Path param
	 * @return Refund - Stripe Response object
	 * @throws PaymentIntentException - when there is any error from the DPA API
	 */
	public Refund refundPaymentByChargeId(HashMap<String, Object> paymentIntentMap, String chargeId, ILogger iLogger)
			throws StripeException {
		iLogger.info(PaymentIntentMessages.RECEIVED_REFUND_CALL.format(chargeId), "RefundMethod");
		if (paymentIntentMap.get("Merchant") == null) {
			iLogger.info(ErrorMessage.INVALID_MERCHANT_MSG.format(),"RefundMethod");
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_MERCHANT,
					ErrorMessage.INVALID_MERCHANT_MSG.format());
		}
		String merchant_skey = (String) paymentIntentMap.get("Merchant");
		try {
			String paymentMethodType = retrievePaymentType(paymentIntentMap, "RefundRequest");
			iLogger.info(PaymentIntentMessages.PAYMENT_METHOD_TYPE.format(),"RefundMethod");

			IPaymentIntent adapter = factory.createPaymentIntent(
					PaymentType.getPaymentTypeFromDPACode(paymentMethodType).get().getValue(), chargeId, merchant_skey);

			if(chargeId.startsWith("py_") || chargeId.startsWith("ch_")) {
				Charge chargeObject = adapter.retrieveCharge(chargeId);
				String paymentCurrency = paymentIntentMap.get("currency").toString();
				if(!(chargeObject.getCurrency().equalsIgnoreCase(paymentCurrency))){
					throw new PaymentIntentException(PaymentIntentErrorCode.CURRENCY_MISMATCH, ErrorMessage.CURRENCY_MISMATCH_MSG.format());
				}
				BigDecimal refundAmount = CurrencyConverter.validateAmountAndCurrency(paymentIntentMap.get("amount").toString(),paymentCurrency);

				if(chargeObject.getStatus().equalsIgnoreCase("failed")) {
					throw new PaymentIntentException(PaymentIntentErrorCode.CHARGE_FAILED,
							ErrorMessage.CHARGE_FAILED_MSG);
				}

				if(chargeObject.getAmountCaptured() == 0){
					throw new PaymentIntentException(PaymentIntentErrorCode.CHARGE_REFUNDED_ALREADY,
							ErrorMessage.CHARGE_ALREADY_REFUNDED_MSG);
				}

				if (chargeObject.getStatus().equalsIgnoreCase("succeeded")) {
					iLogger.info(PaymentIntentMessages.REFUND_CALL.format(),"RefundMethod");
					Map<String, Object> params = populateRefundMap(paymentIntentMap);
					( params).put("Charge".toLowerCase(), chargeId);
					( params).put("amount", refundAmount.longValue());
					return adapter.refundPayment(params);
				} else {
					throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_CHARGE_STATUS,
							ErrorMessage.INVALID_CHARGE_STATUS_MSG.format(chargeObject.getStatus()));
				}
			}else{
				iLogger.info(PaymentIntentMessages.REFUND_CALL.format(),"RefundMethod");
				Map<String, Object> params = populateRefundMap(paymentIntentMap);
				return adapter.refundPaymentByPI(paymentIntentMap, params);
			}
		} catch (PaymentIntentException ex) {
			throw new PaymentIntentException(ex.getPaymentIntentErrorCode(), ex.getMessage(), ex);
		}
	}

	private Map<String, Object> populateRefundMap(HashMap<String, Object> paymentIntentMap){
			Map<String, Object> params = new HashMap<String, Object>();
		if (paymentIntentMap.get("ReferenceDocument") != null) {
			Map<String, Object> metadata = new HashMap<>();
			metadata.put("ReferenceDocument", paymentIntentMap.get("ReferenceDocument").toString());
			if (paymentIntentMap.get("DigitalPaymentSettlementRef") != null) {
				metadata.put("DigitalPaymentSettlementRef", paymentIntentMap.get("DigitalPaymentSettlementRef"));
			}
			if (paymentIntentMap.get("PaymentTransactionDescription") != null) {
				metadata.put("description", paymentIntentMap.get("PaymentTransactionDescription"));
			}
			params.put("metadata", metadata);
		}
		if (paymentIntentMap.get("PaymentTransactionDescription") != null) {
			String refundReason = findRefundReason(paymentIntentMap.get("PaymentTransactionDescription").toString());
			if (!Objects.isNull(refundReason)) {
				(params).put("reason", refundReason);
			}
		}
		return params;
	}

	private String findRefundReason(String refundDesc) {
		if (refundDesc.contains("customer")) {
			return "requested_by_customer";
		}
		if (refundDesc.contains("duplicate")) {
			return "duplicate";
		}
		if (refundDesc.contains("fraudulent")) {
			return "fraudulent";
		}
		return null;
	}

	/**
	 * This method service is used to create <em> setup intent<em> to be done for the  payment confirmation.
	 *
	 * @param paymentMethodType -input string from API call
	 * @param setupIntentMap  - DPA Layer input JSON mapp
	 * @return SetupIntent - Stripe Response object
	 * @throws PaymentIntentException - when there is any error from the DPA API
	 */
	public SetupIntent createSetupIntent(String paymentMethodType, Map<String, Object> setupIntentMap, ILogger iLogger) throws Exception {

		try {
		if(setupIntentMap.get("Merchant")==null) {
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_MERCHANT, ErrorMessage.INVALID_MERCHANT_MSG.format());

		}
			String merchantId=setupIntentMap.get("Merchant").toString();
			Object paymentIntentId= setupIntentMap.get("PaymentIntentId");
			String paymentIntentStr=null;
	        if(Objects.nonNull(paymentIntentId)) {
	        	paymentIntentStr=paymentIntentId.toString();
	        }
			 IPaymentIntent paymentIntent= factory.createPaymentIntent(paymentMethodType,paymentIntentStr,merchantId);
			iLogger.info("setup Intent method", paymentMethodType);
			List<Object> paymentMethodTypes= new ArrayList<>();
			paymentMethodTypes.add(paymentMethodType);
			Map<String, Object> params = new HashMap<String, Object>();
			 params.put("payment_method_types", paymentMethodTypes);
			
			if(Objects.nonNull(setupIntentMap.get("confirm"))){
				 params.put("confirm", Boolean.parseBoolean(setupIntentMap.get("confirm").toString()));
			}
			
			if (Objects.nonNull(setupIntentMap.get("PaymentMethod"))){
				params.put("payment_method", setupIntentMap.get("PaymentMethod").toString());
			} 
			if (Objects.nonNull(setupIntentMap.get("mandate_data"))){
				params.put("mandate_data", setupIntentMap.get("mandate_data"));
			}
			if (Objects.nonNull(setupIntentMap.get("payment_method_options"))){
				params.put("payment_method_options", setupIntentMap.get("payment_method_options"));
			}
			if (paymentMethodType.equalsIgnoreCase("acss_debit")){
				if (setupIntentMap.get("mandatePaymentSchedule") != null){
					params.put("payment_method_options[acss_debit][mandate_options][payment_schedule]", setupIntentMap.get("mandatePaymentSchedule").toString());
				}
				if (setupIntentMap.get("mandateTransactionType") != null){
					params.put("payment_method_options[acss_debit][mandate_options][transaction_type]", setupIntentMap.get("mandateTransactionType").toString());
				}
				if ( setupIntentMap.get("mandateIntervalDescription") != null){
					params.put("payment_method_options[acss_debit][mandate_options][interval_description]", setupIntentMap.get("mandateIntervalDescription").toString());
				}
				if ( setupIntentMap.get("paymentMethodOptionsCurrency") != null){
					params.put("payment_method_options[acss_debit][currency]", setupIntentMap.get("paymentMethodOptionsCurrency").toString());
				}
				
			}
			return paymentIntent.createSetupIntent(params, iLogger);
		}catch(PaymentIntentException e) {
			throw new PaymentIntentException(e.getPaymentIntentErrorCode(), e.getMessage(),e);

		}

	}
	
	/**
	 * This method service is used to update  <em> setup intent<em> to be done for the  payment confirmation.
	 *
	 * @param paymentMethodType -input string from API call
	 * @param setupIntentMap  - DPA Layer input JSON mapp
	 * @return SetupIntent - Stripe Response object
	 * @throws PaymentIntentException - when there is any error from the DPA API
	 */
	public SetupIntent updateSetupIntent(String paymentMethodType,HashMap<String, Object> setupIntentMap,ILogger iLogger)throws Exception {
			
			try {
			if(setupIntentMap.get("Merchant")==null) {
				throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_MERCHANT, 
						ErrorMessage.INVALID_MERCHANT_MSG.format());
							
			}
				String merchantId=setupIntentMap.get("Merchant").toString();
				Object paymentIntentId= setupIntentMap.get("PaymentIntentId");
				String paymentIntentStr=null;
		        if(Objects.nonNull(paymentIntentId)) {
		        	paymentIntentStr=paymentIntentId.toString();
		        }
			IPaymentIntent paymentIntent= factory.createPaymentIntent(paymentMethodType,
					paymentIntentStr,merchantId);
					iLogger.info("setup Intent method", paymentMethodType);
			return paymentIntent.updateSetupIntent(setupIntentMap,iLogger);
			}catch(PaymentIntentException e) {
				throw new PaymentIntentException(e.getPaymentIntentErrorCode(), e.getMessage(),e);
						
			}		
			
		
		}
	/**
	 * This method service is used to confirm <em> Setup Intent<em> to be done for the  payment confirmation.
	 *
	 * @param paymentMethodType -input string from API call
	 * @param setupIntentMap  - DPA Layer input JSON String
	 * @return SetupIntent - Stripe Response object
	 * @throws InvalidRequestException - when there is any error from 3rd party Stripe API
	 */
	public SetupIntent confirmSetupIntent(String paymentMethodType,HashMap<String, Object> setupIntentMap,ILogger iLogger)throws InvalidRequestException{
		try {
			if(setupIntentMap.get("Merchant")==null) {
				throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_MERCHANT, 
						ErrorMessage.INVALID_MERCHANT_MSG.format());
							
			}
			String merchantId=setupIntentMap.get("Merchant").toString();
			Object paymentIntentId= setupIntentMap.get("PaymentIntentId");
			String paymentIntentStr=null;
	        if(Objects.nonNull(paymentIntentId)) {
	        	paymentIntentStr=paymentIntentId.toString();
	        }
			IPaymentIntent paymentIntent= factory.createPaymentIntent(paymentMethodType,
					paymentIntentStr,merchantId);
			iLogger.info("setup Intent method", paymentMethodType);
			return paymentIntent.confirmSetupIntent(setupIntentMap, iLogger);
				
		}
		catch(StripeException e) {
			throw new InvalidRequestException(e.getMessage(),paymentMethodType,e.getRequestId(),
			    e.getCode(),e.getStatusCode(),e);	
		}
		 
	}

}
