/*
 * Plain bean for one region entry that Spring binds as a value of AdapterConfig's regions map,
 * holding the region name, an authorities string and a digitalPaymentsuaa string.
 */
package com.obnotec.stripe.dpa.adapter.auth.entity;

public class Region {
	
	private String region;
	
	private String authorities;
	
	private String digitalPaymentsuaa;

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getAuthorities() {
		return authorities;
	}

	public void setAuthorities(String authorities) {
		this.authorities = authorities;
	}

	public String getDigitalPaymentsuaa() {
		return digitalPaymentsuaa;
	}

	public void setDigitalPaymentsuaa(String digitalPaymentsuaa) {
		this.digitalPaymentsuaa = digitalPaymentsuaa;
	}
		

}
