/*
 * Declares the contract that the factory returns for each payment-method type. It covers fetching
 * a PaymentMethod by token, exposing the common mandatory and optional parameter names and the
 * type-specific request map, and attaching or retrieving a PaymentMethod with a merchant secret
 * key.
 */
package com.obnotec.stripe.dpa.services;

import com.stripe.exception.InvalidRequestException;
import com.stripe.exception.StripeException;
import com.stripe.model.PaymentMethod;

import java.util.List;
import java.util.Map;

public interface IPaymentMethod {

    public PaymentMethod getPaymentMethod(String tokenId)
            throws InvalidRequestException, Exception;

    public List<String> getCommonManadatoryParamsList();

    public Map<String, Object> getPaymentMethodSpecificManadatoryParamsMap();

    public List<String> getCommonOptionalParamsList();

    public PaymentMethod attachPaymentMethod(String paymentId,String customerId,String merchant_skey) throws  Exception;

    public PaymentMethod retrievePaymentMethod(String paymentMethodId,String merchant_skey) throws StripeException;
}
