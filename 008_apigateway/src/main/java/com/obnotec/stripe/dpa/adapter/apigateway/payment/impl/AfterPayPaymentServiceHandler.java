/*
 * Fills in missing request fields with fixed defaults, then hands the same request to the
 * inherited payment flow. On initiate it supplies a name and email. On execute it supplies a
 * return URL, a shipping address and a name. Only null fields are replaced, so values the caller
 * sent pass through unchanged. Every helper casts the request to PaymentRequest, so any other
 * IPaymentRequest implementation fails with a ClassCastException before the superclass is reached.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.AbstractPaymentServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.Address;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PaymentRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;

import java.util.Map;
import java.util.Objects;

import org.springframework.http.ResponseEntity;

public class AfterPayPaymentServiceHandler extends AbstractPaymentServiceHandler {

    @Override
    public ResponseEntity<Map> initiate(AdapterServiceRequest adapterServiceRequest, IPaymentRequest paymentRequest) {
        // Runs before the superclass call so the inherited initiate already sees the filled name
        // and email.
        fillBillingDetails(paymentRequest);
        return super.initiate(adapterServiceRequest, paymentRequest);
    }

    @Override
    public ResponseEntity<Map> execute(AdapterServiceRequest adapterServiceRequest, IPaymentRequest paymentRequest) {
        // Both defaults are applied before delegating, so the inherited execute never sees a null
        // return URL or address.
        setReturnUrl(paymentRequest);
        setShippingDetails(paymentRequest);
        return super.execute(adapterServiceRequest, paymentRequest);
    }

    /**
     * A whole address is built only when none is present; an address that exists but has some null
     * fields is kept as it is.
     */
    private void setShippingDetails(IPaymentRequest paymentRequest) {
        if (Objects.isNull(((PaymentRequest) paymentRequest).getAddress())) {

            Address address = new Address();
            address.setCity("testcity");
            address.setCountry("US");
            address.setState("teststate");
            address.setPostalCode("1234");
            address.setLine1("address line1");
            address.setLine2("address line 2");
            ((PaymentRequest) paymentRequest).setAddress(address);
        }

        // If initiate already filled the name on this same request object, this default is
        // skipped, so whichever default runs first wins.
        if(Objects.isNull(((PaymentRequest) paymentRequest).getName())){
            ((PaymentRequest) paymentRequest).setName("test_name_shipping");
        }
    }

    private void setReturnUrl(IPaymentRequest paymentRequest) {
        if (Objects.isNull(((PaymentRequest) paymentRequest).getReturnUrl()))
            ((PaymentRequest) paymentRequest).setReturnUrl("https://google.com");
    }

    private void fillBillingDetails(IPaymentRequest paymentRequest) {

        if (Objects.isNull(((PaymentRequest) paymentRequest).getName()))
            ((PaymentRequest) paymentRequest).setName("test_name");

        if (Objects.isNull(((PaymentRequest) paymentRequest).getEmail()))
            ((PaymentRequest) paymentRequest).setEmail("test@emil.com");

    }
}
