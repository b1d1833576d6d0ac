package com.obnotec.stripe.dpa.adapter.auth.validation;

/**
 * A rule that a request has to pass before it is authorized; implemented by the
 * enums naming the rules.
 */
public interface Rule {
}
