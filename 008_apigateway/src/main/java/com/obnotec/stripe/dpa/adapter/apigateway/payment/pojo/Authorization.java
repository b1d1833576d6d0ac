/*
 * Models one authorization result exchanged as JSON, with Gson binding each field to the
 * PascalCase key named in its @SerializedName annotation. Most values, including amounts and
 * date-times, are plain strings, so no parsing or format check happens here. Outcome-specific data
 * sits in separate nested objects for the successful, approval and unsuccessful cases, and an
 * AdapterToCoreException can travel along as data. The accessors only set and return fields, and
 * nothing ties the status fields to which nested object is filled.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.AdapterToCoreException;
import com.google.gson.annotations.SerializedName;

public class Authorization {

    /**
     * Gson matches the annotation string character for character, abbreviations included. Renaming
     * the Java field keeps the mapping, but editing the annotation text breaks it.
     */
    @SerializedName("AuthorizationByPaytSrvcPrvdr")
    private String authorizationByPaytSrvcPrvdr;
    /**
     * The amount is kept as text exactly as received, so it has to be converted before any
     * arithmetic or comparison.
     */
    @SerializedName("AuthorizedAmountInAuthznCrcy")
    private String authorizedAmountInAuthznCrcy;
    @SerializedName("AuthorizationCurrency")
    private String authorizationCurrency;
    @SerializedName("AuthorizationDateTime")
    private String authorizationDateTime;
    /**
     * The JSON key is AuthorizationExpirationDateTme exactly as written, and incoming JSON must
     * use the same spelling or the field stays null.
     */
    @SerializedName("AuthorizationExpirationDateTme")
    private String authorizationExpirationDateTme;
    @SerializedName("DetailedAuthorizationStatus")
    private String detailedAuthorizationStatus;
    @SerializedName("AuthorizationByAcquirer")
    private String authorizationByAcquirer;
    @SerializedName("AuthorizationStatusName")
    private String authorizationStatusName;
    /**
     * The successful, approval and unsuccessful detail objects are independent fields, and the
     * class does not enforce that only one of them is set.
     */
    @SerializedName("SuccessfulDetails")
    private SuccessfulDetails successfulDetails;
    @SerializedName("AuthorizationResponseType")
    private String authorizationResponseType;
    @SerializedName("ApprovalDetails")
    private ApprovalDetails approvalDetails;
    @SerializedName("UnsuccessfulDetails")
    private UnsuccessfulDetails unsuccessfulDetails;
    /**
     * The exception is held as a field value under its own JSON key; this class never throws it.
     */
    @SerializedName("AdapterToCoreException")
    private AdapterToCoreException adapterToCoreException;
    @SerializedName("RequestByPaytSrvcPrvdr")
    private String requestByPaytSrvcPrvdr;
    @SerializedName("DigitalPaymentFraudRisk")
    private String digitalPaymentFraudRisk;


    /**
     * Getters return the stored reference, so a nested object handed out here can be changed in
     * place by the caller.
     */
    public String getDigitalPaymentFraudRisk() {
        return digitalPaymentFraudRisk;
    }

    public void setDigitalPaymentFraudRisk(String digitalPaymentFraudRisk) {
        this.digitalPaymentFraudRisk = digitalPaymentFraudRisk;
    }

    public String getRequestByPaytSrvcPrvdr() {
        return requestByPaytSrvcPrvdr;
    }

    public void setRequestByPaytSrvcPrvdr(String requestByPaytSrvcPrvdr) {
        this.requestByPaytSrvcPrvdr = requestByPaytSrvcPrvdr;
    }


    public AdapterToCoreException getAdapterToCoreException() {
        return adapterToCoreException;
    }

    public void setAdapterToCoreException(AdapterToCoreException adapterToCoreException) {
        this.adapterToCoreException = adapterToCoreException;
    }

    public UnsuccessfulDetails getUnsuccessfulDetails() {
        return unsuccessfulDetails;
    }

    public void setUnsuccessfulDetails(UnsuccessfulDetails unsuccessfulDetails) {
        this.unsuccessfulDetails = unsuccessfulDetails;
    }

    public ApprovalDetails getApprovalDetails() {
        return approvalDetails;
    }

    public void setApprovalDetails(ApprovalDetails approvalDetails) {
        this.approvalDetails = approvalDetails;
    }

    public String getAuthorizationResponseType() {
        return authorizationResponseType;
    }

    public void setAuthorizationResponseType(String authorizationResponseType) {
        this.authorizationResponseType = authorizationResponseType;
    }

    public SuccessfulDetails getSuccessfulDetails() {
        return successfulDetails;
    }

    public void setSuccessfulDetails(SuccessfulDetails successfulDetails) {
        this.successfulDetails = successfulDetails;
    }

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
