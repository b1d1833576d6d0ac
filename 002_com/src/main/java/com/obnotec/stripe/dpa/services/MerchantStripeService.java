/*
 * Looks up a tenant key for a merchant with a GET request through the injected RestTemplate and
 * returns the raw response body as a string.
 */
package com.obnotec.stripe.dpa.services;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class MerchantStripeService {
    @Autowired
    private RestTemplate restTemplate;
    /**
     * The {merchantId} placeholder is filled from the trailing uri variable passed to exchange in
     * getTenantKey.
     */
    private String serviceUrl = "/tenants/{merchantId}";

    public String getTenantKey(String merchantStr) {

        HttpHeaders headers = new HttpHeaders();
        headers.add("Merchant", merchantStr);
        // merchantStr goes both into the Merchant header and into the {merchantId} path segment.
        ResponseEntity<String> response = restTemplate.exchange(this.serviceUrl, HttpMethod.GET, new HttpEntity<>(headers), String.class, merchantStr);
        return response.getBody();
    }
}
