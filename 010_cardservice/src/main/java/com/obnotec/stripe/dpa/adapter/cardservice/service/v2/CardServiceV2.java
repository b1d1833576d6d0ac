/*
 * Authorizes a card payment by asking a payment service to create and confirm a payment intent.
 * authorize takes the card id and customer id from the loose request payload.
 * createRequestPayloadForCreateAndConfirmPaymentIntent maps the payload into a PaymentRequest,
 * including shipping address, customer, amount, currency and invoice, and serializes it with Gson.
 * authorize parses that JSON back into a Map and posts it. A response with no body raises a
 * CardServiceException.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.service.v2;

import com.obnotec.stripe.dpa.adapter.cardservice.config.CardServiceConfig;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceErrorCode;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceException;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.cardservice.http.HttpRestService;
import com.obnotec.stripe.dpa.adapter.cardservice.pojo.Address;
import com.obnotec.stripe.dpa.adapter.cardservice.pojo.CardServiceRequest;
import com.obnotec.stripe.dpa.adapter.cardservice.pojo.InvoiceDetails;
import com.obnotec.stripe.dpa.adapter.cardservice.pojo.PaymentRequest;
import com.obnotec.stripe.dpa.adapter.cardservice.util.CardServiceConstant;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.util.CurrencyCodeUtil;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class CardServiceV2 {

	@Autowired
	private HttpRestService restService;
	
	@Autowired
	private Gson gson;
	
	@Autowired
	private CardServiceConfig config;
	
	public JSONObject authorize(final CardServiceRequest cardServiceRequest) {
		
		// The base URL is joined by plain concatenation, so it must end with "/"; a base ending in
		// "/" yields base + "createAndConfirmPaymentIntent".
		final String createPaymentIntentURL = config.getPaymentServiceUrl().concat("createAndConfirmPaymentIntent");
		
		@SuppressWarnings("unchecked")
		final Map<String, String> source = (Map<String, String>)cardServiceRequest.getRequestPayload().get("Source");
		final String paymentMethodId = source.get("PaytCardByPaytServiceProvider");
		final String customerId = (String) cardServiceRequest.getRequestPayload().get("StripeCustomerId");
		final String requestJson = this.createRequestPayloadForCreateAndConfirmPaymentIntent(cardServiceRequest, customerId, paymentMethodId);
		// The JSON string is parsed back into a Map because the POST helper takes a map body;
		// headers are passed as null.
		final ResponseEntity<JSONObject> responseEntityOfCreatePaymentIntent = this.restService.doPostCallWithJSON(createPaymentIntentURL, null, gson.fromJson(requestJson, Map.class),
				cardServiceRequest.getLogger(), cardServiceRequest.getTransactionId());
		
		// An empty response body ends the call with CREATE_PAYMENT_INTENT_ERROR instead of
		// returning null to the caller.
		if (Objects.isNull(responseEntityOfCreatePaymentIntent.getBody())) {
			throw new CardServiceException(CardServiceErrorCode.CREATE_PAYMENT_INTENT_ERROR, ErrorMessage.ERROR_CREATING_PI.format(responseEntityOfCreatePaymentIntent.getBody()));
		}
		
		return responseEntityOfCreatePaymentIntent.getBody();
	}

	/**
	 * @param cardServiceRequest
	 * @param customerId
	 * @param paymentMethodId
	 * @return the payment request as JSON
	 */
	@SuppressWarnings("unchecked")
	protected String createRequestPayloadForCreateAndConfirmPaymentIntent(CardServiceRequest cardServiceRequest, final String customerId, final String paymentMethodId) {
		final PaymentRequest paymentRequest = new PaymentRequest();
		
		final Map<String, String> customer = (Map<String, String>) cardServiceRequest.getRequestPayload().get("Customer");
		// When ShippingAddrSameAsBillingAddrs is present and true, the billing address is used;
		// otherwise ShippingAddress is used. The flag must be a Boolean or the cast fails.
		final Map<String, String> shippingAddressMap = !Objects.isNull(cardServiceRequest.getRequestPayload().get("ShippingAddrSameAsBillingAddrs"))
				&& (boolean)cardServiceRequest.getRequestPayload().get("ShippingAddrSameAsBillingAddrs") ? 
						(Map<String, String>)cardServiceRequest.getRequestPayload().get("BillingAddress") :
							(Map<String, String>)cardServiceRequest.getRequestPayload().get("ShippingAddress");
						
		if (!Objects.isNull(shippingAddressMap)) {
			final Address shippingAddress = new Address();
			shippingAddress.setLine1(shippingAddressMap.get("AddressLine1"));
			shippingAddress.setLine2(shippingAddressMap.get("AddressLine2"));
			shippingAddress.setCity(shippingAddressMap.get("CityName"));
			String countryCode = shippingAddressMap.get("CountryThreeDigitISOCode");
			// Three-letter codes that CurrencyCodeUtil recognises are replaced by its two-letter
			// code; two-letter, unknown or null codes pass through unchanged.
			if(!Objects.isNull(countryCode)) {
				if (countryCode.length() == 3 && CurrencyCodeUtil.toEnumObject(countryCode).isPresent()) {
					countryCode = CurrencyCodeUtil.toEnumObject(countryCode).get().getISO2DigitCode();
				}
			}
			shippingAddress.setShippingCountry(countryCode);
			shippingAddress.setState(shippingAddressMap.get("RegionCode"));
			shippingAddress.setPostalCode(shippingAddressMap.get("PostalCode"));
			paymentRequest.setShippingAddress(shippingAddress);
		}
		
		paymentRequest.setPaymentIntentId((String) cardServiceRequest.getRequestPayload().get("PaymentIntentId"));
		paymentRequest.setMerchant((String) cardServiceRequest.getRequestPayload().get("MerchantSK"));
		paymentRequest.setAmount((String) cardServiceRequest.getRequestPayload().get("AmountInAuthorizationCurrency"));
		paymentRequest.setCurrency((String) cardServiceRequest.getRequestPayload().get("AuthorizationCurrency"));
		paymentRequest.setReferenceDocument((String) cardServiceRequest.getRequestPayload().get("ReferenceDocument"));
		paymentRequest.setCustomer(customerId);
		// PaymentType defaults to "card" when absent; a non-String value makes the cast throw
		// ClassCastException.
		paymentRequest.setPaymentType(Objects.isNull(cardServiceRequest.getRequestPayload().get("PaymentType")) ? "card" : String.class.cast(cardServiceRequest.getRequestPayload().get("PaymentType")));
		this.setCustomerDetails(customer, paymentRequest);
		// The invoice copies the amount and currency already set on the request, so it must be
		// built after those setters.
		final InvoiceDetails invoiceDetails = new InvoiceDetails();
		invoiceDetails.setInvoiceGrossAmount(paymentRequest.getAmount());
		invoiceDetails.setInvoiceCurrency(paymentRequest.getCurrency());
		paymentRequest.setInvoiceDetails(invoiceDetails);
		// The capture flag is always sent as false from this path.
		paymentRequest.setPaymentIsToBeCaptured(false);
		paymentRequest.setPaymentMethodId(paymentMethodId);
		return gson.toJson(paymentRequest);
	}

	/**
	 * @param customer
	 * @param paymentRequest
	 */
	protected void setCustomerDetails(final Map<String, String> customer, final PaymentRequest paymentRequest) {
		// Name is FirstName plus " " and the last name when present: "Ana" with last name "Lee"
		// gives "Ana Lee", and with no last name gives "Ana". A missing FirstName is concatenated
		// as "null".
		if (!Objects.isNull(customer)) {
			paymentRequest.setName(customer.get("FirstName")
					+ (Objects.isNull(customer.get(CardServiceConstant.LAST_NAME)) ? ""
							: " " + customer.get(CardServiceConstant.LAST_NAME)));
			paymentRequest.setEmail(customer.get("EmailAddress"));
		} else {
			final String customerName = String.format("cus%s", System.currentTimeMillis());
			paymentRequest.setName(customerName + " " + customerName);
			paymentRequest.setEmail(String.format("%s@%s.com", customerName, customerName));
		}
	}

}
