/*
 * Pairs the request header an advice run used with a list of AdviceResponseItem entries; both
 * fields start null and are filled only through the setters.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.entity;

import java.util.List;

public class AdviceResponse {

	private AdviceRequestHeader adviceRequestHeader;
	private List<AdviceResponseItem> adviceResponseItems;
	public AdviceRequestHeader getAdviceRequestHeader() {
		return adviceRequestHeader;
	}
	public void setAdviceRequestHeader(AdviceRequestHeader adviceRequestHeader) {
		this.adviceRequestHeader = adviceRequestHeader;
	}
	public List<AdviceResponseItem> getAdviceResponseItems() {
		return adviceResponseItems;
	}
	public void setAdviceResponseItems(List<AdviceResponseItem> adviceResponseItems) {
		this.adviceResponseItems = adviceResponseItems;
	}
	
	
}
