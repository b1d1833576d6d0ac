/*
 * Maps a payment-method type string to the matching request-building class and passes the request
 * map and the validate flag to its constructor. Matching is exact and case-sensitive, so Card or
 * CARD falls to the default branch and raises an unknown-type PaymentMethodException. Any
 * exception a constructor throws, such as a missing mandatory field, leaves
 * createPaymentMethodInstance unchanged. A null or empty type returns null instead of throwing, so
 * callers must handle a null result.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class PaymentMethodFactory {

    public IPaymentMethod createPaymentMethodInstance(String paymentMethodType,
            Map<String, Object> paymentMethodRequestMap, boolean validate) throws Exception {
        // Only a non-empty type reaches the switch; null or an empty string goes straight to the
        // final return.
        if (paymentMethodType != null && !paymentMethodType.isEmpty()) {
            switch (paymentMethodType) {
                case "card":
                    return new CardPaymentMethod(paymentMethodRequestMap, validate);
                case "sofort":
                    return new SofortPaymentMethod(paymentMethodRequestMap, validate);
                case "alipay":
                    return new AlipayPaymentMethod(paymentMethodRequestMap, validate);
                // Several keys differ from the class names, for example afterpay_clearpay to
                // AfterpayPaymentMethod, us_bank_account to ACHPaymentMethod and au_becs_debit to
                // BECSPaymentMethod.
                case "afterpay_clearpay":
                    return new AfterpayPaymentMethod(paymentMethodRequestMap, validate);
                case "eps":
                    return new EpsPaymentMethod(paymentMethodRequestMap, validate);
                case "giropay":
                    return new GiroPay(paymentMethodRequestMap, validate);
                case "bancontact":
                    return new BancontactPaymentMethod(paymentMethodRequestMap, validate);
                case "klarna":
                    return new KlarnaPaymentMethod(paymentMethodRequestMap, validate);
                case "ideal":
                    return new IdealPaymentMethod(paymentMethodRequestMap, validate);
                case "p24":
                    return new P24PaymentMethod(paymentMethodRequestMap, validate);
                case "wechat_pay":
                    return new WechatPayPaymentMethod(paymentMethodRequestMap, validate);
                case "us_bank_account":
                    return new ACHPaymentMethod(paymentMethodRequestMap, validate);
                case "acss_debit":
                    return new ACSSPaymentMethod(paymentMethodRequestMap, validate);
                case "bacs_debit":
                    return new BACSPaymentMethod(paymentMethodRequestMap, validate);
                case "au_becs_debit":
                    return new BECSPaymentMethod(paymentMethodRequestMap, validate);
                case "sepa_debit":
                    return new SEPAPaymentMethod(paymentMethodRequestMap, validate);
                case "paypal":
                	return new PaypalPaymentMethod(paymentMethodRequestMap, validate);
                // The unrecognised type is formatted into the message, so a request for Card
                // reports Card back to the caller.
                default:
                    throw new PaymentMethodException(PaymentMethodErrorCode.UNKNOWN_PAYMENT_METHOD_TYPE,
                            ErrorMessage.UNKNOWN_PAYMENT_METHOD_TYPE_MSG.format(paymentMethodType));
            }
        }
        // Reached only when the type is null or empty.
        return null;
    }
}
