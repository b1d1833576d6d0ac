/*
 * Reads, inserts and deletes card-registration DPA session records by DPA id through
 * MYSQLDBService, mostly by stored procedure. Lookup and delete wrap every exception in a
 * CardServiceException with DB_ERROR. Insert and the generic procedure call let data-layer
 * exceptions pass through. Lookup, save and delete each run in a Spring transaction.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.repository;

import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceErrorCode;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceException;
import com.obnotec.stripe.dpa.cardservice.entity.CardRegistrationDPASessionId;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.obnotec.stripe.dpa.infrastructure.datalayer.MYSQLDBService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Repository class to perform all the db operations
 */
@Repository
public class ConfigRepository {

	@Autowired
	private MYSQLDBService commonDataAccessLayer;

	@Transactional
	public Optional<CardRegistrationDPASessionId> retrieveCardRegistrationDPASessionId(String dpaId)
			throws DataAccessLayerException {
		try {
			Map<String, Object> tempMap = new HashMap<>();
			tempMap.put("dpa_id", dpaId);
			// The DPA id is the only parameter, passed under the key "dpa_id"; only the first
			// returned row is used, and any further rows are ignored.
			List<CardRegistrationDPASessionId> listOfSelectedElements = this.commonDataAccessLayer
					.callStoredProcedure("find_card_registration_dpa_session_id", tempMap);
			// A null or empty result becomes Optional.empty(), so callers never receive null from
			// this method.
			if (listOfSelectedElements == null || listOfSelectedElements.isEmpty()) {
				return Optional.empty();
			}
			return Optional.of(listOfSelectedElements.get(0));
		} catch (Exception e) {
			// Any failure, including one from the data layer, is rethrown as DB_ERROR carrying
			// only the original message.
			throw new CardServiceException(CardServiceErrorCode.DB_ERROR, e.getMessage());
		}
	}

	@Transactional
	public boolean saveCardRegistrationDPASessionId(CardRegistrationDPASessionId cardRegistrationDPASessionId)
			throws DataAccessLayerException {
		return commonDataAccessLayer.insertRow(cardRegistrationDPASessionId);
	}

	@Transactional
	public boolean deleteCardRegistrationDPASessionId(String dpaId) throws DataAccessLayerException {
		try {
			Map<String, Object> tempMap = new HashMap<>();
			tempMap.put("dpa_id", dpaId);
			List<Object> listOfSelectedElements = this.commonDataAccessLayer
					.callStoredProcedure("delete_card_registration_dpa_session_id", tempMap, false);
			if (listOfSelectedElements == null || listOfSelectedElements.isEmpty()) {
				return false;
			}
			// The first element must be a Boolean; any other type, or null, throws on the cast or
			// unboxing, and the catch below turns that into DB_ERROR.
			return (Boolean) listOfSelectedElements.get(0);
		} catch (Exception e) {
			throw new CardServiceException(CardServiceErrorCode.DB_ERROR, e.getMessage());
		}
	}

	/**
	 * Runs the named procedure with an empty parameter map, outside any transaction annotation,
	 * and returns the data layer's boolean unchanged.
	 */
	public boolean callStoredProcedure(String userSpDeleteOldCacheKey) throws DataAccessLayerException {
		return commonDataAccessLayer.executeStoredProcedure(userSpDeleteOldCacheKey,
				new HashMap<String, Object>());
	}

}
