/*
 * Builds the intent payload from scratch, with capture turned off and amounts taken from the
 * authorization fields. After Base confirms the intent, the redirect URL in Base's response is
 * swapped for a card approval UI URL whose encrypted token carries that original redirect. Any
 * non-null "threedsecure" payload entry switches 3-D Secure on in three places: intent creation,
 * confirmation, and the confirmation return URL. The session id is marked AUTHORIZATION and
 * records the authorization currency. Base's custom response is passed through unchanged.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.Base;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.InvoiceDetails;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentPageCustomRequest;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentRequest;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentTypeConfiuration;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.SessionId;
import com.obnotec.stripe.dpa.util.EncryptorUtillity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * This class authorizes a card payment without capturing it
 * and sends the customer to the card approval UI with an encrypted token.
 *
 */
public class PaymentCardAuthorizationHandler extends Base {

	/**
	 * Only the presence of this payload key matters. Any non-null value, even "false", enables 3-D
	 * Secure.
	 */
	private static final String THREE3DS= "threedsecure";
	private static final String CARD_APPROVAL_UI = "cardApprovalUI";
	/**
	 * Token key holding the redirect URL that Base's confirmation returned.
	 */
	private static final String REDIRECT_URL = "RedirectUrl";
	/**
	 * Payload key whose value is copied as-is, as an object, into the approval token.
	 */
	private static final String TECHNICAL_PROPERTIES="TechnicalProperties";
	private static final String APPROVAL_TOKEN = "?ApprovalToken=";
	
	public PaymentCardAuthorizationHandler(PaymentTypeConfiuration paymentTypeConfiuration) {
		super(paymentTypeConfiuration);
	}
	
	@Override
	protected String createRequestPayloadForPaymentIntentCreation(PaymentPageCustomRequest paymentPageCustomRequest) {

		PaymentRequest paymentRequest= new PaymentRequest();
		paymentRequest.setPaymentType(paymentTypeConfiuration.getPaymentTypeStripeMapping());
		paymentRequest.setMerchant((String) paymentPageCustomRequest.getRequestPayload().get("Merchant"));
		paymentRequest.setPaymentMethodId((String) paymentPageCustomRequest.getRequestPayload().get("paymentMethodId"));
		
		InvoiceDetails invoiceDetails = new InvoiceDetails();
		invoiceDetails.setInvoiceGrossAmount((String)paymentPageCustomRequest.getRequestPayload().get("AmountInAuthorizationCurrency"));
		invoiceDetails.setInvoiceCurrency((String)paymentPageCustomRequest.getRequestPayload().get("AuthorizationCurrency"));
		paymentRequest.setInvoiceDetails(invoiceDetails);
		// Authorizes the amount without capturing it.
		paymentRequest.setPaymentIsToBeCaptured(false);
		if(!Objects.isNull(paymentPageCustomRequest.getRequestPayload().get(THREE3DS))) {
			paymentRequest.setThreedsecure("any");
		}
		paymentRequest.setStripeCustomerId((String) paymentPageCustomRequest.getRequestPayload().get("StripeCustomerId"));
		
		return paymentPageCustomRequest.getGson().toJson(paymentRequest);		
	}
	
	@Override
	protected String createRequestPayloadForConfirmPaymentIntent(PaymentPageCustomRequest paymentPageCustomRequest) {
		// Starts from Base's confirmation JSON and round-trips it so that only the 3-D Secure flag
		// and the payment type are changed.
		String confirmPIJsonString = super.createRequestPayloadForConfirmPaymentIntent(paymentPageCustomRequest);
		PaymentRequest paymentRequest= new Gson().fromJson(confirmPIJsonString, PaymentRequest.class);
		if(!Objects.isNull(paymentPageCustomRequest.getRequestPayload().get(THREE3DS))) {
			paymentRequest.setThreedsecure("any");
		}
		// Overwrites whatever payment type Base's confirmation JSON carried with this handler's
		// configured mapping.
		paymentRequest.setPaymentType(paymentTypeConfiuration.getPaymentTypeStripeMapping());
		return paymentPageCustomRequest.getGson().toJson(paymentRequest);
	}

	
	@Override
	protected Map<String, String> createPaymentMethod(PaymentPageCustomRequest paymentPageCustomRequest) {
		Map<String, String> source = (Map<String, String>) paymentPageCustomRequest.getRequestPayload().get("Source");
		String pmId = source.get("PaytCardByPaytServiceProvider");
		Map<String, String> paymentMethodMap =new HashMap<String, String>();
		paymentMethodMap.put("paymentMethodId",pmId);
		return paymentMethodMap;
	}
	
