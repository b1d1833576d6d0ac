package com.obnotec.stripe.dpa.adapter.paymentpageservice.util;

import java.util.Map;
import java.util.Objects;

/**
 * Helpers shared by the payment page handlers.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Tells whether a response map of this service or of a service it calls is an error: the
	 * error maps carry an {@code error_code}, the answers never do.
	 *
	 * @param response the response map
	 * @return true when the map is missing or carries an error code
	 */
	public static boolean hasError(Map<String, String> response) {
		return Objects.isNull(response) || response.containsKey(Constants.ERROR_CODE);
	}
}
