package com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo;

/**
 * This is the POJO representing Information Required for DPA to Process the Incoming Request.
 * 
 */
public class ServiceInfo {
  private String serviceurl;
  /**
   * Each instance describes one incoming service: its URL, its DPA endpoint and the handler bean
   * name.
   */
  private String dpaEndpoint;
  private String handlerBeanName;
  /**
   * Whether the service is tenant independent; false by default.
   */
  private Boolean isTenantIndependent = Boolean.FALSE;

  /**
   * Gets dpa endpoint.
   *
   * @return the dpa endpoint
   */
  public String getDpaEndpoint() {
    return dpaEndpoint;
  }

  /**
   * Sets dpa endpoint.
   *
   * @param dpaEndpoint the dpa endpoint
   */
  public void setDpaEndpoint(String dpaEndpoint) {
    this.dpaEndpoint = dpaEndpoint;
  }

  /**
   * Gets handler bean name.
   *
   * @return the handler bean name
   */
  public String getHandlerBeanName() {
    return handlerBeanName;
  }

  /**
   * Sets handler bean name.
   *
   * @param handlerBeanName the handler bean name
   */
  public void setHandlerBeanName(String handlerBeanName) {
    this.handlerBeanName = handlerBeanName;
  }

  /**
   * @return the serviceurl
   */
  public String getServiceurl() {
    return serviceurl;
  }

  /**
   * @param serviceurl the serviceurl to set
   */
  public void setServiceurl(String serviceurl) {
    this.serviceurl = serviceurl;
  }

  /**
   * @return the isTenantIndependent
   */
  public Boolean getIsTenantIndependent() {
    return isTenantIndependent;
  }

  /**
   * @param isTenantIndependent the isTenantIndependent to set
   */
  public void setIsTenantIndependent(Boolean isTenantIndependent) {
    // Accepts null, which replaces the FALSE default, so callers that unbox the getter's result
    // need a null check.
    this.isTenantIndependent = isTenantIndependent;
  }
}
