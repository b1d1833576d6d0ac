/*
 * Holds a parsed advice request, built by the constructor from the raw maps of a JSON body. It has
 * a header with a date range, payment methods and tenant subdomain, and a list of merchants. A
 * missing required key makes the constructor throw PostAdviceException with INVALID_PARAMETERS, so
 * a freshly constructed instance has a header and a non-null merchant list. The logger,
 * transaction id, secret key, manual-run flag, transaction count and tenant are not touched by the
 * constructor and keep their defaults until their setters are called.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.entity;

import com.obnotec.stripe.dpa.adapter.postAdvice.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.PostAdviceErrorCode;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.PostAdviceException;
import com.obnotec.stripe.dpa.adapter.postAdvice.repository.Tenant;
import com.common.logging.ILogger;

import java.text.ParseException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AdviceRequest {
	private AdviceRequestHeader adviceRequestHeader;
	private List<Merchant> merchants;
    private ILogger iLogger;
    private String trxId;
    private String secretKey;
    private boolean isManualRun;
    private int transactionCount;
    private Tenant tenant;

	public int getTransactionCount() {
		return transactionCount;
	}

	public void setTransactionCount(int transactionCount) {
		this.transactionCount = transactionCount;
	}

	public boolean isManualRun() {
		return isManualRun;
	}

	public void setManualRun(boolean isManualRun) {
		this.isManualRun = isManualRun;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getTrxId() {
		return trxId;
	}

	public void setTrxId(String trxId) {
		this.trxId = trxId;
	}

	public ILogger getiLogger() {
		return iLogger;
	}

	public void setiLogger(ILogger iLogger) {
		this.iLogger = iLogger;
	}

	public AdviceRequest(LinkedHashMap<String, Object> adviceRequestHeaderMap,
			List<LinkedHashMap<String, Object>> merchantsMapList) throws ParseException {
		List<String> paymentMethodList = new ArrayList<>();
		// without an explicit payment method both EP and CC are requested
		if(!adviceRequestHeaderMap.containsKey("PaymentMethod")){
			paymentMethodList.add("EP");
			paymentMethodList.add("CC");
		}else {
			// When PaymentMethod is present, its value replaces the EP and CC default and is cast
			// to a list of strings unchecked.
			paymentMethodList = (List<String>) adviceRequestHeaderMap.get("PaymentMethod");
		}
			adviceRequestHeader = new AdviceRequestHeader();
			// FromDate, ToDate and TenantSubdomain must all be present. Both dates go through
			// Instant.parse, so they must be ISO-8601 instant strings, and malformed text throws
			// DateTimeParseException rather than a PostAdviceException.
			if(adviceRequestHeaderMap.containsKey("FromDate") && adviceRequestHeaderMap.containsKey("ToDate") &&
					adviceRequestHeaderMap.containsKey("TenantSubdomain")) {
				Instant frmDate = Instant.parse((String) adviceRequestHeaderMap.get("FromDate"));
				adviceRequestHeader.setFromDate(frmDate);
				Instant toDt = Instant.parse((String) adviceRequestHeaderMap.get("ToDate"));
				adviceRequestHeader.setToDate(toDt);
				adviceRequestHeader.setPaymentMethod(paymentMethodList);
				adviceRequestHeader.setTenantSubdomain((String) adviceRequestHeaderMap.get("TenantSubdomain"));
			}else{
				throw new PostAdviceException(PostAdviceErrorCode.INVALID_PARAMETERS,ErrorMessage.ERROR_MISSING_PARAMETER.format());
			}

		merchants = new ArrayList<>();
		// A null or empty merchant list is allowed and leaves merchants empty. Otherwise every
		// entry needs Account and PaymentServiceProvider, and the first entry lacking either
		// aborts the whole request.
		if (null != merchantsMapList && merchantsMapList.size() > 0) {
			for (int i = 0; i < merchantsMapList.size(); i++) {
				HashMap<String, Object> merchantMap = merchantsMapList.get(i);
				Merchant merchant = new Merchant();
				if(merchantMap.containsKey("Account") && merchantMap.containsKey("PaymentServiceProvider")) {
					merchant.setAccount((String) merchantMap.get("Account"));
					merchant.setPspCode((String) merchantMap.get("PaymentServiceProvider"));
					merchants.add(merchant);
				}else{
					throw new PostAdviceException(PostAdviceErrorCode.INVALID_PARAMETERS, ErrorMessage.ERROR_MISSING_PARAMETER.format());
				}
			}
		}

	}

	public AdviceRequestHeader getAdviceRequestHeader() {
		return adviceRequestHeader;
	}

	public void setAdviceRequestHeader(AdviceRequestHeader adviceRequestHeader) {
		this.adviceRequestHeader = adviceRequestHeader;
	}

	public List<Merchant> getMerchants() {
		return merchants;
	}

	public void setMerchants(List<Merchant> merchants) {
		this.merchants = merchants;
	}

	public Tenant getTenant() {
		return tenant;
	}

	public void setTenant(Tenant tenant) {
		this.tenant = tenant;
	}
}
