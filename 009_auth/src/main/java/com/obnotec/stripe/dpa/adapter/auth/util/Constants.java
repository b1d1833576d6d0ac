package com.obnotec.stripe.dpa.adapter.auth.util;

public class Constants {

	/** Onboarding status of a tenant that may call the adapter (tenant service). */
	public static final String ONBOARDED = "ONBOARDED";

	private Constants() {
	}
}
