/*
 * Lists the same sixteen codes as CurrencyConverter's zero-decimal list.
 */
package com.obnotec.stripe.dpa.util;

public enum ZeroDecimalSupportedCurrency {
  
	BIF,CLP,DJF,GNF,JPY,KMF,KRW,MGA,PYG,RWF,UGX,VND,VUV,XAF,XOF,XPF
	
}
