/*
 * Holds the approval data of an authorization response, with Gson mapping each field to the
 * PascalCase JSON key in its annotation. Authorization nests it under the ApprovalDetails key. The
 * accessors only store and return strings, with no checks. Unset fields stay null, and Gson omits
 * them on output by default.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.google.gson.annotations.SerializedName;

public class ApprovalDetails {
    @SerializedName("ApprovalUrl")
    private String approvalUrl;

    @SerializedName("ApprovalUrlType")
    private String approvalUrlType;

    @SerializedName("TempAuthReference")
    private String tempAuthReference;

    public String getApprovalUrl() {
        return approvalUrl;
    }

    public void setApprovalUrl(String approvalUrl) {
        this.approvalUrl = approvalUrl;
    }

    public String getApprovalUrlType() {
        return approvalUrlType;
    }

    public void setApprovalUrlType(String approvalUrlType) {
        this.approvalUrlType = approvalUrlType;
    }

    public String getTempAuthReference() {
        return tempAuthReference;
    }

    public void setTempAuthReference(String tempAuthReference) {
        this.tempAuthReference = tempAuthReference;
    }
}
