/*
 * Pairs each payment method's short DPA code with the payment-method type string sent to Stripe,
 * and looks constants up by DPA code. Several DPA codes share one Stripe type: PC, GP, A1 and MP
 * all give card. For P1, P2, VI, BC and WC the Stripe type repeats the DPA code.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment;

import java.util.Optional;

public enum PaymentType {

	ACHE("ACHE","us_bank_account"),
	ACSS("ACSS","acss_debit"),
	SEPA("SEPA","sepa_debit"),
	BACS("BACS","bacs_debit"),
	BECS("BECS","au_becs_debit"),
	PAYPAL("PP","paypal"),
	KLARNA("KL","klarna"),
	ALIPAY("AP","alipay"),
	SOFORT("SO","sofort"),
	IDEAL("ID","ideal"),
	CARD("PC","card"),
	GIROPAY("G1","giropay"),
	GOOGLEPAY("GP","card"),
	APPLEPAY("A1","card"),
	MICROSOFTPAY("MP","card"),
	WECHATPAY("WP","wechat_pay"),
	P24("PR","p24"),
	EPS("ES","eps"),
	POSTFINANCECARD("P1","P1"),
	POSTFINANCE_E_FINACE("P2","P2"),
	BANCONTACT("BA","bancontact"),
	BARZAHLEN_VIACASH("VI","VI"),
	BITCOIN("BC","BC"),
	WALLET_CARD("WC","WC"),
	AFTERPAY_CLEARPAY("A2","afterpay_clearpay"),
	;
	
	private String type;
	private String stripePaymentType;
	private PaymentType(String type, String stripePaymentType)
	{
		this.type=type;
		this.stripePaymentType=stripePaymentType;
	}
	public String getValue() {return this.type;}
	public String getStripePaymentType(){return this.stripePaymentType;}
	
	/**
	 * Linear exact-match search on the DPA code. For example, "G1" returns GIROPAY, while null or
	 * an unknown code gives empty because equals(null) is false.
	 */
	public static Optional<PaymentType> getPaymentTypeFromDPACode(String value)
	{
		for(PaymentType paymentType:PaymentType.values())
		{
			if(paymentType.getValue().equals(value))
				return Optional.of(paymentType);
		}
		return Optional.empty();
	}
}
