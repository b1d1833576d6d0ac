/*
 * Builds the payment page setup for wallet payment types and creates their payment intents through
 * a configured service. handleCustomConfigurationRequest copies values from the request payload
 * and the payment type configuration into a JSON map and returns it Base64-encoded.
 * createPaymentIntent first looks up the merchant, then POSTs to the "createPaymentIntent" service
 * URL. Any failure comes back as a map with "error_code" and "error" keys instead of an exception.
 * On success it writes the returned PaymentIntentId into the shared request payload before the
 * session id is built and encrypted and the final response is assembled.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.exception.ErrorCodes;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.exception.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.exception.PaymentPageServiceException;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.Base;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentPageCustomRequest;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentTypeConfiuration;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.util.CurrencyCodeUtil;
import com.obnotec.stripe.dpa.util.EncryptorUtillity;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.util.PaymentPageMessages;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.util.Util;

import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * The handler for wallet payment types. This class builds the custom payment page configuration
 * for the payment type and creates the PaymentIntent in DPA to proceed further with the request.
 * 
 */
public class WalletHandler extends Base {
  /**
   * Hands the payment type configuration to Base, where it is kept as paymentTypeConfiuration and
   * read for the popup URL, image URL and type below.
   */
  public WalletHandler(PaymentTypeConfiuration paymentTypeConfiuration) {
    super(paymentTypeConfiuration);
  }

  /**
   * @see com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.Base#handleCustomConfigurationRequest(com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentPageCustomRequest)
   */
  @Override
  public Map<String, String> handleCustomConfigurationRequest(
      PaymentPageCustomRequest paymentPageCustomRequest) {
    // A LinkedHashMap keeps the keys in the order they are put, so the JSON built from it lists
    // them in that order.
    Map<String, String> customrequest = new LinkedHashMap<>();
    Map<String, String> shippingaddress = new HashMap<>();
    shippingaddress =
        (Map<String, String>) paymentPageCustomRequest.getRequestPayload().get("ShippingAddress");

    // The shipping address holds a three-letter ISO country code, which CurrencyCodeUtil maps to
    // the two-letter code stored as MerchantAccountCountry.
    String country = shippingaddress.get("CountryThreeDigitISOCode");

    customrequest.put("PopupWindowURL", paymentTypeConfiuration.getPopupWindowUrl());
    customrequest.put("ButtonImageURL", paymentTypeConfiuration.getImageUrl());
    // The amount string is copied as-is, with no conversion or check.
    customrequest.put("AmountInTransactionCurrencySmallestUnit",
        (String) paymentPageCustomRequest.getRequestPayload().get("AmountInTransactionCurrency"));
    // For example, "EUR" becomes "eur". If TransactionCurrency is absent, the cast yields null and
    // toLowerCase throws a NullPointerException.
    customrequest.put("TransactionCurrencyLowerCase",
        ((String) paymentPageCustomRequest.getRequestPayload().get("TransactionCurrency"))
            .toLowerCase());
    customrequest.put("MerchantAccountCountry",
        CurrencyCodeUtil.toEnumObject(country).get().getISO2DigitCode());
    // These keys are given null values, so whether they appear in the JSON depends on how the
    // request's Gson instance handles nulls.
    customrequest.put("CustomPaymentRequestUrl", null);
    customrequest.put("ErrorCode", null);

    paymentPageCustomRequest.getLogger().info(PaymentPageMessages.CUSTOM_URL_FETCHED
        .format(paymentTypeConfiuration.getType(), customrequest), "handleCustomConfigurationRequest()");

    Map<String, String> response = new HashMap<>();

    // The JSON is turned into bytes with the platform default charset and then Base64-encoded. The
    // result is the only entry in the returned map.
    response.put("CustomPayload",
        Base64.getEncoder().encodeToString(paymentPageCustomRequest.getGson().toJson(customrequest).getBytes()));

    return response;
  }

