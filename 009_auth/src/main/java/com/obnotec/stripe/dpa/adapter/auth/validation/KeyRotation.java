package com.obnotec.stripe.dpa.adapter.auth.validation;

import com.auth0.jwk.InvalidPublicKeyException;
import com.common.logging.ILogger;
import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;

/**
 * The steps of a rotation of the signing key of SAP Digital Payments on the
 * public key cache.
 */
public interface KeyRotation {

	/** Stores a newly announced key inactive. */
	boolean createNewKey(String key, AuthServiceRequest authServiceRequest) throws InvalidPublicKeyException;

	/** Activates a key. */
	boolean updateNewKey(String key, AuthServiceRequest authServiceRequest);

	/** Deletes a retired key. */
	boolean deleteOldKey(String key, ILogger iLogger);

	/** Locks a key: tokens signed with it are refused. */
	boolean lockingKey(String key, ILogger iLogger);

	/** Replaces the locked keys of the region by a new, active key. */
	boolean unLockingKey(String key, AuthServiceRequest authServiceRequest);
}
