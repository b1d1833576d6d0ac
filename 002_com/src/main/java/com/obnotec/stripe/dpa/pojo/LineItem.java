/*
 * @SerializedName maps each field to its snake_case JSON key for Gson, and Lombok generates the
 * accessors. The amounts are Long, so an unset value stays null and Gson leaves it out of the
 * output by default.
 */
package com.obnotec.stripe.dpa.pojo;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;
import lombok.Setter;

/**
 * A line item of the {@link Level3} data sent with a capture.
 */
public class LineItem {

	@SerializedName("product_code")
	private @Getter @Setter String productCode;

	@SerializedName("product_description")
	private @Getter @Setter String productDescription;

	@SerializedName("unit_cost")
	private @Getter @Setter Long unitCost;

	@SerializedName("quantity")
	private @Getter @Setter Long quantity;

	@SerializedName("tax_amount")
	private @Getter @Setter Long taxAmount;

	@SerializedName("discount_amount")
	private @Getter @Setter Long discountAmount;
}
