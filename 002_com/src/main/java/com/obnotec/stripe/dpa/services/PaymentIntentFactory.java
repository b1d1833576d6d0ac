package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.MissingMandatoryParamException;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;
import com.obnotec.stripe.dpa.services.adapter.IPaymentIntent;
import com.obnotec.stripe.dpa.services.adapter.PaymentIntentAdapter;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * This class is responsible to create object of PaymentIntent based on PaymentType through invoking createPaymentIntent() method.
 *
 */
@Component
public class PaymentIntentFactory {


	/***
	 * This method is used to instantiate PaymentIntent class object through PaymentType and also set the PaymentIntent parameters as well as payment Intent specific parameters.
	 * Default switch case throws exception for unsupported PaymentType.
	 * @param paymentMethodType The unique payment type identifier string. Ex. card, alipay, sofort etc. 
	 * @param paramsMap A Map that contains the values of payment intent parameter as well as payment type parameter 
	 * @param isCreatePI whether payment intent specific mandatory parameters are to be set
	 * @return IPaymentIntent instance, or null if paymentMethodType is null or empty
	 * @throws PaymentIntentException if payment type is unsupported or any parameter value is invalid.
	 * @throws MissingMandatoryParamException       Payment intent specific parameter is not present
	 */
	public IPaymentIntent createPaymentIntent(String paymentMethodType, Map<String, Object> paramsMap, boolean isCreatePI) throws PaymentIntentException,
	MissingMandatoryParamException {
		
		// A null or empty type returns null rather than throwing, so callers must check the
		// result. Matching is case-sensitive, so "Card" reaches the default case and throws.
		if (paymentMethodType !=null && !paymentMethodType.isEmpty()) {
			switch(paymentMethodType) {
			case "card":	return new CardPaymentIntent(paramsMap, isCreatePI);
	
			case "sofort":	return new SofortPaymentIntent(paramsMap, isCreatePI);
				
			case "alipay":return new AlipayPaymentIntent(paramsMap, isCreatePI);
				
			case "afterpay_clearpay":return new AfterpayPaymentIntent(paramsMap, isCreatePI);
							
			case "eps":	return new EpsPaymentIntent(paramsMap, isCreatePI);
				
			case "giropay": return new GiropayPaymentIntent(paramsMap, isCreatePI);
							
			case "bancontact": return new BancontactPaymentIntent(paramsMap, isCreatePI);
							
			case "klarna": return new KlarnaPaymentIntent(paramsMap, isCreatePI);

							
			case "ideal":	return new IdealPaymentIntent(paramsMap, isCreatePI);
				
			case "p24":		return new P24PaymentIntent(paramsMap, isCreatePI);
				
			case "wechat_pay":  return new WechatPayPaymentIntent(paramsMap, isCreatePI);
				
			// Several class names differ from the Stripe type strings. us_bank_account maps to
			// ACH, acss_debit to ACSS, bacs_debit to BACS, au_becs_debit to BECS and sepa_debit to
			// SEPA.
			case "us_bank_account":	return new ACHPaymentIntent(paramsMap,isCreatePI);
				
			case "acss_debit":return new ACSSPaymentIntent(paramsMap,isCreatePI);
				
			case "bacs_debit": return new BACSPaymentIntent(paramsMap,isCreatePI);
				
			case "au_becs_debit":return new BECSPaymentIntent(paramsMap,isCreatePI);
				
			case "sepa_debit":	return new SEPAPaymentIntent(paramsMap,isCreatePI);

			case "paypal":	return new PayPalPaymentIntent(paramsMap,isCreatePI);
				
			// Any type not listed above is rejected here. A new payment type needs a case both
			// here and in the overload below.
			default:		throw new PaymentIntentException(PaymentIntentErrorCode.UNKNOWN_PAYMENT_METHOD_TYPE, ErrorMessage.UNKNOWN_PAYMENT_METHOD_TYPE_MSG);
		
			}
		}
		return null;
	}

	/**
	 * This overload has no null check, so a null paymentMethodType makes the switch throw a
	 * NullPointerException. It handles unknown types differently from the map-based overload.
	 */
	public IPaymentIntent createPaymentIntent(String paymentMethodType, String paymentIntentId, String merchant_skey) {

		// The case strings must stay in step with those in the map-based overload, or the two
		// would build different classes for the same type.
		switch(paymentMethodType){

			case "card":	return new CardPaymentIntent(paymentIntentId, merchant_skey);
							
			
			case "sofort":	return new SofortPaymentIntent(paymentIntentId, merchant_skey);
							
			
			case "alipay":	return new AlipayPaymentIntent(paymentIntentId, merchant_skey);
							
			
			case "afterpay_clearpay": return new AfterpayPaymentIntent(paymentIntentId, merchant_skey);
							
			
			case "eps":		return new EpsPaymentIntent(paymentIntentId, merchant_skey);
							
			
			case "giropay": return new GiropayPaymentIntent(paymentIntentId, merchant_skey);
							
			
			case "bancontact": return new BancontactPaymentIntent(paymentIntentId, merchant_skey);
							
			
			case "klarna": return new KlarnaPaymentIntent(paymentIntentId, merchant_skey);
							
			
			case "ideal":	return new IdealPaymentIntent(paymentIntentId, merchant_skey);
							
			
			case "p24":		return new P24PaymentIntent(paymentIntentId, merchant_skey);
							
			case "wechat_pay": return new WechatPayPaymentIntent(paymentIntentId, merchant_skey);

			case "us_bank_account": return new ACHPaymentIntent(paymentIntentId, merchant_skey);

			case "acss_debit":	return new ACSSPaymentIntent(paymentIntentId, merchant_skey);
			
			case "bacs_debit": return new BACSPaymentIntent(paymentIntentId, merchant_skey);

			case "au_becs_debit": return new BECSPaymentIntent(paymentIntentId, merchant_skey);

			case "sepa_debit": return new SEPAPaymentIntent(paymentIntentId, merchant_skey);

			case "paypal": return new PayPalPaymentIntent(paymentIntentId, merchant_skey);

			// An unknown type falls back to a plain PaymentIntentAdapter instead of throwing, so
			// lookups by id work for any type string.
			default:		return new PaymentIntentAdapter(paymentIntentId, merchant_skey);
		}
		
		
	}

}
