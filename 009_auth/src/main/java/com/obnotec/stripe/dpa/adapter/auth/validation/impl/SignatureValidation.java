/*
 * Verifies a decoded JWT's RS256 signature with the public key named by its kid header, checking a
 * database cache of keys before fetching from the region's key endpoint. A cached entry marked
 * locked fails the rule outright. A missing or inactive entry triggers a fetch, and the fetched
 * key is written back to the cache as active and unlocked. Verification and key-fetch failures
 * become a failed 403 ResultHolder, while database failures are thrown as
 * AuthorizationDatabaseException.
 */
package com.obnotec.stripe.dpa.adapter.auth.validation.impl;

import com.auth0.jwk.Jwk;
import com.auth0.jwk.JwkException;
import com.auth0.jwk.JwkProvider;
import com.auth0.jwk.UrlJwkProvider;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.SignatureVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.obnotec.stripe.dpa.adapter.auth.config.AuthorizationMasterConfig;
import com.obnotec.stripe.dpa.adapter.auth.entity.PublicKeyCache;
import com.obnotec.stripe.dpa.adapter.auth.entity.Region;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationDatabaseException;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.auth.exception.RuleValidationException;
import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;
import com.obnotec.stripe.dpa.adapter.auth.pojo.ResultHolder;
import com.obnotec.stripe.dpa.adapter.auth.repository.ConfigRepository;
import com.obnotec.stripe.dpa.adapter.auth.util.Utilities;
import com.obnotec.stripe.dpa.adapter.auth.validation.RulesToValidateJWT;
import com.obnotec.stripe.dpa.adapter.auth.validation.Validation;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.interfaces.RSAPublicKey;
import java.sql.Date;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/**
 * This class is to verify JWT signature
 * 
 */

public class SignatureValidation implements Validation<DecodedJWT> {
	
	private static final String TOKEN_KEYS = "token_keys";
	/**
	 * Passed to UrlJwkProvider as the connect and read timeouts in milliseconds, so each is 600
	 * ms.
	 */
	private static final int CONNECTION_TIMEOUT = 600;
	private static final int READ_TIMEOUT = 600;
	
	@Autowired
	private AuthorizationMasterConfig authorizationMasterConfig;
	
	@Autowired
	private ConfigRepository configRepository;
	
	@Autowired
	private Gson gson;

	@Override
	public ResultHolder doValidation(DecodedJWT decodedJWT,
			AuthServiceRequest authorizationRequest) {
		
		try {
			Optional<PublicKeyCache> cacheObject = getPublicKeyCache(decodedJWT.getKeyId());
			// The same cache lookup result feeds both the lock check and getJwk, so the cache is
			// read once here per validation.
			Boolean isLocked = isLocked(cacheObject);
			if(isLocked) { 
				// This message carries the key id rather than the transaction id.
				return ResultHolder.builder().withResult(false)
						.withException(new RuleValidationException(AuthorizationErrorCode.KEY_LOCK_FAILED,
								ErrorMessage.KEY_LOCK_FAILED_MSG.format(decodedJWT.getKeyId())))
						.setHttpStatus(HttpStatus.FORBIDDEN).build();
			}else { 
				Jwk jwk = getJwk(decodedJWT.getKeyId(),cacheObject,authorizationRequest);
				// A null private key is enough because this Algorithm is used only to verify.
				Algorithm algorithm = Algorithm.RSA256((RSAPublicKey) jwk.getPublicKey(), null);
				// verify throws SignatureVerificationException on a mismatch, which is caught
				// below; returning normally means the signature holds.
				algorithm.verify(decodedJWT);
			}
		} catch (MalformedURLException | JwkException | SignatureVerificationException e) {
			return ResultHolder.builder().withResult(false)
					.withException(new RuleValidationException(AuthorizationErrorCode.INVALID_SIGNATURE,
							ErrorMessage.SIGNATURE_VALIDATION_ERROR.format(authorizationRequest.getTransactionId(), e.getMessage())))
					.setHttpStatus(HttpStatus.FORBIDDEN).build();
		} catch (DataAccessLayerException e) {
			// Database failures are not turned into a 403 result; they propagate to the caller as
			// an exception.
			throw new AuthorizationDatabaseException(AuthorizationErrorCode.DATABASE_ERROR,
					ErrorMessage.ERROR_FETCHING_PUBLIC_KEY_CACHE.format(authorizationRequest.getTransactionId(),e.getMessage()),e);	
		}
		return ResultHolder.builder().withResult(true).build();
	}
	
