/*
 * Creates Stripe customers through the Stripe Java library, authenticating each call with the
 * secret key passed in rather than a global key. One overload sets name and email directly. The
 * other reads optional Name and payment_method entries from a string map. Both return the created
 * Customer, and a StripeException from the API reaches the caller.
 */
package com.obnotec.stripe.dpa.services;

import com.stripe.exception.StripeException;
import com.stripe.model.Customer;
import com.stripe.net.RequestOptions;
import com.stripe.param.CustomerCreateParams;

import java.util.HashMap;

import org.springframework.stereotype.Service;

@Service
public class CustomerService {

    public Customer createCustomer(String name, String email,String merchant_skey) throws StripeException {
        System.out.println("starting with customer : ");
        Customer customer = null;

        // Per-request options carry the merchant's key, so one bean can serve several merchants.
        RequestOptions requestOptions =
        		RequestOptions.builder().setApiKey(merchant_skey)
                .build();

        CustomerCreateParams customerCreateParams = CustomerCreateParams.builder().setName(name).setEmail(email).build();

        customer = Customer.create(customerCreateParams,requestOptions);
        System.out.println("Done with customer : " + customer.getId());
        return customer;

    }
    public Customer createCustomer(HashMap<String, String> requestMap, String merchant_skey) throws StripeException {
        System.out.println("starting with customer : ");
        Customer customer = null;

        RequestOptions requestOptions =
        		RequestOptions.builder().setApiKey(merchant_skey)
                .build();
        CustomerCreateParams.Builder builderObject=CustomerCreateParams.builder();
        // Only non-null entries reach the builder, so a map with neither key creates a customer
        // with no name and no attached payment method.
        if(requestMap.get("Name") != null) {
            builderObject.setName(requestMap.get("Name"));
        }
        if(requestMap.get("payment_method") != null) {
            builderObject.setPaymentMethod(requestMap.get("payment_method"));
        }
        CustomerCreateParams customerCreateParams = builderObject.build();

        customer = Customer.create(customerCreateParams,requestOptions);
        return customer;

    }
}