	@Override
	protected Map<String, String> confirmPaymentIntent(PaymentPageCustomRequest paymentPageCustomRequest) {
		// Base's confirmation response must hold the redirect under "url". Removing it means only
		// the approval URL below is returned, while any other entries Base added are kept.
		Map<String, String>  confirmPaymentIntentResponse = super.confirmPaymentIntent(paymentPageCustomRequest);
		String stripeRedirectUrl = confirmPaymentIntentResponse.remove("url");
		
			String approvalUrl= ((String)paymentPageCustomRequest
						.getPaymentPageServiceConfig().getServiceurls()
						.get(CARD_APPROVAL_UI)).concat(APPROVAL_TOKEN).concat(createToken(paymentPageCustomRequest, stripeRedirectUrl));
			confirmPaymentIntentResponse.put("url", approvalUrl);
			return confirmPaymentIntentResponse;				
	}
	
	@Override
	protected String createSessionId(PaymentPageCustomRequest paymentPageCustomRequest) {
		SessionId sessionId = new SessionId();
		try {
		sessionId.setPaymentIntentId((String) paymentPageCustomRequest.getRequestPayload().get("PaymentIntentId"));
		sessionId.setSessionExpTime(System.currentTimeMillis()+TimeUnit.MINUTES.toMillis(paymentPageCustomRequest.getPaymentPageServiceConfig().getSessionTimeoutInMinutes()));
		sessionId.setTransactionType("AUTHORIZATION");
		Map<String, Object> requestedMap = new HashMap<>();
		// Stores null when the payload has no AuthorizationCurrency entry.
		requestedMap.put("AuthorizationCurrency", paymentPageCustomRequest.getRequestPayload().get("AuthorizationCurrency"));
		sessionId.setExtraParams(requestedMap);
		}catch (Exception e) {
			sessionId.setPaymentIntentId((String) paymentPageCustomRequest.getRequestPayload().get("PaymentIntentId"));
			sessionId.setSessionExpTime(System.currentTimeMillis()+TimeUnit.MINUTES.toMillis(paymentPageCustomRequest.getPaymentPageServiceConfig().getSessionTimeoutInMinutes()));
		}
		return paymentPageCustomRequest.getGson().toJson(sessionId);
	}
	
	@Override
	protected void setReturnURLForConfirmPaymentRequest(PaymentPageCustomRequest paymentPageCustomRequest,
			PaymentRequest paymentRequest) {
		if(!Objects.isNull(paymentPageCustomRequest.getRequestPayload().get(THREE3DS))) {
			paymentRequest.setReturnUrl(new StringBuilder((String)paymentPageCustomRequest
					.getPaymentPageServiceConfig().getServiceurls().get(CARD_APPROVAL_UI)).append("?status=completed").toString());
			}
	}

	/**
	 * Encrypts a JSON map of tenant, merchant account from Source, intent id, expiry (now plus the
	 * session timeout), the original redirect URL and the technical properties. Source must be
	 * present, or the lookup throws.
	 */
	private String createToken(PaymentPageCustomRequest paymentPageCustomRequest, String stripeRedirectUrl) {
		Map<String, String> sourceDetails = (Map<String, String>)paymentPageCustomRequest.getRequestPayload().get("Source");
		String merchantPK = sourceDetails.get("MerchantAccount");
		Map<String, Object> cardPaymentTokenMap = new HashMap<>();
		cardPaymentTokenMap.put("tenantId", paymentPageCustomRequest.getTenantId());
		cardPaymentTokenMap.put("Merchant", merchantPK);
		cardPaymentTokenMap.put("PaymentIntentId", (String)paymentPageCustomRequest.getRequestPayload().get("PaymentIntentId"));
		cardPaymentTokenMap.put("AuthExpiryTime", System.currentTimeMillis()+
				TimeUnit.MINUTES.toMillis(paymentPageCustomRequest.getPaymentPageServiceConfig().getSessionTimeoutInMinutes()));
		cardPaymentTokenMap.put(REDIRECT_URL, stripeRedirectUrl);
		cardPaymentTokenMap.put(TECHNICAL_PROPERTIES, paymentPageCustomRequest.getRequestPayload().get(TECHNICAL_PROPERTIES));
		
		String cardPaymentTokenJson = paymentPageCustomRequest.getGson().toJson(cardPaymentTokenMap);
		return EncryptorUtillity.encrypt(cardPaymentTokenJson);
	}
	
	@Override
	protected Map<String, String> createCustomRequestResponse(
			PaymentPageCustomRequest paymentPageCustomRequest, Map response) {
		return response;
	}

}
