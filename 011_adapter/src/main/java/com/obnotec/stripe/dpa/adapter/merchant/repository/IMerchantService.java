package com.obnotec.stripe.dpa.adapter.merchant.repository;

import com.common.logging.ILogger;

import java.util.HashMap;
import java.util.List;

/**
 * Requests arrive as string maps keyed by field name. Each call also gets a transactionId for the
 * downstream requests it makes and the logger to write to. Failures surface as unchecked
 * exceptions, not as false results.
 */
public interface IMerchantService {

	/**
	 * Method to check the connection of the merchant
	 * 
	 * @param connectionDetails
	 * @param transactionId
	 * @param logger
	 * @return
	 * @throws Exception
	 */
	HashMap<String, String> checkConnection(HashMap<String, String> connectionDetails, String transactionId,
			ILogger logger) throws Exception;

	/**
	 * Method to add merchant in the database
	 * 
	 * @param merchantDetails
	 * @param transactionId
	 * @param logger
	 * @return
	 */
	public boolean addMerchant(final HashMap<String, String> merchantDetails, String transactionId, ILogger logger);

	/**
	 * Method to delete/Inactivate the merchant in the database
	 * 
	 * @param publishableApiKey
	 * @param merchantDetails
	 * @param transactionId
	 * @param logger
	 * @return
	 */
	public boolean deleteMerchant(String publishableApiKey, HashMap<String, String> merchantDetails,
			String transactionId, ILogger logger);

	/**
	 * Method to update the merchant
	 * 
	 * @param merchantDetails
	 * @param transactionId
	 * @param logger
	 * @return
	 */
	public boolean updateMerchant(final HashMap<String, String> merchantDetails, String transactionId, ILogger logger);

	/**
	 * Method to get the list of merchants using tenantSubdomain
	 * 
	 * @param tenantSubdomain
	 * @param transactionId
	 * @param logger
	 * @return
	 */
	public List<Merchant> getMerchantList(String tenantSubdomain, String transactionId, ILogger logger);

}
