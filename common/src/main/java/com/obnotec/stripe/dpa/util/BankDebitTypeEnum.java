package com.obnotec.stripe.dpa.util;

public enum BankDebitTypeEnum {
	us_bank_account,acss_debit,bacs_debit,au_becs_debit,sepa_debit;
	
}
