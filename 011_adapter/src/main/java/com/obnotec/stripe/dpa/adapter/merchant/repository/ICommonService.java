package com.obnotec.stripe.dpa.adapter.merchant.repository;

import java.util.HashMap;

/**
 * One check method serves every operation, with the operation chosen by the methodName string.
 */
public interface ICommonService {

	/**
	 * Performs basic level checks on incoming parameters of the service.
	 *
	 * @param incomingDetails
	 * @param methodName
	 * @return
	 */
	public boolean checkIncomingParameters(HashMap<String, String> incomingDetails, String methodName);
}
