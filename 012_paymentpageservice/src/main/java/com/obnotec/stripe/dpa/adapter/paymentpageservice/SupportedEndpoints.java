/*
 * Holds the two URI paths the controller maps its POST handlers to.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice;

public class SupportedEndpoints {
    
    public static final String CUSTOM_CONFIGURATION = "/paymentpage/customconfiguration";
    public static final String CUSTOM_REQUEST = "/paymentpage/customrequest";


}
