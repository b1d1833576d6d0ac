/*
 * Maintains a per-region cache table of JWT signing public keys through their rotation lifecycle.
 * Keys are fetched from the region's token_keys JWKS endpoint, serialized to JSON with Gson, and
 * saved with an expiry, an active flag and a locked flag. A new key is first stored inactive, can
 * later be switched to active (fetching it if it was never stored), and old entries are removed
 * unless locked. Immediate rotation marks an entry inactive and locked, and removes locked keys
 * through a stored procedure for the region. Library and data-access failures are translated into
 * the module's own exceptions with error codes.
 */
package com.obnotec.stripe.dpa.adapter.auth.config;

import com.auth0.jwk.InvalidPublicKeyException;
import com.auth0.jwk.Jwk;
import com.auth0.jwk.JwkException;
import com.auth0.jwk.JwkProvider;
import com.auth0.jwk.SigningKeyNotFoundException;
import com.auth0.jwk.UrlJwkProvider;
import com.auth0.jwt.exceptions.SignatureVerificationException;
import com.obnotec.stripe.dpa.adapter.auth.entity.PublicKeyCache;
import com.obnotec.stripe.dpa.adapter.auth.entity.Region;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationDatabaseException;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationException;
import com.obnotec.stripe.dpa.adapter.auth.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.auth.exception.RuleValidationException;
import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;
import com.obnotec.stripe.dpa.adapter.auth.repository.ConfigRepository;
import com.obnotec.stripe.dpa.adapter.auth.util.Utilities;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

@Configuration
public class KeyRotationMasterConfig {

	/**
	 * Appended directly to the region's UAA base URL, so that base must end with a path separator
	 * to form a valid JWKS address.
	 */
	private static final String TOKEN_KEYS = "token_keys";
	/**
	 * Connect and read timeouts in milliseconds, passed to UrlJwkProvider.
	 */
	private static final int CONNECTION_TIMEOUT = 600;
	private static final int READ_TIMEOUT = 600;
	
	
	@Autowired
	private AuthorizationMasterConfig authorizationMasterConfig;

	@Autowired
	private ConfigRepository configRepository;
	
	@Autowired
	private Gson gson;

	/**
	 * Stores the fetched key as inactive. URL, JWK and signature errors become
	 * RuleValidationException with INVALID_SIGNATURE, and data errors become
	 * AuthorizationDatabaseException.
	 */
	public boolean createNewKey(String newKey, AuthServiceRequest authServiceRequest) throws DataAccessLayerException, InvalidPublicKeyException {
		try {
			return getJwk(newKey, authServiceRequest);
		} catch (MalformedURLException | JwkException | SignatureVerificationException e) {
			throw new RuleValidationException(AuthorizationErrorCode.INVALID_SIGNATURE,
					ErrorMessage.SIGNATURE_VALIDATION_ERROR.format(newKey, e.getMessage()));
		} catch (DataAccessLayerException e) {
			throw new AuthorizationDatabaseException(AuthorizationErrorCode.DATABASE_ERROR,
					ErrorMessage.ERROR_FETCHING_PUBLIC_KEY_CACHE.format(newKey, e.getMessage()), e);
		}
	}

	private boolean getJwk(String keyId, AuthServiceRequest authServiceRequest) throws DataAccessLayerException, MalformedURLException, JwkException {
		
		// Purging runs before the fetch, so the region's inactive keys are removed even when the
		// new key cannot be retrieved.
		configRepository.deleteInactiveKeys(authServiceRequest.getRegion());
	
		return retrieveAndSaveNewJWK(keyId, authServiceRequest, 0);
	}

	private boolean retrieveAndSaveNewJWK(String jwkId, AuthServiceRequest authServiceRequest, int active) throws DataAccessLayerException, MalformedURLException, JwkException {
		
		try {
		// The request's region selects the UAA base URL from the adapter configuration's region
		// map.
		URL url = new URL(authorizationMasterConfig.getAdapterConfig().getRegions().get(authServiceRequest.getRegion())
				.getDigitalPaymentsuaa().concat(TOKEN_KEYS));
		JwkProvider provider = new UrlJwkProvider(url, CONNECTION_TIMEOUT, READ_TIMEOUT);
		// UrlJwkProvider downloads the key set and returns the entry whose kid equals jwkId.
		Jwk jwk = provider.get(jwkId);
		return saveJwkInCache(jwk, jwkId, authServiceRequest, active);
		} catch (SigningKeyNotFoundException snfe) {
			throw new AuthorizationException(AuthorizationErrorCode.INVALID_SIGNIN_KEY, snfe.getMessage(), snfe);
		}
	}

