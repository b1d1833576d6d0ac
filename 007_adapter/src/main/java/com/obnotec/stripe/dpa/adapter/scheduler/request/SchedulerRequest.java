/*
 * Mutable holder for the inputs of one scheduler call: the acting username, the tenant subdomain
 * and region, a transaction id, and a logger carried alongside them. It does no validation and
 * sets no defaults, so each field stays null until its setter is called.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.request;

import com.common.logging.ILogger;

public class SchedulerRequest {
	private String username;
	private String tenantSubdomain;
	private ILogger iLogger;
	private String trxId;
	private String region;
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getTenantSubdomain() {
		return tenantSubdomain;
	}
	public void setTenantSubdomain(String tenantSubdomain) {
		this.tenantSubdomain = tenantSubdomain;
	}
	public ILogger getiLogger() {
		return iLogger;
	}
	public void setiLogger(ILogger iLogger) {
		this.iLogger = iLogger;
	}
	public String getTrxId() {
		return trxId;
	}
	public void setTrxId(String trxId) {
		this.trxId = trxId;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}

}
