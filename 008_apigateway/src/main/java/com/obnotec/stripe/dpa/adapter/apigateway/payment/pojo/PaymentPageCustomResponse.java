/*
 * Declares a type with no fields or methods, so its instances carry no data.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

public class PaymentPageCustomResponse {

}
