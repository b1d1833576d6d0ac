/*
 * Confirms a WeChat Pay payment intent through the configured "confirmPaymentIntent" service. It
 * answers with a URL to the WeChat payment UI that carries an encrypted token as a query
 * parameter. The token is a JSON map holding the amount, currency, merchant account, client
 * secret, an expiry time, the tenant id and the QR code URL from the confirm response. An HTTP
 * status error from the confirm call is handed to Base's handleHttpStatusCodeException with
 * CONFIRM_PI_ERROR.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.exception.ErrorCodes;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.exception.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.Base;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentPageCustomRequest;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentTypeConfiuration;
import com.obnotec.stripe.dpa.util.EncryptorUtillity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * The wechat pay implementation of abstract payment handler
 * 
 */
public class WechatpayHandler extends Base {
  /**
   * Key in the service URL map that gives the base address of the WeChat payment UI.
   */
  private static final String WECHAT_PAYMENT_UI = "wechatPaymentUI";
/**
 * Query prefix that goes between the UI address and the encrypted token.
 */
private static final String WECHAT_PAYMENT_TOKEN = "?wechatPaymentToken=";
private static final String AMOUNT = "Amount";
  private static final String CURRENCY = "Currency";
  private static final String QRCODE = "qrcode";

  /**
   * WechatpayHandler constructor
   * 
   * @param paymentTypeConfiuration the object containing information about the payment type
   */
  public WechatpayHandler(PaymentTypeConfiuration paymentTypeConfiuration) {
    super(paymentTypeConfiuration);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.Base#
   * confirmPaymentIntent(com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.
   * PaymentPageCustomRequest)
   */
  @Override
  protected Map<String, String> confirmPaymentIntent(
		  PaymentPageCustomRequest paymentPageCustomRequest) {
    String url;
    Map<String, String> response;
    ResponseEntity<Map> paymentIntentCreationResponseEntity = null;
    try {
      HttpEntity<String> httpEntity = new HttpEntity<>(
    		  createRequestPayloadForConfirmPaymentIntent(paymentPageCustomRequest),
    		  paymentPageCustomRequest.getHttpHeaders());

      // The confirm response body is expected to carry "url", which is used as the QR code, and
      // "ClientSecret". A missing body makes the getBody() calls below throw a
      // NullPointerException.
      paymentIntentCreationResponseEntity = paymentPageCustomRequest.getRestTemplate().exchange(
    		  paymentPageCustomRequest.getPaymentPageServiceConfig().getServiceurls().get("confirmPaymentIntent"),
          HttpMethod.POST, httpEntity, Map.class);

      url = paymentPageCustomRequest.getPaymentPageServiceConfig().getServiceurls().get(WECHAT_PAYMENT_UI);

      // The result is "<ui address>?wechatPaymentToken=<encrypted token>". The token is appended
      // exactly as EncryptorUtillity returns it.
      url = url.concat(WECHAT_PAYMENT_TOKEN).concat(this.createToken(paymentPageCustomRequest,
          (String) paymentIntentCreationResponseEntity.getBody().get("url"),
          (String) paymentIntentCreationResponseEntity.getBody().get("ClientSecret")));

      response = new HashMap<>();
      response.put("url", url);
    } catch (HttpStatusCodeException e) {
      // Only HttpStatusCodeException is caught here. Any other runtime failure, such as a missing
      // service URL, propagates to the caller.
      return handleHttpStatusCodeException(paymentPageCustomRequest, e, ErrorCodes.CONFIRM_PI_ERROR,
          ErrorMessages.ERROR_OCCURRED);
    }
    return response;
  }

  private String createToken(PaymentPageCustomRequest paymentPageCustomRequest,
      String url, String clientsecret) {
    // The merchant account is read from the payload's "Source" map, so the payload must contain
    // one.
    Map<String, String> sourceDetails = (Map<String, String>)paymentPageCustomRequest.getRequestPayload().get("Source");
              String merchantPK = sourceDetails.get("MerchantAccount");
    Map<String, Object> wechatPaymentTokenMap = new HashMap<>();
    wechatPaymentTokenMap.put(AMOUNT, (String) paymentPageCustomRequest.getRequestPayload().get("AmountInTransactionCurrency"));
    wechatPaymentTokenMap.put(CURRENCY, (String)paymentPageCustomRequest.getRequestPayload().get("TransactionCurrency"));
    wechatPaymentTokenMap.put("Merchant", merchantPK);
    wechatPaymentTokenMap.put("ClientSecret", clientsecret);
    // Expiry is the current epoch milliseconds plus the session timeout. For example, a 15-minute
    // timeout adds 900000 ms.
    wechatPaymentTokenMap.put("AuthExpiryTime", System.currentTimeMillis()
            + TimeUnit.MINUTES.toMillis(paymentPageCustomRequest.getPaymentPageServiceConfig().getSessionTimeoutInMinutes()));
    wechatPaymentTokenMap.put("tenantId",paymentPageCustomRequest.getTenantId());
    wechatPaymentTokenMap.put(QRCODE,url);

    String wechatPaymentTokenJson = paymentPageCustomRequest.getGson().toJson(wechatPaymentTokenMap);

    // The whole token map is serialized with the request's Gson and encrypted, so its contents are
    // not readable in the URL.
    return EncryptorUtillity.encrypt(wechatPaymentTokenJson);
  }
}
