/*
 * Generic contract for payment handlers: R is the result, A the endpoint context and P the
 * request. Only charge and refund are not deprecated.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment;

public interface IPaymentServiceHandler <R,A, P extends IPaymentRequest>{

	@Deprecated
    public R initiate (A Endpoint,P paymentRequest);
    
    @Deprecated
    public R execute (A Endpoint,P paymentRequest);
    
    public R charge (A Endpoint,P paymentRequest);
    
    public R refund (A Endpoint,P paymentRequest);
    
}
