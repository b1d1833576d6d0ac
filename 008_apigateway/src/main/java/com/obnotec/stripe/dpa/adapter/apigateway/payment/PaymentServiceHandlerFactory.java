/*
 * Maps a PaymentType to the handler that serves it and registers each handler class as a Spring
 * prototype bean. getPaymentServiceHandler switches on the type: GIROPAY, AFTERPAY_CLEARPAY and
 * CARD get their own handlers, and every other type falls to the default handler. In Spring's
 * default proxied @Configuration mode, the calls to the @Bean methods made inside this class go
 * through the container. Each call therefore yields a fresh, container-managed prototype instead
 * of a plain object.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.impl.AfterPayPaymentServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.impl.CardPaymentServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.impl.DefaultPaymentServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.impl.GiroPayPaymentHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;

import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.http.ResponseEntity;

@Configuration
public class PaymentServiceHandlerFactory {

	
    // Picks the handler for the given payment type; unlisted types use the default handler
    public IPaymentServiceHandler<ResponseEntity<Map>, AdapterServiceRequest, IPaymentRequest> getPaymentServiceHandler(PaymentType paymentTypes) {
        // A null paymentTypes throws NullPointerException here, because a switch on an enum
        // dereferences it. GOOGLEPAY, APPLEPAY and MICROSOFTPAY also map to the Stripe type card,
        // but only CARD is matched, so they get the default handler.
        switch (paymentTypes) {
            case GIROPAY:
                return getGiroPayPaymentServiceHandler();
            case AFTERPAY_CLEARPAY:
                return getAfterPayPaymentServiceHandler();
            case CARD:
            	return getCardPaymentServiceHandler();
            default:
                return getDefaultPaymentServiceHandler();

        }
    }

    /**
     * Prototype scope creates a new handler on each lookup, so state set on one returned handler
     * is not seen by the next lookup.
     */
    @Bean
    @Scope("prototype")
    public GiroPayPaymentHandler getGiroPayPaymentServiceHandler(){
        return new GiroPayPaymentHandler();
    }
    
    @Bean
    @Scope("prototype")
    public AfterPayPaymentServiceHandler getAfterPayPaymentServiceHandler(){
        return new AfterPayPaymentServiceHandler();
    }
    
    @Bean
    @Scope("prototype")
    public CardPaymentServiceHandler getCardPaymentServiceHandler(){
        return new CardPaymentServiceHandler();
    }
    
    @Bean
    @Scope("prototype")
    public DefaultPaymentServiceHandler getDefaultPaymentServiceHandler(){
        return new DefaultPaymentServiceHandler();
    }
}
