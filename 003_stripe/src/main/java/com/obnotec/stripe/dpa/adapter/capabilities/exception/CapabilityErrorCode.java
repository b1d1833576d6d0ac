/*
 * Kinds of failure that a CapabilityException can carry.
 */
package com.obnotec.stripe.dpa.adapter.capabilities.exception;

/**
 * Capability error code
 */
public enum CapabilityErrorCode {
	
	CAPABILITY_ERROR,
	INTERNAL_ERROR,
	AWS_INSTANCE_ERROR
}
