/*
 * Converts amounts between a decimal form and an integer form, choosing by two currency code
 * lists: currencies in either list keep whole units with no scaling, while all others are scaled
 * by 100. convertToDPAmount turns an integer amount into decimal text. validateAmountAndCurrency
 * goes the other way and rejects amounts with more than two decimals. Both check isZeroCurrency
 * before isSpecialCurrency.
 */
package com.obnotec.stripe.dpa.util;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentIntentException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

public class CurrencyConverter {
	
	private static List<String> specialCurrenciesList =  Arrays.asList("HUF","TWD","UGX");
	private static List<String> zeroCurrencyList =  Arrays.asList("BIF","CLP","DJF","GNF","JPY","KMF","KRW","MGA","PYG","RWF","UGX","VND","VUV","XAF","XOF","XPF");
	/**
	 * The code is upper-cased before lookup, so "jpy" matches; a null currency throws
	 * NullPointerException.
	 */
	public static boolean isZeroCurrency(String currency){
		if(zeroCurrencyList.contains(currency.toUpperCase())){
			return true;
		}
		return false;
	}
	
	public static String convertToDPAmount(Long amount,String currency){
		if(amount==null){
			throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_AMOUNT, ErrorMessage.INVALID_AMOUNT_MSG);
		}
		if(isZeroCurrency(currency)){
			return amount.toString();
		}
		if(isSpecialCurrency(currency)){
            return amount.toString();
		}else{
			// Dividing by 100 is always exact, so no rounding mode is needed; 1999 with EUR gives
			// "19.99", and 1900 gives "19".
			return new BigDecimal(amount.longValue()).divide(new BigDecimal(100)).toString();
		}
	}
	
	public static int getNumberOfDecimalPlaces(BigDecimal amount)
	{
		//Strip the trailing zeros and obtain the real number of decimals.
	    return amount.stripTrailingZeros().scale();
	    
	}
	
	public static boolean isSpecialCurrency(String specialCurrency)
	{
		if(specialCurrenciesList.contains(specialCurrency.toUpperCase()))
		{
			return true;
		}
		return false;
	}
	
	
	public static BigDecimal convertToBigDecimal(String amount)
	{
		BigDecimal value = new BigDecimal(amount);
		// "12.34" gives 1234.00, since the product keeps the input's scale; non-numeric text
		// throws NumberFormatException.
		return value.multiply(new BigDecimal(100));
	}
	
	public static BigDecimal validateAmountAndCurrency(String refundAmount,String currency)
	{
		BigDecimal amount = new BigDecimal(refundAmount);
		
		return validateAmountAndCurrency(amount, currency);
	}
	
	public static BigDecimal validateAmountAndCurrency(BigDecimal amount,String currency)
	{
		if(isZeroCurrency(currency))
		{
			// Fractions are truncated toward zero, so 12.7 becomes 12 and -12.7 becomes -12.
			return amount.setScale(0, RoundingMode.DOWN);
		}
		if(isSpecialCurrency(currency)){
			return amount.setScale(0, RoundingMode.DOWN);
		}
		if(getNumberOfDecimalPlaces(amount) > 2)
		{
				throw new PaymentIntentException(PaymentIntentErrorCode.INVALID_AMOUNT,ErrorMessage.INVALID_AMOUNT_MSG.format(amount));
		}
		
		// After stripping, the multiplier is 1E+2, so the result's scale drops by two: 12.34
		// becomes 1234, but 12.5 becomes 1.25E+3, which is numerically 1250.
		return amount.multiply(new BigDecimal(100).stripTrailingZeros());
	}
	
}
