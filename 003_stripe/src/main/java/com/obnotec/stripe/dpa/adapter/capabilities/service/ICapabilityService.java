/*
 * Contract for returning the capabilities response map.
 */
package com.obnotec.stripe.dpa.adapter.capabilities.service;

import java.util.HashMap;

public interface ICapabilityService {
    HashMap<String, Object> getCapabilities();
}
