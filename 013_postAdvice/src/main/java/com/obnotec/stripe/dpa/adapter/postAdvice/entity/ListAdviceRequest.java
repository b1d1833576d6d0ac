/*
 * Carries the parameters of one advice-listing call: status, page, tenant subdomain, logger and
 * transaction id, all passed to the constructor.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.entity;

import com.common.logging.ILogger;

public class ListAdviceRequest {
    private String status;
    private int page;
    private ILogger iLogger;
    /**
     * An int, so an unset count reads as 0; the listing endpoint sets it only when the client
     * supplied one.
     */
    private int totalCount;
    /**
     * Not filled by the constructor; stays null until setTenantRegion is called.
     */
    private String tenantRegion;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getStatus() {
        return status;
    }
    private String trxId;
    private String tenantSubdomain;

    /**
     * The constructor checks nothing: a null status, subdomain, logger or trxId, and any page
     * number including 0 or a negative one, are stored as given.
     */
    public ListAdviceRequest(String status, int page, ILogger iLogger, String trxId, String tenantSubdomain) {
        this.status = status;
        this.page = page;
        this.iLogger = iLogger;
        this.trxId = trxId;
        this.tenantSubdomain = tenantSubdomain;
    }
    public void setStatus(String status) {
        this.status = status;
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

    public String getTenantSubdomain() {
        return tenantSubdomain;
    }

    public void setTenantSubdomain(String tenantSubdomain) {
        this.tenantSubdomain = tenantSubdomain;
    }

    public String getTenantRegion() {
        return tenantRegion;
    }

    public void setTenantRegion(String tenantRegion) {
        this.tenantRegion = tenantRegion;
    }
}
