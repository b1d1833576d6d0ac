/*
 * Holds a minimum amount for each supported currency code and looks one up by code.
 */
package com.obnotec.stripe.dpa.util;

import java.math.BigDecimal;
import java.util.Optional;

public enum MinimumCurrencyValidationEnum
{
	

	USD(new BigDecimal("0.50")),
	AED(new BigDecimal("2.00")),
	AUD(new BigDecimal("0.50")),
	BGN(BigDecimal.ONE),
	BRL(new BigDecimal("0.50")),
	CAD(new BigDecimal("0.50")),
	CHF(new BigDecimal("0.50")),
	CZK(new BigDecimal("15.00")),
	DKK(new BigDecimal("2.50")),
	EUR(new BigDecimal("0.50")),
	GBP(new BigDecimal("0.30")),
	HKD(new BigDecimal("4.00")),
	HRK(new BigDecimal("0.50")),
	HUF(new BigDecimal("175.00")),
	INR(new BigDecimal("0.50")),
	JPY(new BigDecimal("50")),
	MXN(BigDecimal.TEN),
	MYR(new BigDecimal("2")),
	NOK(new BigDecimal("3.00")),
	NZD(new BigDecimal("0.50")),
	PLN(new BigDecimal("2.00")),
	RON(new BigDecimal("2.00")),
	SEK(new BigDecimal("3.00")),
	SGD(new BigDecimal("0.50")),
	THB(BigDecimal.TEN),

	;

	/**
	 * valueOf needs the exact constant name, so "usd" is not found; for an unknown or null code
	 * the exception is caught, its message is printed to standard output, and an empty Optional is
	 * returned.
	 */
	public static Optional<MinimumCurrencyValidationEnum> getMinimumCurrency(String val)
	{
		try
		{
			return Optional.of(MinimumCurrencyValidationEnum.valueOf(val));
		}
		catch (Exception e)
		{
			System.out.println("Exception occured "+e.getMessage());
			return Optional.empty();
		}
	}

	/**
	 * Set once for each constant by the constructor and not changed afterwards.
	 */
	private BigDecimal minimumAmount;

	private MinimumCurrencyValidationEnum(BigDecimal d)
	{
		this.minimumAmount = d;
	}

	public BigDecimal getMinimumAmount()
	{
		return minimumAmount;
	}

}
