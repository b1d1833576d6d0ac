/*
 * Wraps KeyRotationMasterConfig's key cache operations (create, activate, delete, lock and unlock)
 * and converts their data-access or key failures into AuthorizationDatabaseException with
 * DATABASE_ERROR. Return values are passed through from the config unchanged. Two of the methods
 * also log through the supplied ILogger before rethrowing.
 */
package com.obnotec.stripe.dpa.adapter.auth.validation.impl;

import com.auth0.jwk.InvalidPublicKeyException;
import com.obnotec.stripe.dpa.adapter.auth.config.KeyRotationMasterConfig;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationDatabaseException;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;
import com.obnotec.stripe.dpa.adapter.auth.validation.KeyRotation;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.common.logging.ILogger;

import org.springframework.beans.factory.annotation.Autowired;

public class KeyRotationImpl implements KeyRotation {
	
	@Autowired
	private KeyRotationMasterConfig keyRotationMasterConfig;
	
	@Override
	public boolean createNewKey(String key, AuthServiceRequest authServiceRequest) throws InvalidPublicKeyException {
		try {
			// InvalidPublicKeyException is caught and wrapped here, so despite the throws clause
			// it leaves this method as AuthorizationDatabaseException.
			return keyRotationMasterConfig.createNewKey(key, authServiceRequest);
		} catch (DataAccessLayerException | InvalidPublicKeyException e) {
			throw new AuthorizationDatabaseException(AuthorizationErrorCode.DATABASE_ERROR,
					ErrorMessage.ERROR_INSERTING_PUBLIC_KEY_CACHE.format(key, e.getMessage()),e);	
		}
	}
	
	@Override
	public boolean updateNewKey(String key, AuthServiceRequest authServiceRequest) {
		try {
			return keyRotationMasterConfig.activateNewKey(key,authServiceRequest);
		} catch (DataAccessLayerException e) {
			throw new AuthorizationDatabaseException(AuthorizationErrorCode.DATABASE_ERROR,
					ErrorMessage.ERROR_UPDATING_PUBLIC_KEY_CACHE.format(key, e.getMessage()),e);	
		}
	}
	
	@Override
	public boolean deleteOldKey(String key, ILogger iLogger) {	
		try {
			return keyRotationMasterConfig.deleteOldkey(key);	
		} catch (DataAccessLayerException e) {
			// The failure is logged under the "KEY_DELETED" label before being rethrown, so
			// callers still see it as an exception.
			iLogger.error(AuthorizationErrorCode.DATABASE_ERROR.toString(),
					"KEY_DELETED", e);
			throw new AuthorizationDatabaseException(AuthorizationErrorCode.DATABASE_ERROR,
					ErrorMessage.ERROR_INSERTING_PUBLIC_KEY_CACHE.format(key, e.getMessage()),e);	
		}
	}
	
	@Override
	public boolean lockingKey(String key, ILogger iLogger) {
		try {
			// Only an AuthorizationDatabaseException raised by lockKey is caught; it is logged and
			// re-wrapped with the ERROR_UPDATING_LOCK message, keeping the original as the cause.
			return keyRotationMasterConfig.lockKey(key);
		} catch (AuthorizationDatabaseException e) {
			iLogger.error(AuthorizationErrorCode.DATABASE_ERROR.toString(),
					"UnLock-emergencyKeyRotation", e);
			throw new AuthorizationDatabaseException(AuthorizationErrorCode.DATABASE_ERROR,
					ErrorMessage.ERROR_UPDATING_LOCK.format(key, e.getMessage()),e);	
			
		}
	
	}
	
	@Override
	public boolean unLockingKey(String key,AuthServiceRequest authServiceRequest) {
		try {
			// Order matters: the locked entry is removed, then the key is created again and
			// finally activated. The returned boolean is the activation result only, and the
			// outcomes of the first two calls are ignored. If a later step fails, earlier steps
			// are not undone.
			keyRotationMasterConfig.deleteLockedKey(key, authServiceRequest);	
			keyRotationMasterConfig.createNewKey(key, authServiceRequest);
			return keyRotationMasterConfig.activateNewKey(key, authServiceRequest);
		} catch (DataAccessLayerException | InvalidPublicKeyException e) {
			throw new AuthorizationDatabaseException(AuthorizationErrorCode.DATABASE_ERROR,
					ErrorMessage.ERROR_INSERTING_PUBLIC_KEY_CACHE.format(key, e.getMessage()),e);
		}	
		
		
	}
}
