/*
 * Maps merchant and tenant rows between the database and Merchant or Tenant objects. Reads go
 * through MYSQLDBService stored procedures, and writes go through its entity-based insert, update
 * and delete calls. Reads turn positional Object[] columns into objects and decode the stored
 * secret through SKConverter. Writes encode the secret back into the same Merchant before saving,
 * so the caller's object holds the encoded value afterwards. Single-merchant lookups that find
 * nothing return an empty Merchant rather than null, and callers detect the miss by a null state.
 * Every failure is rethrown as MerchantDBException with a " : MerchantRepository: " prefix,
 * keeping only the cause's message.
 */
package com.obnotec.stripe.dpa.adapter.merchant.repository;

import com.obnotec.stripe.dpa.adapter.postAdvice.repository.Tenant;
import com.obnotec.stripe.dpa.adapter.merchant.exception.MerchantDBException;
import com.obnotec.stripe.dpa.util.SKConverter;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.obnotec.stripe.dpa.infrastructure.datalayer.MYSQLDBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level annotation puts every public method in a Spring transaction; the method-level
 * annotations repeat the same default.
 */
@Transactional
@Repository
public class MerchantRepository {

	@Autowired
	private MYSQLDBService mysqldbService;

	@Autowired
	private SKConverter skConverter;

	/**
	 * To read merchant records for tenantId
	 *
	 * @param tenantId
	 * @return
	 */
	@Transactional
	public List<Merchant> readMerchant(final String tenantId) {
		// Delegates with masking on, so each merchant in this list carries the placeholder instead
		// of its secret.
		return readMerchant(tenantId, true);
	}

	/**
	 * To read merchant records for tenantId, optionally mask Secret key for each
	 * merchant
	 *
	 * @param tenantId
	 * @param maskSK
	 * @return
	 */
	@Transactional
	public List<Merchant> readMerchant(final String tenantId, final boolean maskSK) {
		try {
			final Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("tenantId", tenantId);
			// Each row is a positional array: 0 id, 1 publishable key, 2 tenant id, 3 currency, 4
			// stored secret, 5 level data, 6 state, 7 last modified by, 8 created by. A column of
			// another type makes its cast throw, which surfaces as MerchantDBException.
			final List<Object[]> listOfMerchant = mysqldbService.callStoredProcedure("finding_merchant", paramsMap);
			final List<Merchant> listMerchants = new ArrayList<>();
			for (int i = 0; i < listOfMerchant.size(); i++) {
				final Object[] objects = listOfMerchant.get(i);
				final Merchant merchant = new Merchant();
				merchant.setMerchantId((Integer) objects[0]);
				merchant.setPublishableApiKey((String) objects[1]);
				merchant.setTenantId((String) objects[2]);
				merchant.setCurrency((String) objects[3]);
				merchant.setLastModifiedBy((String) objects[7]);
				merchant.setCreatedBy((String) objects[8]);
				// When masking, the stored secret is never decoded at all.
				if (maskSK) {
					merchant.setSecretApiKey("******");
				} else {
					merchant.setSecretApiKey(skConverter.convertToEntityAttribute((String) objects[4]));
				}
				merchant.setLevelData((Integer) objects[5]);
				// State only filters and is not copied onto the Merchant. Rows with a null state
				// or anything but ACTIVE, such as INACTIVE, are dropped, so a tenant with no
				// active merchants yields an empty list.
				final String state = (String) objects[6];
				if (null != state && state.equals("ACTIVE")) {
					listMerchants.add(merchant);
				}
			}
			return listMerchants;
		} catch (final DataAccessLayerException ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		} catch (final Exception ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		}
	}

	/**
	 * To add record
	 *
	 * @param merchant
	 * @return
	 */
	@Transactional
	public boolean addMerchant(final Merchant merchant) {
		try {
			// Encodes the secret in place on the passed merchant, so after the insert the caller's
			// object holds the database form.
			merchant.setSecretApiKey(skConverter.convertToDatabaseColumn(merchant.getSecretApiKey()));
			return mysqldbService.insertRow(merchant);
		} catch (final DataAccessLayerException ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		} catch (final Exception ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		}
	}

	/**
	 * Method to find the merchant from their public key
	 * 
	 * @param publishableApiKey
	 * @return
	 */
	@Transactional
	public Merchant findMerchantByPublishableKey(final String publishableApiKey) {

		try {
			final Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("publishableApiKey", publishableApiKey);
			final List<Object[]> merchantInfo = mysqldbService.callStoredProcedure("find_merchant_public_key",
					paramsMap);
			// Starts empty and is returned as is when no row matches, so the result is never null.
			// Only the first row is read if several match, and unlike readMerchant, state is
			// copied while columns 7 and 8 are not.
			final Merchant merchant = new Merchant();
			if (merchantInfo.size() > 0) {
				merchant.setMerchantId((Integer) merchantInfo.get(0)[0]);
				merchant.setPublishableApiKey((String) merchantInfo.get(0)[1]);
				merchant.setTenantId((String) merchantInfo.get(0)[2]);
				merchant.setCurrency((String) merchantInfo.get(0)[3]);
				// The secret is decoded here, so the returned merchant carries the usable key.
				merchant.setSecretApiKey(skConverter.convertToEntityAttribute((String) merchantInfo.get(0)[4]));
				merchant.setLevelData((Integer) merchantInfo.get(0)[5]);
				merchant.setState((String) merchantInfo.get(0)[6]);
			}
			return merchant;
		} catch (final DataAccessLayerException ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		} catch (final Exception ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		}
	}