  /**
   * @see com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.Base#createPaymentIntent(com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentPageCustomRequest)
   */
  @Override
  public Map<String, String> createPaymentIntent(PaymentPageCustomRequest paymentPageCustomRequest) {
    // The result map gets either "error_code" and "error" (plus "stripeError" for Stripe failures)
    // or "ClientSecret" and the encrypted session id.
    Map<String, String> createPaymentIntentResponse = new HashMap<>();
    Map<String, String> merchantDetails = retrieveMerchantDetails(paymentPageCustomRequest);
    // A failed merchant lookup is returned unchanged, so no payment intent call is made.
    if (Util.hasError(merchantDetails)) {
      return merchantDetails;
    }
    // Stores the merchant's secret API key under "Merchant" in the request payload that the
    // following steps receive.
    paymentPageCustomRequest.getRequestPayload().put("Merchant", merchantDetails.get("secretApiKey"));
    String paymentIntenetServiceUrl = paymentPageCustomRequest.getPaymentPageServiceConfig()
        .getServiceurls().get("createPaymentIntent");
    HttpEntity<String> httpEntity =
        new HttpEntity<>(createRequestPayloadForPaymentIntentCreation(paymentPageCustomRequest),
            paymentPageCustomRequest.getHttpHeaders());

    paymentPageCustomRequest.getLogger().info(
        PaymentPageMessages.CREATE_PAYMENT_INTENT.format(httpEntity.getBody()), "createPaymentIntent()");
    ResponseEntity<Map> paymentIntentCreationResponseEntity = null;
    try {
      // RestTemplate throws HttpStatusCodeException for error status codes, which the catch below
      // turns into an error map. Other exceptions propagate to the caller.
      paymentIntentCreationResponseEntity =
          paymentPageCustomRequest.getRestTemplate().exchange(paymentIntenetServiceUrl,
              HttpMethod.POST, httpEntity, Map.class);
    } catch (HttpStatusCodeException ex) {
      paymentPageCustomRequest.getLogger().error(
          ErrorMessages.ERROR_OCCURRED.format(ex.getMessage()), "createPaymentIntent()", ex);
      // Gson returns null for an empty body, which leads to the branch that uses the exception
      // message instead.
      Map<String, String> errorResponseBody =
          paymentPageCustomRequest.getGson().fromJson(ex.getResponseBodyAsString(), Map.class);
      if (!Objects.isNull(errorResponseBody)) {
        // Only an "error_code" of STRIPE_EXCEPTION gives STRIPE_ERROR and passes the raw
        // "stripeError" message on. Every other body gives CREATE_PI_ERROR.
        if ("STRIPE_EXCEPTION".equals(errorResponseBody.get("error_code"))) {
          createPaymentIntentResponse.put("error_code", ErrorCodes.STRIPE_ERROR.toString());
          createPaymentIntentResponse.put("error",
              ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(errorResponseBody.get("message")));
          createPaymentIntentResponse.put("stripeError", errorResponseBody.get("message"));
          return createPaymentIntentResponse;
        } else {
          createPaymentIntentResponse.put("error_code",
              ErrorCodes.CREATE_PI_ERROR.toString());
          createPaymentIntentResponse.put("error",
              ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(errorResponseBody.get("message")));
          return createPaymentIntentResponse;
        }
      } else {
        createPaymentIntentResponse.put("error_code",
            ErrorCodes.CREATE_PI_ERROR.toString());
        createPaymentIntentResponse.put("error",
            ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(ex.getMessage()));
        return createPaymentIntentResponse;
      }
    }
    Map<String, String> paymentIntentCreationResponseMap =
        paymentIntentCreationResponseEntity.getBody();
    // A success status with no body is still treated as a failure. The error message is formatted
    // with the null map.
    if (Objects.isNull(paymentIntentCreationResponseMap)) {
        paymentPageCustomRequest.getLogger().error(
                ErrorMessages.ERROR_OCCURRED.format(ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(paymentIntentCreationResponseMap)),
                "retrievePaymentIntentInformation()", new PaymentPageServiceException(
                        ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(paymentIntentCreationResponseMap)));
      createPaymentIntentResponse.put("error_code", ErrorCodes.CREATE_PI_ERROR.toString());
      createPaymentIntentResponse.put("error",
          ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(paymentIntentCreationResponseMap));
      return createPaymentIntentResponse;
    }
    // The new PaymentIntentId is written back into the request payload before createSessionId and
    // createCustomRequestResponse are given that same request object.
    paymentPageCustomRequest.getRequestPayload().put("PaymentIntentId",
        paymentIntentCreationResponseMap.get("PaymentIntentId"));
    createPaymentIntentResponse.put("ClientSecret",
        paymentIntentCreationResponseMap.get("ClientSecret"));
    // The session id built from the request is encrypted before it is put under SESSION_ID.
    createPaymentIntentResponse.put(SESSION_ID, EncryptorUtillity.encrypt(createSessionId(paymentPageCustomRequest)));

    return createCustomRequestResponse(paymentPageCustomRequest, createPaymentIntentResponse);
  }
}
