/*
 * Gson-mapped details of a successful authorization. It holds provider and acquirer identifiers,
 * the authorized amount and currency, the authorization and expiration times, a relation id and
 * two status fields. All values are Strings kept as received, so the amount and date-time formats
 * are whatever the JSON holds.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class SuccessfulDetails {

	/**
	 * Same JSON key as the authorization id on ReauthorizationRequest.
	 */
	@SerializedName("AuthorizationByPaytSrvcPrvdr")
	private String authorizationByPaytSrvcPrvdr;

	/**
	 * The key uses the abbreviation AuthznCrcy, and the amount stays a string.
	 */
	@SerializedName("AuthorizedAmountInAuthznCrcy")
	private String authorizedAmountInAuthznCrcy;

	@SerializedName("AuthorizationCurrency")
	private String authorizationCurrency;

	@SerializedName("AuthorizationDateTime")
	private String authorizationDateTime;

	/**
	 * The key is spelled DateTme, and the field and accessors repeat that spelling. The key must
	 * stay exactly as the JSON has it or Gson leaves the field null.
	 */
	@SerializedName("AuthorizationExpirationDateTme")
	private String authorizationExpirationDateTme;

	@SerializedName("AuthorizationRelationId")
	private String authorizationRelationId;

	/**
	 * DetailedAuthorizationStatus and AuthorizationStatusName are independent strings, and nothing
	 * here derives one from the other.
	 */
	@SerializedName("DetailedAuthorizationStatus")
	private String detailedAuthorizationStatus;

	/**
	 * The acquirer's authorization id, kept apart from the provider's id above.
	 */
	@SerializedName("AuthorizationByAcquirer")
	private String authorizationByAcquirer;

	@SerializedName("AuthorizationStatusName")
	private String authorizationStatusName;

	public String getAuthorizationByAcquirer() {
		return authorizationByAcquirer;
	}

	public void setAuthorizationByAcquirer(String authorizationByAcquirer) {
		this.authorizationByAcquirer = authorizationByAcquirer;
	}

	public String getAuthorizedAmountInAuthznCrcy() {
		return authorizedAmountInAuthznCrcy;
	}

	public void setAuthorizedAmountInAuthznCrcy(String authorizedAmountInAuthznCrcy) {
		this.authorizedAmountInAuthznCrcy = authorizedAmountInAuthznCrcy;
	}

	public String getAuthorizationCurrency() {
		return authorizationCurrency;
	}

	public void setAuthorizationCurrency(String authorizationCurrency) {
		this.authorizationCurrency = authorizationCurrency;
	}

	public String getAuthorizationDateTime() {
		return authorizationDateTime;
	}

	public void setAuthorizationDateTime(String authorizationDateTime) {
		this.authorizationDateTime = authorizationDateTime;
	}

	public String getAuthorizationExpirationDateTme() {
		return authorizationExpirationDateTme;
	}

	public void setAuthorizationExpirationDateTme(String authorizationExpirationDateTme) {
		this.authorizationExpirationDateTme = authorizationExpirationDateTme;
	}

	public String getAuthorizationRelationId() {
		return authorizationRelationId;
	}

	public void setAuthorizationRelationId(String authorizationRelationId) {
		this.authorizationRelationId = authorizationRelationId;
	}

	public String getDetailedAuthorizationStatus() {
		return detailedAuthorizationStatus;
	}

	public void setDetailedAuthorizationStatus(String detailedAuthorizationStatus) {
		this.detailedAuthorizationStatus = detailedAuthorizationStatus;
	}

	public String getAuthorizationByPaytSrvcPrvdr() {
		return authorizationByPaytSrvcPrvdr;
	}

	public void setAuthorizationByPaytSrvcPrvdr(String authorizationByPaytSrvcPrvdr) {
		this.authorizationByPaytSrvcPrvdr = authorizationByPaytSrvcPrvdr;
	}

	public String getAuthorizationStatusName() {
		return authorizationStatusName;
	}

	public void setAuthorizationStatusName(String authorizationStatusName) {
		this.authorizationStatusName = authorizationStatusName;
	}

}
