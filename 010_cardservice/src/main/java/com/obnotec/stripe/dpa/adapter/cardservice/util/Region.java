package com.obnotec.stripe.dpa.adapter.cardservice.util;

/**
 * A region of SAP Digital Payments: where its core is reached
 */
public class Region {

	private String baseCoreUrl;

	public String getBaseCoreUrl() {
		return baseCoreUrl;
	}

	public void setBaseCoreUrl(String baseCoreUrl) {
		this.baseCoreUrl = baseCoreUrl;
	}

}
