/*
 * Country codes Sofort accepts, matched against request values by exact constant name.
 */
package com.obnotec.stripe.dpa.services;

public enum SofortCountryEnum {

	AT,BE,DE,ES,IT,NL
}
