package com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo;

/**
 * This is the POJO representing Payment Method Configuration Information.
 * 
 */
public class PaymentTypeConfiuration {
	/**
	 * type is used in log messages. popupWindowUrl and imageUrl are copied into the wallet custom
	 * payload as PopupWindowURL and ButtonImageURL.
	 */
	private String type;
	private String popupWindowUrl;
	private String imageUrl;
	private String paymentTypeStripeMapping;

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the popupWindowUrl
	 */
	public String getPopupWindowUrl() {
		return popupWindowUrl;
	}

	/**
	 * @param popupWindowUrl the popupWindowUrl to set
	 */
	public void setPopupWindowUrl(String popupWindowUrl) {
		this.popupWindowUrl = popupWindowUrl;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @return the paymentTypeStripeMapping
	 */
	public String getPaymentTypeStripeMapping() {
		return paymentTypeStripeMapping;
	}

	/**
	 * @param paymentTypeStripeMapping the paymentTypeStripeMapping to set
	 */
	public void setPaymentTypeStripeMapping(String paymentTypeStripeMapping) {
		this.paymentTypeStripeMapping = paymentTypeStripeMapping;
	}

}
