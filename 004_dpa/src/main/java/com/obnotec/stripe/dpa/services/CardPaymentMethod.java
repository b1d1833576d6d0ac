/*
 * Assembles a card payment-method request. Mandatory card fields go into a nested card map, and
 * optional address and customer fields are copied flat into the request. With validate set, the
 * constructor fills two private lists and then runs the mandatory step before the optional step.
 * Both steps write into the inherited paymentMethodSpecificMandatoryMap. The mandatory step throws
 * on the first missing field, so optional values are copied only after all four card fields are
 * found.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.obnotec.stripe.dpa.services.adapter.PaymentMethodAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardPaymentMethod extends PaymentMethodAdapter implements IPaymentMethod{
    /**
     * The methods of this class read these private lists, which stay null unless the constructor
     * runs with validate true.
     */
    private List<String> paymentMethodSpecificMandatoryList = null;
    private List<String> paymentMethodSpecificOptionalList = null;
    
    /**
     * @param cardParamMap
     * @param validate
     */
    public CardPaymentMethod(Map<String, Object> cardParamMap, boolean validate) throws PaymentMethodException {
    	super(cardParamMap);
    	if(validate) {
        paymentMethodSpecificMandatoryList = new ArrayList<String>();
        paymentMethodSpecificOptionalList= new ArrayList<String>();

        paymentMethodSpecificMandatoryList.add("number");
        paymentMethodSpecificMandatoryList.add("exp_month");
        paymentMethodSpecificMandatoryList.add("exp_year");
        paymentMethodSpecificMandatoryList.add("cvc");
        paymentMethodSpecificOptionalList.add("line1");
        paymentMethodSpecificOptionalList.add("line2");
        paymentMethodSpecificOptionalList.add("city");
        paymentMethodSpecificOptionalList.add("state");
        paymentMethodSpecificOptionalList.add("postal_code");
        paymentMethodSpecificOptionalList.add("Customer");

        // The mandatory step must run first, because an exception here stops construction before
        // any optional value is copied.
        setPaymentMethodSpecificMandatoryParamsMap(cardParamMap);
        setPaymentMethodSpecificOptionalParamsMap(cardParamMap);
    	}

    }
    
	/**
	 * Copies each optional key that has a non-null value, unchanged and at the top level of the
	 * request map rather than inside card; for example, line1 and city present give two extra
	 * top-level entries.
	 */
	private void setPaymentMethodSpecificOptionalParamsMap(Map<String, Object> cardParamMap) {
    	for(String mandatoryParamName:this.paymentMethodSpecificOptionalList) {
    		if(cardParamMap.get(mandatoryParamName) != null) {
                paymentMethodSpecificMandatoryMap.put(mandatoryParamName, cardParamMap.get(mandatoryParamName));
            }
    	}	
	}



	/**
     * This method will populate the specific filed for the payment method
     * @param paramsMap - Map of parameters required for create payment method
     */
    public void setPaymentMethodSpecificMandatoryParamsMap(Map<String, Object> paramsMap) throws PaymentMethodException {
        Map<String, Object> cardParamsMap = new HashMap<String, Object>();
        for(String paramName :this.paymentMethodSpecificMandatoryList) {            
            // A key matches when it equals the name after trimming, but the value is then read
            // with the exact name, so a key " cvc" passes the check and cvc is stored as null.
            if(paramsMap.keySet().stream().anyMatch((key) ->key.trim().equals(paramName)) ) { 
            	cardParamsMap.put(paramName, paramsMap.get(paramName));
            } else {
                System.out.println("Missing " + "optional" + " Params to create PaymentMethod");
                // Thrown for the first absent name in the order number, exp_month, exp_year, cvc;
                // a key with a null value still passes, because only the key set is checked.
                throw new PaymentMethodException(PaymentMethodErrorCode.MISSING_MANDATORY_FIELD,
                        ErrorMessage.MISSING_MANDATORY_PARAM_MSG);
            }
        }
        // The resulting shape is {type=card, card={number=..., exp_month=..., exp_year=...,
        // cvc=...}}, next to any optional entries.
        this.paymentMethodSpecificMandatoryMap.put("type", "card");
        this.paymentMethodSpecificMandatoryMap.put("card",cardParamsMap);
    }

}