	private Optional<PublicKeyCache> getPublicKeyCache(String keyId) throws DataAccessLayerException {
		return  configRepository.getPublicKeyCacheForSignatureValidation(keyId);
	}
	
	private Boolean isLocked(Optional<PublicKeyCache> optionalOfPublicKeyCache) throws DataAccessLayerException {
		if(optionalOfPublicKeyCache.isPresent()) {
			PublicKeyCache publicKeyCache = optionalOfPublicKeyCache.get();
			 return publicKeyCache.isLocked();
		}
		return false;
	}

	/**
	 * Resolves the key in three cases. With no cache entry, it fetches the key. With an entry
	 * whose active flag is 0, it fetches and refreshes the entry. With any other active value, it
	 * uses the cached JSON deserialized by Gson.
	 */
	private Jwk getJwk(String keyId,Optional<PublicKeyCache> optionalOfPublicKeyCache,AuthServiceRequest authorizationRequest)
			throws DataAccessLayerException, MalformedURLException, JwkException {

		if (!optionalOfPublicKeyCache.isPresent()) {
			return getNewJwk(keyId,authorizationRequest);
		}

		PublicKeyCache publicKeyCache = optionalOfPublicKeyCache.get();
		Jwk jwk = gson.fromJson(publicKeyCache.getJwkJson(), Jwk.class);
		
		if (publicKeyCache.getActive() == 0) {
			return getNewJwk(keyId,authorizationRequest);
		} else {
			return jwk;
		}
	}

	private Jwk getNewJwk(String jwkId, AuthServiceRequest authorizationRequest) throws DataAccessLayerException, MalformedURLException,JwkException {
		
		// The region key must already be set on the request; AuthoritiesValidation stores it there
		// when it matches.
		String digitalPaymentUAAUrl = ((Region) authorizationMasterConfig.
				getAdapterConfig().getRegions().get(authorizationRequest.
						getRegion())).getDigitalPaymentsuaa();
		
		// The path is appended with no separator, so the configured base URL must end with a
		// slash.
		URL url = new URL(digitalPaymentUAAUrl.concat(TOKEN_KEYS));
		JwkProvider provider = new UrlJwkProvider(url, CONNECTION_TIMEOUT,READ_TIMEOUT);
		// A key id missing from the endpoint's key set surfaces as a JwkException subclass, which
		// doValidation reports as an invalid signature.
		Jwk jwk = provider.get(jwkId);
		saveJwkInCache(jwk,authorizationRequest);
		return jwk;
	}
	
	private void saveJwkInCache(Jwk jwk,AuthServiceRequest authorizationRequest) throws DataAccessLayerException {
		
		// An existing row for this key id is reused, so its other fields are kept and the entry is
		// overwritten rather than duplicated.
		Optional<PublicKeyCache> optionalOfPublicKeyCache = configRepository.retrieveKeyInformation(jwk.getId());
		PublicKeyCache publicKeyCache = optionalOfPublicKeyCache.orElse(new PublicKeyCache());
		publicKeyCache.setJwkJson(gson.toJson(jwk, Jwk.class));
		// Expiry is now plus the configured minutes; for example, 60 gives one hour from now,
		// converted to java.sql.Date.
		publicKeyCache.setKeyExpiryTime(new Date(Utilities.addTimeToCurrentDate(authorizationMasterConfig.
				getAuthorizationConfig().getCacheTimelimitForPublicKeysInMinutes(), ChronoUnit.MINUTES).getTime()));
		publicKeyCache.setActive(1);
		publicKeyCache.setLocked(false);
		publicKeyCache.setKeyId(jwk.getId());
		publicKeyCache.setRegion(authorizationRequest.getRegion());
		// merge: the key may be cached already (inactive, announced by a planned rotation)
		configRepository.updatePublicKeyCacheEntry(publicKeyCache);
	}
	
	@Override
	public RulesToValidateJWT getValidationName() {
		return RulesToValidateJWT.SIGNATURE;
	}

}
