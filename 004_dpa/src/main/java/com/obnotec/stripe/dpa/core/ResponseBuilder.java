/*
 * Mutable holder for a status string and a map of response values, with getters and setters only;
 * toString prints both fields, which makes the pair readable in logs.
 */
package com.obnotec.stripe.dpa.core;

import java.util.Map;

public class ResponseBuilder {
	private String status;
	private Map<String, Object> responseMap;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Map<String, Object> getResponseMap() {
		return responseMap;
	}
	public void setResponseMap(Map<String, Object> responseMap) {
		this.responseMap = responseMap;
	}
	@Override
	public String toString() {
		return "ResponseBuilder [status=" + status + ", responseMap="
				+ responseMap + "]";
	}

	
}