	private boolean saveJwkInCache(Jwk jwk, String jwkId, AuthServiceRequest authServiceRequest, int active) throws DataAccessLayerException {
		
		PublicKeyCache publicKeyCache = new PublicKeyCache();
		publicKeyCache.setJwkJson(gson.toJson(jwk, Jwk.class));
		// Expiry is now plus the configured minutes; for example, 60 gives an entry that expires
		// an hour after it is saved.
		publicKeyCache.setKeyExpiryTime(new Date(Utilities
				.addTimeToCurrentDate(authorizationMasterConfig.getAuthorizationConfig().getCacheTimelimitForPublicKeysInMinutes(), ChronoUnit.MINUTES).getTime()));
		
		publicKeyCache.setActive(active);
		publicKeyCache.setKeyId(jwkId);
		// New entries always start unlocked, whatever the active flag.
		publicKeyCache.setLocked(false);
		publicKeyCache.setRegion(authServiceRequest.getRegion());
		
		return configRepository.savePublicKeyCache(publicKeyCache);
		
	}

	public boolean activateNewKey(String keyId, AuthServiceRequest authServiceRequest) throws DataAccessLayerException {
		boolean response = false;
		try {
			// Looked up by key id alone. A found entry only has its active flag set, keeping its
			// locked flag and expiry. A missing entry is fetched and stored already active.
			Optional<PublicKeyCache> optionalOfPublicKeyCache = configRepository.retrieveKeyInformation(keyId);
			if (optionalOfPublicKeyCache.isPresent()) {
				PublicKeyCache temp = optionalOfPublicKeyCache.get();
				temp.setActive(1);
				response = configRepository.updatePublicKeyCacheEntry(temp);
			} else {
				response = retrieveAndSaveNewJWK(keyId, authServiceRequest, 1);
			}
		} catch (MalformedURLException | JwkException | SignatureVerificationException e) {
			throw new RuleValidationException(AuthorizationErrorCode.INVALID_SIGNATURE,
					ErrorMessage.SIGNATURE_VALIDATION_ERROR.format(keyId, e.getMessage()));
		} catch (DataAccessLayerException e) {
			throw new AuthorizationDatabaseException(AuthorizationErrorCode.DATABASE_ERROR,
					ErrorMessage.ERROR_FETCHING_PUBLIC_KEY_CACHE.format(keyId, e.getMessage()), e);
		}
		return response;
	}

	public boolean deleteOldkey(String keyId) throws DataAccessLayerException {
		boolean response = false;
		try {
			Optional<PublicKeyCache> responseCache = configRepository.retrieveKeyInformation(keyId);
			// An unknown key id is not an error; the method then returns false.
			if (responseCache.isPresent()) {
				// Locked entries cannot be removed here. The KEY_LOCKED exception is not caught by
				// the handler below.
				if (responseCache.get().isLocked())
					throw new AuthorizationException(AuthorizationErrorCode.KEY_LOCKED,
							ErrorMessage.ERROR_DELETING_OLD_PUBLIC_KEY_CACHE.format(keyId));
				PublicKeyCache temp = responseCache.get();
				response = configRepository.deletePublicKeyCacheEntryByKeyId(temp);
			}
		} catch (DataAccessLayerException e) {
			throw new AuthorizationDatabaseException(AuthorizationErrorCode.DATABASE_ERROR,
					ErrorMessage.ERROR_FETCHING_PUBLIC_KEY_CACHE.format(keyId, e.getMessage()), e);
		}
		return response;
	}

	public boolean lockKey(String keyId) {
		boolean response = false;
		try {
			Optional<PublicKeyCache> responseCache = configRepository.retrieveKeyInformation(keyId);
			if (responseCache.isPresent()) {
				PublicKeyCache temp = responseCache.get();
				// Locking also deactivates the entry and leaves its expiry unchanged. An unknown
				// key id returns false without an exception.
				temp.setActive(0);
				temp.setLocked(true);
				response = configRepository.updatePublicKeyCacheEntry(temp);
			}
		} catch (DataAccessLayerException e) {
			throw new AuthorizationDatabaseException(AuthorizationErrorCode.DATABASE_ERROR,
					ErrorMessage.ERROR_FETCHING_PUBLIC_KEY_CACHE.format(keyId, e.getMessage()), e);
		}
		return response;
	}

	public Object deleteLockedKey(String key, AuthServiceRequest authServiceRequest) {
		try {
			// The key argument appears only in the error message. The stored procedure receives
			// just the region, and its result is returned unchanged.
			return configRepository.callStoredProcedure("delete_old_cache_key", authServiceRequest.getRegion());
		} catch (DataAccessLayerException e) {
			throw new AuthorizationDatabaseException(AuthorizationErrorCode.DATABASE_ERROR,
					ErrorMessage.ERROR_UPDATING_LOCK.format(key, e.getMessage()), e);
		}
	}
}
