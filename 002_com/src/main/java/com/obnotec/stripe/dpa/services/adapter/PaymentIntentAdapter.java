/*
 * Wraps Stripe SDK calls for payment intents, setup intents, charges and refunds, and turns each
 * caught StripeException into a PaymentIntentException whose message is a JSON form of the Stripe
 * error. The request-map constructor builds a create payload in paymentIntentSpecificMandatoryMap
 * from InvoiceDetails. The id/key constructor binds the instance to one existing payment intent
 * and the merchant key that most other methods read. The payload map is shared state:
 * setCommonOptionalParamsMap and setShippingDetails add to it,
 * setPaymentIntentSpecificMandatoryParamsMap replaces it, and create sends it, so those setters
 * must run before create.
 */
package com.obnotec.stripe.dpa.services.adapter;

import com.obnotec.stripe.dpa.exception.customexceptions.CustomStripeException;
import com.obnotec.stripe.dpa.exception.customexceptions.CustomStripeExceptionV2;
import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.MissingMandatoryParamException;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentMessages;
import com.obnotec.stripe.dpa.pojo.Level3;
import com.obnotec.stripe.dpa.util.CurrencyConverter;
import com.obnotec.stripe.dpa.util.ValidateInputFieldsHelper;
import com.common.logging.ILogger;
import com.google.gson.Gson;
import com.stripe.exception.CardException;
import com.stripe.exception.StripeException;
import com.stripe.model.Charge;
import com.stripe.model.PaymentIntent;
import com.stripe.model.Refund;
import com.stripe.model.SetupIntent;
import com.stripe.model.StripeError;
import com.stripe.net.RequestOptions;
import com.stripe.param.PaymentIntentCaptureParams;
import com.stripe.param.PaymentIntentCreateParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class PaymentIntentAdapter implements IPaymentIntent {

	/**
	 * Id of the existing payment intent that cancel, retrieve, confirm, capture and
	 * refundPaymentByPI load; null on instances built from a request map.
	 */
	protected String paymentIntent_id = null;
	/**
	 * API key put into the RequestOptions of every method that takes no key argument; only the
	 * id/key constructor sets it.
	 */
	protected String merchant_skey = null;
	protected Gson gson = new Gson();
	private static final String SETUP_INTENT_METHOD = "setUpIntent";
	private static final String UPDATE_SETUP_INTENT = "updateSetupIntent";
	private static final String CONFIRM_SI = "confirmSetupIntent";
	
	
	/**
	 * Keys that must be non-null in the request map; holds only InvoiceDetails.
	 */
	private List<String> commonMandatoryParamsList = null;
	/**
	 * Keys copied unchanged into the payload when present, under the same key spelling.
	 */
	private List<String> commonOptionalParamsList = null;
	/**
	 * Request body that create sends and that confirm extends with return_url; seeded with
	 * confirmation_method AUTOMATIC by the request-map constructor.
	 */
	protected Map<String,Object> paymentIntentSpecificMandatoryMap = null;
	
	/**
	 * Only these address keys are copied from the shipping address map; any other key is dropped.
	 */
	protected static final List<String> ADDRESSLIST = Arrays.asList("line1", "line2", "city", "state", "country", "postal_code");
	/**
	 * setShippingDetails requires both keys, looked up with this exact case in the request map.
	 */
	protected List<String> shippingParamList = Arrays.asList("Name", "address");
	/**
	 * Order matters: setCommonMandatoryParamsMap treats index 0 as the amount key and the other
	 * entry as the currency key.
	 */
	protected static  final List<String> INVOICE_INFO = Arrays.asList("InvoiceGrossAmount", "InvoiceCurrency");
	
	protected final Map<String,Object> paymentServiceRequestMap; 

	//Constructor for getting instance for creating payment intent.
	public  PaymentIntentAdapter(Map<String, Object> paymentServiceRequestMap) {
		
		this.paymentServiceRequestMap = paymentServiceRequestMap;
		paymentIntentSpecificMandatoryMap = new HashMap<String,Object>();
		// Seeded before the invoice values are added, so amount, currency and this entry share one
		// map.
		paymentIntentSpecificMandatoryMap.put("confirmation_method", PaymentIntentCreateParams.ConfirmationMethod.AUTOMATIC);
		commonMandatoryParamsList = new ArrayList<String>();
		commonMandatoryParamsList.add("InvoiceDetails");
		commonOptionalParamsList = new ArrayList<>();
		commonOptionalParamsList.add("Name");
		commonOptionalParamsList.add("customer");
		commonOptionalParamsList.add("billing_details");
		commonOptionalParamsList.add("metadata");
		
		// Rewraps failures so callers only see PaymentIntentException: an existing one keeps its
		// error code, and a missing InvoiceDetails becomes MISSING_MANDATORY_PARAM.
		try {
			setCommonMandatoryParamsMap(paymentServiceRequestMap);
		}catch(PaymentIntentException pe) {
			throw new PaymentIntentException(pe.getPaymentIntentErrorCode(),pe);
		}catch (MissingMandatoryParamException e) {
			throw new PaymentIntentException(PaymentIntentErrorCode.MISSING_MANDATORY_PARAM,e);
		}
	}
	
	//Constructor for getting instance for existing payment intent.
	public PaymentIntentAdapter(String paymentIntentId, String merchant_skey) {

		// Empty payload so confirm can add return_url to it on this kind of instance.
		this.paymentIntentSpecificMandatoryMap = new HashMap<String,Object>();
		this.paymentIntent_id = paymentIntentId;
		this.merchant_skey = merchant_skey;
		this.paymentServiceRequestMap = new HashMap<String,Object>();
	}

	/**
	 * Sends the shared payload as-is using the key passed in, not the field; any StripeException
	 * is rethrown as STRIPE_EXCEPTION with the serialised error as message.
	 */
	@Override
	public PaymentIntent create(String merchant_skey) throws PaymentIntentException, StripeException{
		
		PaymentIntent paymentIntent = null; 
		System.out.println("payload :"+paymentIntentSpecificMandatoryMap);
		try {
			RequestOptions requestOptions = RequestOptions.builder().setApiKey(merchant_skey).build();
			paymentIntent = PaymentIntent.create(paymentIntentSpecificMandatoryMap,requestOptions);
			
		}catch(StripeException ex) {
			// Carries message, request id, error code, HTTP status and the Stripe error object;
			// its Gson JSON becomes the PaymentIntentException message.
			CustomStripeException cse = new CustomStripeException(ex.getMessage(), ex.getRequestId(), ex.getCode(), ex.getStatusCode(),ex);
				cse.setStripeError(ex.getStripeError());
				cse.setStripeException(cse.getStripeException());
				System.out.println(" cse gsonValue json : "+this.gson.toJson(cse));
			throw new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION,this.gson.toJson(cse),cse);
		}
		return paymentIntent;
	}

	/**
	 * Sends the caller's map instead of the shared payload, so whether the intent is also
	 * confirmed depends on what that map contains.
	 */
	@Override
	public PaymentIntent createAndConfirmPI(Map<String,Object> requestedMap,String marchant_skey) throws StripeException {
		
		try {
			RequestOptions requestOptions = RequestOptions.builder().setApiKey(marchant_skey).build();
			return PaymentIntent.create(requestedMap,requestOptions);
		}catch(StripeException ex) {
			// Unlike the other methods, stores the Stripe error as a JSON string (null when
			// absent) and keeps the original StripeException as the cause.
			CustomStripeExceptionV2 cse = new CustomStripeExceptionV2(ex.getStripeError() != null ? ex.getStripeError().toJson() : null, ex.getMessage(), ex.getRequestId(), ex.getCode(), ex.getStatusCode());
			throw new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION, gson.toJson(cse), ex);
		}
	}

	
	/**
	 * Loads the bound payment intent first, then cancels it with the same key.
	 */
	@Override
	public PaymentIntent cancel(Map<String, Object> paramMap) throws PaymentIntentException {
		
		try {
			RequestOptions requestOptions = RequestOptions.builder().setApiKey(merchant_skey).build();
			PaymentIntent paymentIntentobject = PaymentIntent.retrieve(paymentIntent_id,requestOptions);
			Map<String, Object> cancelMap = new HashMap<String,Object>();
			// CancelReason is optional; when absent an empty map is sent and no reason is
			// recorded.
			if(!Objects.isNull(paramMap.get("CancelReason"))) {
				 cancelMap.put("cancellation_reason", paramMap.get("CancelReason").toString());
			}

			return paymentIntentobject.cancel(cancelMap,requestOptions);
		}catch(StripeException ex) {
			CustomStripeException cse = new CustomStripeException(ex.getMessage(), ex.getRequestId(), ex.getCode(), ex.getStatusCode(),ex);
			cse.setStripeError(ex.getStripeError());
			cse.setStripeException(cse.getStripeException());
			System.out.println(" cse gsonValue json : "+gson.toJson(cse));
			throw new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION,this.gson.toJson(cse),cse);
		}
	}
	
	/**
	 * Uses the id and key passed as arguments, so it works on instances from either constructor.
	 */
	@Override
	public PaymentIntent update(Map<String, Object> requestedMap,String paymentIntentId,String marchant_skey) throws StripeException {
		
		try {
			RequestOptions requestOptions = RequestOptions.builder().setApiKey(marchant_skey).build();
			PaymentIntent paymentIntent = PaymentIntent.retrieve(paymentIntentId, requestOptions);
			return paymentIntent.update(requestedMap, requestOptions);
		}catch(StripeException ex) {
			CustomStripeException cse = new CustomStripeException(ex.getMessage(), ex.getRequestId(), ex.getCode(), ex.getStatusCode(),ex);
			cse.setStripeError(ex.getStripeError());
			cse.setStripeException(cse.getStripeException());
			System.out.println(" cse gsonValue json : "+this.gson.toJson(cse));
			throw new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION,this.gson.toJson(cse),cse);
		}
	}
	

	/**
	 * No wrapping here: a StripeException reaches the caller unchanged.
	 */
	@Override
	public PaymentIntent retrieve() throws PaymentIntentException, StripeException{
		
		PaymentIntent paymentIntent = null; 
		RequestOptions requestOptions = RequestOptions.builder().setApiKey(merchant_skey).build();
		paymentIntent = PaymentIntent.retrieve(paymentIntent_id,requestOptions);

		return paymentIntent;
	}

	@Override
	public PaymentIntent confirm(Map<String, Object> paramMap) throws PaymentIntentException {
		
		try {
			RequestOptions requestOptions = RequestOptions.builder().setApiKey(merchant_skey).build();
			PaymentIntent paymentIntentobject = PaymentIntent.retrieve(paymentIntent_id,requestOptions);
			// Only an intent in requires_confirmation is confirmed; any other status throws
			// INVALID_REQUEST, which passes through the catch because that catch handles only
			// StripeException.
			if (!paymentIntentobject.getStatus().equalsIgnoreCase("requires_confirmation")) {
				throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
						ErrorMessage.INVALID_STATUS_MSG.format(paymentIntent_id));
			}
			// Reads Return_url from the caller's map and stores it under return_url, null if
			// absent; it stays in the shared payload after this call.
			paymentIntentSpecificMandatoryMap.put("Return_url".toLowerCase(), paramMap.get("Return_url"));
			return paymentIntentobject.confirm(paymentIntentSpecificMandatoryMap,requestOptions);
		}catch(StripeException ex) {
			CustomStripeException cse = new CustomStripeException(ex.getMessage(), ex.getRequestId(), ex.getCode(), ex.getStatusCode(),ex);
			cse.setStripeError(ex.getStripeError());
			cse.setStripeException(cse.getStripeException());
			System.out.println(" cse gsonValue json : "+gson.toJson(cse));
			throw new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION,this.gson.toJson(cse),cse);
		}
	}

	@Override
	public Charge retrieveCharge(String chargeId){
		try {
			// Each call gets a fresh UUID, so the key only ties together requests made within this
			// one call.
			UUID idemptotencyKey = UUID.randomUUID();
			System.out.println("UUID Version : "+idemptotencyKey.version());
			System.out.println("capture By PaymentIntent"+ idemptotencyKey.toString());
			RequestOptions requestOptions = RequestOptions.builder().setIdempotencyKey(idemptotencyKey.toString()).setApiKey(merchant_skey).build();
			return Charge.retrieve(chargeId,requestOptions);
		}catch(StripeException ex) {
			CustomStripeException cse = new CustomStripeException(ex.getMessage(), ex.getRequestId(), ex.getCode(), ex.getStatusCode(),ex);
			cse.setStripeError(ex.getStripeError());
			cse.setStripeException(cse.getStripeException());
			System.out.println(" cse gsonValue json : "+this.gson.toJson(cse));
			throw new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION,this.gson.toJson(cse),cse);
		}
	}

	
	@Override
	public PaymentIntent capture(Map<String, Object> paramsMap) throws PaymentIntentException{
		

		// Steps run in order: load the intent, check its status, work out the amount, update
		// metadata, add level 3 data, then capture. Up to 3 network retries reuse the same
		// idempotency key, which guards against a capture being applied twice within one call.
		try {
			UUID idemptotencyKey = UUID.randomUUID();
			System.out.println("capture By PaymentIntent"+ idemptotencyKey.toString());
			 RequestOptions requestOptions = RequestOptions.builder()
		                .setMaxNetworkRetries(3)
		                .setIdempotencyKey(idemptotencyKey.toString())
		                .setApiKey(merchant_skey)
		                .build();
			PaymentIntent paymentIntent = PaymentIntent.retrieve(paymentIntent_id,requestOptions);		
			// Capturing is allowed only from requires_capture; any other status throws
			// INVALID_REQUEST before anything is changed.
			if(!paymentIntent.getStatus().equalsIgnoreCase("requires_capture")){
				throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
						ErrorMessage.INVALID_STATUS_MSG.format(paymentIntent_id));
			}
			PaymentIntentCaptureParams.Builder params = PaymentIntentCaptureParams.builder();
			@SuppressWarnings("unchecked")
			Map<String, Object> chargeMap = (Map<String, Object>) paramsMap.get("ChargeRequest");
			// Stays 0 when no AmountInPaymentCurrency is given, and that 0 reaches populateLevel3
			// as the residual unit cost.
			Long amountToCapture = 0L;
			if(chargeMap.get("AmountInPaymentCurrency")!=null) {
				BigDecimal captureAmount = new BigDecimal(chargeMap.get("AmountInPaymentCurrency").toString());
				// The decimal amount is checked and converted against PaymentCurrency, then cut to
				// a long, so any fraction left by the converter is dropped.
				BigDecimal amountToCharge = CurrencyConverter.validateAmountAndCurrency(captureAmount, chargeMap.get("PaymentCurrency").toString());
			    amountToCapture = amountToCharge.longValue();
			    params = params.setAmountToCapture(amountToCapture);
			}
		    Map<String, Object> metadataparams = new HashMap<>();
		    metadataparams.put("metadata", ValidateInputFieldsHelper.populateMetadataMap(chargeMap));
			// Metadata is written by a separate update request with its own fresh idempotency key,
			// distinct from the one on requestOptions.
			paymentIntent.update(metadataparams, RequestOptions.builder()
					.setMaxNetworkRetries(3)
					.setIdempotencyKey(UUID.randomUUID().toString())
					.setApiKey(merchant_skey)
					.build());

		    // The level3 value must be a JSON string, since populateLevel3 casts it to String
		    // before parsing.
		    if(paramsMap.get("level3")!=null) {
		    	   populateLevel3(params,paramsMap.get("level3"),amountToCapture);
		    }
		   
			// Sends amount_to_capture only if one was set here or by populateLevel3, plus any
			// level 3 extra params.
			PaymentIntent responsePI =  paymentIntent.capture(params.build(),requestOptions);
			return responsePI;
		}catch(StripeException ex) {
			CustomStripeException cse = new CustomStripeException(ex.getMessage(), ex.getRequestId(), ex.getCode(), ex.getStatusCode(),ex);
			cse.setStripeError(ex.getStripeError());
			cse.setStripeException(cse.getStripeException());
			System.out.println(" cse gsonValue json : "+this.gson.toJson(cse));
			throw new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION,this.gson.toJson(cse),cse);
		}
		
		
		
	}
	/**
	 * Parses the level 3 JSON and copies each present header field and line-item field as a
	 * form-style extra param such as level3[line_items][0][quantity]. Line items each add
	 * unit_cost*quantity+tax-discount to a running total, and a positive total replaces
	 * amount_to_capture with total plus shipping.
	 */
	private void populateLevel3(PaymentIntentCaptureParams.Builder params, Object object,Long amount) {
		
		Level3 level3Object = gson.fromJson((String) object,Level3.class);
		if(level3Object.getMerchantReference()!=null) {
			params.putExtraParam("level3[merchant_reference]", level3Object.getMerchantReference());
		}
		if(level3Object.getCustomerReference()!=null) {
			params.putExtraParam("level3[customer_reference]", level3Object.getCustomerReference());
		}
		if(level3Object.getShippingAddressZip()!=null) {
			params.putExtraParam("level3[shipping_address_zip]", level3Object.getShippingAddressZip());
		}
		if(level3Object.getShippingFromZip()!=null) {
			params.putExtraParam("level3[shipping_from_zip]", level3Object.getShippingFromZip());
		}
		if(level3Object.getShippingAmount()!=null) {
			params.putExtraParam("level3[shipping_amount]", level3Object.getShippingAmount());
		}
		
		long amountToCapture = 0L;
		long discountAmount =0l;
		long taxAmount = 0;
		if(level3Object.getLineItems()!=null) {
		    for(int i = 0 ; i<level3Object.getLineItems().size();i++) {
		    	// tax and discount apply to the current line item only
		    	taxAmount = 0L;
		    	discountAmount = 0L;
		    	if(level3Object.getLineItems().get(i).getProductCode()!=null) {
		    		params.putExtraParam("level3[line_items]["+i+"]"+"[product_code]", level3Object.getLineItems().get(i).getProductCode());
		    	}
		    	if(level3Object.getLineItems().get(i).getProductDescription()!=null) {
		    		params.putExtraParam("level3[line_items]["+i+"]"+"[product_description]", level3Object.getLineItems().get(i).getProductDescription());
		    	}
		    	if(level3Object.getLineItems().get(i).getUnitCost()!=null) {
		    		System.out.println("unit cost :"+level3Object.getLineItems().get(i).getUnitCost());
		    		params.putExtraParam("level3[line_items]["+i+"]"+"[unit_cost]", level3Object.getLineItems().get(i).getUnitCost());
		    	}
		    	if(level3Object.getLineItems().get(i).getQuantity()!=null) {
		    		System.out.println("quantity :"+level3Object.getLineItems().get(i).getQuantity());
		    		params.putExtraParam("level3[line_items]["+i+"]"+"[quantity]", level3Object.getLineItems().get(i).getQuantity());
		    	}
		    	if(level3Object.getLineItems().get(i).getTaxAmount()!=null) {
		    		taxAmount = level3Object.getLineItems().get(i).getTaxAmount();
		    		System.out.println("tax amount :"+taxAmount);
		    		params.putExtraParam("level3[line_items]["+i+"]"+"[tax_amount]", taxAmount);
		    	}
		    	if(level3Object.getLineItems().get(i).getDiscountAmount()!=null) {
		    		System.out.println("Discount amount :"+level3Object.getLineItems().get(i).getDiscountAmount());
		    		params.putExtraParam("level3[line_items]["+i+"]"+"[discount_amount]", level3Object.getLineItems().get(i).getDiscountAmount());
		    	}

		    	if(level3Object.getLineItems().get(i).getDiscountAmount()!=null) {
		    		discountAmount = level3Object.getLineItems().get(i).getDiscountAmount();
		    	}
		    	
		    	// a line item without unit cost or quantity adds no item amount
		    	long unitPrice = level3Object.getLineItems().get(i).getUnitCost()==null || level3Object.getLineItems().get(i).getQuantity()==null ? 0L
		    			: level3Object.getLineItems().get(i).getUnitCost()*level3Object.getLineItems().get(i).getQuantity();
		    	// Example: items (unit 500, qty 2, tax 50, discount 0) and (unit 300, qty 1, tax
		    	// 0, discount 100) give 1050 + 200 = 1250.
		    	amountToCapture = amountToCapture + calculateAmountToCapture(unitPrice,taxAmount,discountAmount);
		    }
		}
		// Continuing the example with shipping 150, amount_to_capture becomes 1400, replacing any
		// amount set from AmountInPaymentCurrency; a total of 0 or less, including no line items,
		// takes the residual path.
		if(amountToCapture >0) {
			   System.out.println("amount to capture : "+(amountToCapture + level3Object.getShippingAmount().longValue()));
			   params.setAmountToCapture(amountToCapture + level3Object.getShippingAmount());
		}else {
			// The residual item uses index 0, the same keys a first real line item would use.
			generateResidualItems(level3Object,params,amount);
		}
		 params.build();
	}

	/**
	 * Adds one line item whose unit cost is the given amount, quantity 1 and tax and discount 0,
	 * so the level 3 items add up to that amount; for example 1050 gives 1050 x 1.
	 */
	void generateResidualItems(Level3 level3Object, PaymentIntentCaptureParams.Builder params,Long amount) {
		int i = 0;
		
		params.putExtraParam("level3[line_items]["+i+"]"+"[product_code]", "residualItem");
		params.putExtraParam("level3[line_items]["+i+"]"+"[product_description]", "rounding difference");
		System.out.println("unit cost :"+amount);
		params.putExtraParam("level3[line_items]["+i+"]"+"[unit_cost]", amount);
		params.putExtraParam("level3[line_items]["+i+"]"+"[quantity]", 1);
		params.putExtraParam("level3[line_items]["+i+"]"+"[tax_amount]", 0);
		params.putExtraParam("level3[line_items]["+i+"]"+"[discount_amount]", 0);
	}

	/**
	 * The boxed tax and discount are unboxed here; for example 1000 + 50 - 0 = 1050, and a
	 * discount larger than price plus tax gives a negative value.
	 */
	private long calculateAmountToCapture(long unitPrice, Long taxAmount, Long discountAmount) {
		return unitPrice+taxAmount-discountAmount;
	}

	@Override
	public Refund refundPayment(Map<String, Object> params){
		try {
                UUID idemptotencyKey = UUID.randomUUID();
				System.out.println("UUID Version : "+idemptotencyKey.version());
				System.out.println("refund by Payment By ChargeId"+ idemptotencyKey.toString());
				RequestOptions requestOptions = RequestOptions.builder()
			                .setMaxNetworkRetries(3)
			                .setIdempotencyKey(idemptotencyKey.toString())
			                .setApiKey(merchant_skey)
			                .build();
				// An empty map is rejected before any Stripe request is made.
				if (params.isEmpty()) {
					throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
							ErrorMessage.INVALID_STATUS_MSG.format(paymentIntent_id));
				}
				
				// The caller's map is sent unchanged as the refund parameters; up to 3 network
				// retries share one idempotency key.
				Refund refundResult =  Refund.create(params,requestOptions);
			// A refund that comes back already failed is turned into REFUND_FAILED, with
			// failure_reason and failure_balance_transaction as JSON.
			if (refundResult.getStatus().equalsIgnoreCase("failed")) {
				Map<String , Object> failedMap = new HashMap<>();
				failedMap.put("failure_reason",refundResult.getFailureReason());
				failedMap.put("failure_balance_transaction", refundResult.getFailureBalanceTransaction());
				throw new PaymentIntentException(PaymentIntentErrorCode.REFUND_FAILED,
						new Gson().toJson(failedMap).toString() );
			}
			return refundResult;
			
		}catch(StripeException ex) {
			CustomStripeException cse = new CustomStripeException(ex.getMessage(), ex.getRequestId(), ex.getCode(), ex.getStatusCode(),ex);
			cse.setStripeError(ex.getStripeError());
			cse.setStripeException(cse.getStripeException());
			System.out.println(" cse gsonValue json : "+this.gson.toJson(cse));
			throw new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION,this.gson.toJson(cse),cse);
		}

	}
	
	@Override
	public Refund refundPaymentByPI(HashMap<String,Object> paymentIntentMap,Map<String,Object> params){
		
		try {
			UUID idemptotencyKey = UUID.randomUUID();
			System.out.println("refund by Payment By PaymentIntent"+ idemptotencyKey.toString());
			RequestOptions requestOptions = RequestOptions.builder().setIdempotencyKey(idemptotencyKey.toString()).setApiKey(merchant_skey).build();
			PaymentIntent paymentIntent =  PaymentIntent.retrieve(paymentIntent_id,requestOptions);		
			// The amount is validated against the loaded intent before the status check, so input
			// errors are reported before a wrong status.
			BigDecimal amount = ValidateInputFieldsHelper.validateInputValues(paymentIntentMap, paymentIntent);		
			// Only a succeeded intent can be refunded through this path.
			if(!paymentIntent.getStatus().equalsIgnoreCase("succeeded")){
				throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_REQUEST,
						ErrorMessage.INVALID_STATUS_MSG.format(paymentIntent_id));
			}
			// Writes payment_intent and amount into the caller's map, so that map is changed by
			// this call; longValue drops any fraction, so 1999.7 would become 1999.
			params.put("payment_intent", paymentIntent_id);
			params.put("amount",amount.longValue());
			return Refund.create(params,requestOptions);
		}catch(StripeException ex) {
			CustomStripeException cse = new CustomStripeException(ex.getMessage(), ex.getRequestId(), ex.getCode(), ex.getStatusCode(),ex);
			cse.setStripeError(ex.getStripeError());
			cse.setStripeException(cse.getStripeException());
			System.out.println(" cse gsonValue json : "+gson.toJson(cse));
			throw new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION,this.gson.toJson(cse),cse);
		}
	}

	/**
	 * For each mandatory key, reads it as a string map and copies the gross amount and currency
	 * into the payload; if either is absent it is skipped without an error.
	 */
	public void setCommonMandatoryParamsMap(Map<String,Object> paramsMap) throws MissingMandatoryParamException  {
		
		for (String mandatoryParamName : this.commonMandatoryParamsList) {
			if ((!Objects.isNull(paramsMap.get(mandatoryParamName)))) {
				@SuppressWarnings("unchecked")
				Map<String, String> invoiceDetailsMap = (Map<String,String>) paramsMap.get(mandatoryParamName);
				for(String invoiceStr : INVOICE_INFO) {
					if(invoiceDetailsMap.get(invoiceStr)!=null) {
						if(invoiceStr.equalsIgnoreCase(INVOICE_INFO.get(0))) {
							BigDecimal chargeAmount = ValidateInputFieldsHelper.validateChargeAmount(invoiceDetailsMap);							
							// The validated amount is narrowed with intValue, which drops any
							// fraction and keeps only the low 32 bits.
							paymentIntentSpecificMandatoryMap.put("amount", (int) chargeAmount.intValue());
						}else {
							paymentIntentSpecificMandatoryMap.put("currency", invoiceDetailsMap.get(invoiceStr));
						}
					}
				}

			} else {
				// A missing InvoiceDetails throws with the error code's enum name as message; the
				// request-map constructor rewraps it.
				throw new MissingMandatoryParamException(PaymentIntentErrorCode.MISSING_MANDATORY_PARAM.name());
			}
		}
	}

	/**
	 * Copies each present optional key into the payload under the key as spelled in the list.
	 */
	public void setCommonOptionalParamsMap(Map<String,Object> paramsMap) throws Exception {
		
		for (String mandatoryParamName : this.commonOptionalParamsList) {
			if ((!Objects.isNull(paramsMap.get(mandatoryParamName)))) {
				paymentIntentSpecificMandatoryMap.put(mandatoryParamName, paramsMap.get(mandatoryParamName));
			}
		}
	}

	/**
	 * Replaces the whole payload, including the seeded confirmation_method and the invoice amount
	 * and currency; the caller's map becomes the shared payload and later setters write into it.
	 */
	public void setPaymentIntentSpecificMandatoryParamsMap(Map<String,Object> paramsMap) throws PaymentIntentException{
		paymentIntentSpecificMandatoryMap = paramsMap;
	}
	
	
	/**
	 * Builds the shipping object: Name is stored as name, and only known address keys with
	 * non-null values are kept. Example: Name "N" with address {city "C", zip "Z"} gives {name
	 * "N", address {city "C"}}.
	 */
	@Override
	public void setShippingDetails(Map<String, Object> paramsMap){
		Map <String, Object> addressMap = new HashMap<String,Object>();
		Map<String, Object> shipping = new HashMap<String,Object>();

		for (String shippingParamName : this.shippingParamList) {
			if ((!Objects.isNull(paramsMap.get(shippingParamName)))) {
				if (shippingParamName.equalsIgnoreCase("address")){
					@SuppressWarnings("unchecked")
					Map<String,String> shippingDetailsMap = (Map<String,String>)paramsMap.get("address".toLowerCase());
					for(String paramName : ADDRESSLIST) {

						if (!Objects.isNull(shippingDetailsMap.get(paramName))) {
							addressMap.put(paramName,shippingDetailsMap.get(paramName));	
						}
					}
				}else {
					shipping.put(shippingParamName.toLowerCase(), paramsMap.get(shippingParamName));	
				}
			}else {
				// Either required key missing throws MISSING_MANDATORY_FIELD, with the
				// PaymentIntentId from the same map in the message.
				throw new PaymentIntentException(PaymentIntentErrorCode.MISSING_MANDATORY_FIELD, 
						ErrorMessage.MISSING_MANDATORY_PARAM_MSG.format(paramsMap.get("PaymentIntentId")));
			}
		}
		// An address map is added only when at least one known address key had a value.
		if(!addressMap.isEmpty()) {
			shipping.put("address",addressMap);
		}	
		
		System.out.println("input json"+shipping);
		paymentIntentSpecificMandatoryMap.put("shipping", shipping);

	}

	/**
	 * Creates a setup intent with up to 3 network retries under one idempotency key. CardException
	 * is caught before the general StripeException so that its error can report the failed setup
	 * intent's message and client secret.
	 */
	@Override
	public SetupIntent createSetupIntent(Map<String, Object> params,ILogger iLogger) {
		
		try {
			UUID idemptotencyKey = UUID.randomUUID();
			iLogger.info(PaymentIntentMessages.UUID_VERSION.format(idemptotencyKey.version()), SETUP_INTENT_METHOD);
			iLogger.info(PaymentIntentMessages.IDEMPOTENCY_KEY.format(idemptotencyKey.toString()), SETUP_INTENT_METHOD);
			 RequestOptions requestOptions = RequestOptions.builder()
		                .setMaxNetworkRetries(3)
		                .setIdempotencyKey(idemptotencyKey.toString())
		                .setApiKey(merchant_skey)
		                .build();
			return SetupIntent.create(params,requestOptions);

		}catch(CardException ce) {
			// An empty request id is passed, so the card error wrapper carries no request id.
			CustomStripeException cse = new CustomStripeException(ce.getMessage(), "", ce.getCode(), ce.getStatusCode(),ce);
			StripeError error = ce.getStripeError();
			Map<String, String> errorMap = new HashMap<String,String>();
			errorMap.put("error_code".toString(), ce.getCode());
			// Reads the message from the setup intent attached to the card error, so that setup
			// intent and its last setup error must be present.
			errorMap.put("Message", error.getSetupIntent().getLastSetupError().getMessage());
			// logged before the client secret is added so it never reaches the log
			iLogger.info(PaymentIntentMessages.CUSTOM_STRIPE_EXCEPTION.format(gson.toJson(errorMap)), CONFIRM_SI);
			// Only the thrown message carries client_secret, alongside error_code and Message.
			errorMap.put("client_secret", error.getSetupIntent().getClientSecret());
			throw new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION,gson.toJson(errorMap),cse);
		}
		catch(StripeException ex) {
			CustomStripeException cse = new CustomStripeException(ex.getMessage(), ex.getRequestId(), ex.getCode(), ex.getStatusCode(),ex);
			cse.setStripeError(ex.getStripeError());
			iLogger.info(PaymentIntentMessages.CUSTOM_STRIPE_EXCEPTION.format(gson.toJson(cse)), CONFIRM_SI);
			throw new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION,gson.toJson(cse),cse);
		}
		
	}
	
	@Override
	public SetupIntent updateSetupIntent(HashMap<String,Object> setupIntentMap,ILogger iLogger){
		
		try {
			UUID idemptotencyKey = UUID.randomUUID();
			iLogger.info(PaymentIntentMessages.UUID_VERSION.format(idemptotencyKey.version()), UPDATE_SETUP_INTENT);
			iLogger.info(PaymentIntentMessages.IDEMPOTENCY_KEY.format(idemptotencyKey.toString()), UPDATE_SETUP_INTENT);
			 RequestOptions requestOptions = RequestOptions.builder()
		                .setMaxNetworkRetries(3)
		                .setIdempotencyKey(idemptotencyKey.toString())
		                .setApiKey(merchant_skey)
		                .build();
			 // The id comes from SetupIntentId when given; otherwise it is the part of
			 // client_secret before "_secret_", so "seti_1_secret_x" yields "seti_1".
			 String setupIntentId = null;
			 if(setupIntentMap.get("SetupIntentId")!=null) {
				 setupIntentId = setupIntentMap.get("SetupIntentId").toString();
			 }else {
				 setupIntentId = setupIntentMap.get("client_secret").toString().split("_secret_")[0];

			 }
			SetupIntent setupIntent =  SetupIntent.retrieve(setupIntentId,requestOptions);
			Map<String,Object> params = new HashMap<String,Object>();
			// Only payment_method is sent; a missing PaymentMethod is sent as null.
			params.put("payment_method", setupIntentMap.get("PaymentMethod"));
			return setupIntent.update(params,requestOptions);
	
		}catch(StripeException ex) {
			CustomStripeException cse = new CustomStripeException(ex.getMessage(), ex.getRequestId(), ex.getCode(), ex.getStatusCode(),ex);
			cse.setStripeError(ex.getStripeError());
			cse.setStripeException(cse.getStripeException());
			iLogger.info(PaymentIntentMessages.CUSTOM_STRIPE_EXCEPTION.format(gson.toJson(cse)), CONFIRM_SI);
			throw new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION,this.gson.toJson(cse),cse);
		}
	}
	
	
	@Override
	public SetupIntent confirmSetupIntent(HashMap<String,Object> setupIntentMap,ILogger iLogger) {
		try {
			UUID idemptotencyKey = UUID.randomUUID();
			iLogger.info(PaymentIntentMessages.UUID_VERSION.format(idemptotencyKey.version()), CONFIRM_SI);
			iLogger.info(PaymentIntentMessages.IDEMPOTENCY_KEY.format(idemptotencyKey.toString()), CONFIRM_SI);
			 RequestOptions requestOptions = RequestOptions.builder()
		                .setMaxNetworkRetries(3)
		                .setIdempotencyKey(idemptotencyKey.toString())
		                .setApiKey(merchant_skey)
		                .build();
			// SetupIntentId must be present here; there is no client_secret fallback as in
			// updateSetupIntent.
			String setupIntentId = setupIntentMap.get("SetupIntentId").toString();
			SetupIntent setupIntent =  SetupIntent.retrieve(setupIntentId,requestOptions);
			// Confirms with only request options, relying on what is already set on the setup
			// intent, such as the payment method set by updateSetupIntent.
			return setupIntent.confirm(requestOptions);
			
		}catch(StripeException ex) {
			CustomStripeException cse = new CustomStripeException(ex.getMessage(), ex.getRequestId(), ex.getCode(), ex.getStatusCode(),ex);
			cse.setStripeError(ex.getStripeError());
			cse.setStripeException(cse.getStripeException());
			iLogger.info(PaymentIntentMessages.CUSTOM_STRIPE_EXCEPTION.format(gson.toJson(cse)), CONFIRM_SI);
			throw new PaymentIntentException(PaymentIntentErrorCode.STRIPE_EXCEPTION,this.gson.toJson(cse),cse);
		}
		
	}
	
}
