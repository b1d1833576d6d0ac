/*
 * Handles card payments without confirming the intent itself. It sends the customer to the
 * configured card payment UI with an encrypted token appended. The token holds the intent id,
 * transaction amount and currency, merchant account, client secret, expiry and tenant. The payment
 * method is not created; the id already present in the request's Source map is returned.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.Base;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentPageCustomRequest;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentTypeConfiuration;
import com.obnotec.stripe.dpa.util.EncryptorUtillity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * This class handles card payments by sending the customer
 * to the card payment UI with an encrypted token.
 *
 */
public class PaymentCardHandler extends Base {
	/**
	 * Key looked up in the service URL configuration map for the base address of the card payment
	 * UI.
	 */
	private static final String CARD_PAYMENT_UI = "cardPaymentUI";
	/**
	 * Query prefix joined between the UI address and the encrypted token.
	 */
	private static final String CARD_PAYMENT_TOKEN = "?cardPaymentToken=";
	private static final String AMOUNT = "Amount";
	private static final String CURRENCY = "Currency";
	
	public PaymentCardHandler(PaymentTypeConfiuration paymentTypeConfiuration) {
		super(paymentTypeConfiuration);
	}

	@Override
	protected Map<String, String> confirmPaymentIntent(PaymentPageCustomRequest paymentPageCustomRequest) {
		String cardPaymentUIUrl = (String)paymentPageCustomRequest.getPaymentPageServiceConfig().getServiceurls().get(CARD_PAYMENT_UI);
		cardPaymentUIUrl= cardPaymentUIUrl.concat(CARD_PAYMENT_TOKEN).concat(createToken(paymentPageCustomRequest));
		Map<String, String> response = new HashMap<>();
		response.put("url", cardPaymentUIUrl);
		return response;

	}
	
	/**
	 * Builds the token map, serializes it with the request's Gson and encrypts the JSON. Source
	 * must be present, or the merchant lookup throws.
	 */
	private String createToken(PaymentPageCustomRequest paymentPageCustomRequest) {
		Map<String, String> sourceDetails = (Map<String, String>)paymentPageCustomRequest.getRequestPayload().get("Source");
		String merchantPK = sourceDetails.get("MerchantAccount");
		Map<String, Object> cardPaymentTokenMap = new HashMap<>();
		cardPaymentTokenMap.put("PaymentIntentId", (String)paymentPageCustomRequest.getRequestPayload().get("PaymentIntentId"));
		cardPaymentTokenMap.put(AMOUNT, (String)paymentPageCustomRequest.getRequestPayload().get("AmountInTransactionCurrency"));
		cardPaymentTokenMap.put(CURRENCY, (String)paymentPageCustomRequest.getRequestPayload().get("TransactionCurrency"));
		cardPaymentTokenMap.put("Merchant", merchantPK);
		cardPaymentTokenMap.put("ClientSecret", (String)paymentPageCustomRequest.getRequestPayload().get("ClientSecret"));
		// The expiry is now plus the session timeout in milliseconds, so 30 minutes adds 1800000.
		cardPaymentTokenMap.put("AuthExpiryTime", System.currentTimeMillis()+
				TimeUnit.MINUTES.toMillis(paymentPageCustomRequest.getPaymentPageServiceConfig().getSessionTimeoutInMinutes()));
		cardPaymentTokenMap.put("tenantId", paymentPageCustomRequest.getTenantId());
		
		String cardPaymentTokenJson = paymentPageCustomRequest.getGson().toJson(cardPaymentTokenMap);
		return EncryptorUtillity.encrypt(cardPaymentTokenJson);
	}
	
	@Override
	protected Map<String, String> createPaymentMethod(PaymentPageCustomRequest paymentPageCustomRequest) {
		Map<String, String> source = (Map<String, String>) paymentPageCustomRequest.getRequestPayload().get("Source");
		String pmId = source.get("PaytCardByPaytServiceProvider");
		Map<String, String> paymentMethodMap =new HashMap<String, String>();
		paymentMethodMap.put("paymentMethodId",pmId);
		return paymentMethodMap;
	}

}