	/**
	 * Method to find the merchant from their tenantId and public key
	 * 
	 * @param tenantId
	 * @param publishableApiKey
	 * @return
	 */
	@Transactional
	public Merchant findMerchant(final String tenantId, final String publishableApiKey) {
		try {
			final Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("tenantId", tenantId);
			paramsMap.put("publishableApiKey", publishableApiKey);
			final List<Object[]> merchantInfo = mysqldbService
					.callStoredProcedure("find_merchant_from_tenantid_and_pk", paramsMap);
			// Same empty-object-on-miss and first-row rules as findMerchantByPublishableKey, here
			// matched on both tenant id and publishable key.
			final Merchant merchant = new Merchant();
			if (merchantInfo.size() > 0) {
				merchant.setMerchantId((Integer) merchantInfo.get(0)[0]);
				merchant.setPublishableApiKey((String) merchantInfo.get(0)[1]);
				merchant.setTenantId((String) merchantInfo.get(0)[2]);
				merchant.setCurrency((String) merchantInfo.get(0)[3]);
				merchant.setSecretApiKey(skConverter.convertToEntityAttribute((String) merchantInfo.get(0)[4]));
				merchant.setLevelData((Integer) merchantInfo.get(0)[5]);
				merchant.setState((String) merchantInfo.get(0)[6]);
			}
			return merchant;
		} catch (final DataAccessLayerException ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		} catch (final Exception ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		}

	}

	/**
	 * To delete record
	 *
	 * @param merchant
	 * @return
	 */
	@Transactional
	public boolean deleteMerchant(final Merchant merchant) {
		try {
			// Soft delete: the row is updated, not removed, and the caller sets state INACTIVE
			// first. The secret is re-encoded because merchants loaded through findMerchant carry
			// the decoded value.
			merchant.setSecretApiKey(skConverter.convertToDatabaseColumn(merchant.getSecretApiKey()));
			return mysqldbService.updateRow(merchant);
		} catch (final DataAccessLayerException ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		} catch (final Exception ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		}
	}

	/**
	 * To delete record permanently
	 *
	 * @param merchant
	 * @return boolean
	 */
	@Transactional
	public boolean deleteMerchantRow(final Merchant merchant) {
		try {
			// Removes the row for good; no secret conversion is done since no column values are
			// written.
			return mysqldbService.deleteRows(merchant);
		} catch (final DataAccessLayerException ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		} catch (final Exception ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		}
	}

	/**
	 * Update merchant
	 *
	 * @param merchant
	 * @return boolean
	 */
	@Transactional
	public boolean updateMerchant(final Merchant merchant) {
		try {
			// Re-encodes the secret for the same reason as deleteMerchant, whether the caller set
			// a new key or kept the decoded one.
			merchant.setSecretApiKey(skConverter.convertToDatabaseColumn(merchant.getSecretApiKey()));
			return mysqldbService.updateRow(merchant);
		} catch (final DataAccessLayerException ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		} catch (final Exception ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		}
	}

	/**
	 * Method is to find the details of the Tenant of a particular tenantSubdomain
	 * 
	 * @param tenantSubdomain
	 * @return
	 */
	@Transactional
	public Tenant findTenantFromSubdomain(final String tenantSubdomain) {
		try {
			final Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("tenantSubdomain", tenantSubdomain);
			final List<Object[]> tenantObj = mysqldbService
					.callStoredProcedure("finding_tenant_from_subdomain", paramsMap);

			// Unlike the merchant lookups, a miss here returns null.
			if (Objects.isNull(tenantObj) || tenantObj.size() <= 0) {
				return null;
			}
			final Tenant tenant = new Tenant();
			// Column 0 is skipped; columns 1 to 4 give tenant id, plan, subdomain and onboarding
			// status.
			tenant.setTenantId((String) tenantObj.get(0)[1]);
			tenant.setTenantPlan((String) tenantObj.get(0)[2]);
			tenant.setTenantSubdomain((String) tenantObj.get(0)[3]);
			tenant.setOnBoardingStatus((String) tenantObj.get(0)[4]);
			return tenant;
		} catch (final DataAccessLayerException ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		} catch (final Exception ex) {
			throw new MerchantDBException(" : MerchantRepository: " + ex.getMessage());
		}
	}

}
