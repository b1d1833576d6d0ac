package com.obnotec.stripe.dpa.adapter.auth.service;

import com.auth0.jwk.InvalidPublicKeyException;
import com.common.logging.ILogger;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationException;
import com.obnotec.stripe.dpa.adapter.auth.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;
import com.obnotec.stripe.dpa.adapter.auth.pojo.ResultHolder;
import com.obnotec.stripe.dpa.adapter.auth.validation.KeyRotation;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

/**
 * Applies the signing key rotation events of SAP Digital Payments to the public
 * key cache.
 */
@Service
public class KeyRotationService {

	private static final String SIGNING_KEY = "SigningKey";
	private static final String EVENT_TYPE = "SigningKeyRotationEventType";

	/**
	 * The events of a planned rotation: a new key is announced, then activated,
	 * then the old key is retired.
	 */
	public enum SigningKeyRotationEventType {
		CREATE, ACTIVATE, DELETE
	}

	@Autowired
	private KeyRotation keyRotation;

	/**
	 * Planned rotation: the step of the event type for the signing key.
	 */
	public ResultHolder notify(HashMap<String, Object> requestMap, AuthServiceRequest authServiceRequest)
			throws InvalidPublicKeyException {
		String key = requestMap.get(SIGNING_KEY).toString();
		boolean done;
		switch (SigningKeyRotationEventType.valueOf(requestMap.get(EVENT_TYPE).toString())) {
		case CREATE:
			done = keyRotation.createNewKey(key, authServiceRequest);
			break;
		case ACTIVATE:
			done = keyRotation.updateNewKey(key, authServiceRequest);
			break;
		default:
			done = keyRotation.deleteOldKey(key, authServiceRequest.getLogger());
		}
		return result(done, key, AuthorizationErrorCode.KEY_ACTIVATION_FAILED);
	}

	/**
	 * Immediate rotation: locks the current signing key.
	 */
	public ResultHolder lock(HashMap<String, Object> requestMap, ILogger iLogger) {
		String key = requestMap.get(SIGNING_KEY).toString();
		return result(keyRotation.lockingKey(key, iLogger), key, AuthorizationErrorCode.KEY_LOCK_FAILED);
	}

	/**
	 * Immediate rotation: replaces the locked keys by the new signing key.
	 */
	public ResultHolder unlock(HashMap<String, Object> requestMap, AuthServiceRequest authServiceRequest) {
		String key = requestMap.get(SIGNING_KEY).toString();
		return result(keyRotation.unLockingKey(key, authServiceRequest), key, AuthorizationErrorCode.KEY_UNLOCK_FAILED);
	}

	private ResultHolder result(boolean done, String key, AuthorizationErrorCode errorCode) {
		if (done)
			return ResultHolder.builder().withResult(true).build();
		return ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST)
				.withException(new AuthorizationException(errorCode, ErrorMessage.ERROR_UPDATING_PUBLIC_KEY_CACHE.format(key)))
				.build();
	}
}
