/*
 * Picks a payment handler for a payment type code and gives it the configuration stored under that
 * same code. For cards, the requested action decides between two handlers; four bank debit codes
 * share one handler; any other code falls back to Base. Every call builds a new handler instance.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.payment;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl.AfterPayHandler;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl.ApplePayHandler;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl.BankDebitHandler;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl.Giropayhandler;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl.PaymentCardAuthorizationHandler;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl.PaymentCardHandler;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl.WalletHandler;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.payment.impl.WechatpayHandler;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentTypeConfiuration;

import java.util.Map;

public class PaymentTypeHandlerFactory {

    public static Base getPaymentTypeHandler(String paymentType,
            Map<String, PaymentTypeConfiuration> paymentTypeConfigurationMap, String customPayloadRequestType) {

        // A switch on a String throws NullPointerException when paymentType is null, so callers
        // must always pass a code.
        switch (paymentType) {
        case "PC":
            // Payment cards use a separate handler for creating the intent and for authorization
            if (CustomPayloadActions.CREATE_PAYMENT_INTENT_CARD.toString().equals(customPayloadRequestType)) {
                return new PaymentCardHandler(paymentTypeConfigurationMap.get(paymentType));
            } else {
                return new PaymentCardAuthorizationHandler(paymentTypeConfigurationMap.get(paymentType));
            }
        case "WP":
            return new WechatpayHandler(paymentTypeConfigurationMap.get(paymentType));
        case "G1":
            return new Giropayhandler(paymentTypeConfigurationMap.get(paymentType));
        case "A1":
            return new ApplePayHandler(paymentTypeConfigurationMap.get(paymentType));
        case "A2":
            return new AfterPayHandler(paymentTypeConfigurationMap.get(paymentType));
        case "WC":
            return new WalletHandler(paymentTypeConfigurationMap.get(paymentType));
        // These four codes reach the same handler class, but each one still gets its own
        // configuration entry, so "SE" receives the map's "SE" value.
        case "AC":
        case "SE":
        case "BE":
        case "BS":
            return new BankDebitHandler(paymentTypeConfigurationMap.get(paymentType));
        // Any unlisted code gets Base; when the map has no entry for that code, Base is built with
        // a null configuration.
        default:
            return new Base(paymentTypeConfigurationMap.get(paymentType));

        }
    }
}
