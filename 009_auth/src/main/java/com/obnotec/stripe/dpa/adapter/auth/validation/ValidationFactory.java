/*
 * Maps each validation rule to the class that implements it. For each kind of request, it builds
 * one new validation per rule, in the order the enum declares its rules: JWT rules give
 * validations of a decoded token, and request-header rules give validations of the servlet
 * request. The instances come from the injected bean factory rather than from new, so their
 * injected fields are filled. Each call creates new instances and reuses none.
 */
package com.obnotec.stripe.dpa.adapter.auth.validation;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.obnotec.stripe.dpa.adapter.auth.exception.ValidationImplementationException;
import com.obnotec.stripe.dpa.adapter.auth.validation.impl.AuthoritiesValidation;
import com.obnotec.stripe.dpa.adapter.auth.validation.impl.AuthorizationHeaderValidation;
import com.obnotec.stripe.dpa.adapter.auth.validation.impl.ExpiryValidation;
import com.obnotec.stripe.dpa.adapter.auth.validation.impl.PSPCodeValidation;
import com.obnotec.stripe.dpa.adapter.auth.validation.impl.SignatureValidation;
import com.obnotec.stripe.dpa.adapter.auth.validation.impl.TenantIDValidation;
import com.obnotec.stripe.dpa.adapter.auth.validation.impl.TokenHeaderValidation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;

/**
 * Creates the validations of each rule, in the order the rules are declared.
 * They are created through Spring so that their autowired fields are set.
 */
@Component
public class ValidationFactory {

	/**
	 * Map.of is immutable and rejects duplicate keys when the class loads, so each rule is bound
	 * to exactly one class. A rule added to either enum without an entry here makes
	 * createValidations throw at call time.
	 */
	private static final Map<Rule, Class<? extends Validation<?>>> IMPLEMENTATIONS = Map.of(
			RulesToValidateRequestHeader.AUTHORIZATION_HEADER, AuthorizationHeaderValidation.class,
			RulesToValidateJWT.TOKEN_HEADER, TokenHeaderValidation.class,
			RulesToValidateJWT.AUTHORITIES, AuthoritiesValidation.class,
			RulesToValidateJWT.SIGNATURE, SignatureValidation.class,
			RulesToValidateJWT.EXPIRY, ExpiryValidation.class,
			RulesToValidateJWT.PSP_CODE, PSPCodeValidation.class,
			RulesToValidateJWT.TENANT_ID, TenantIDValidation.class);

	@Autowired
	private AutowireCapableBeanFactory beanFactory;

	public List<Validation<DecodedJWT>> getListOfJWTValidationObjects() {
		return createValidations(RulesToValidateJWT.values());
	}

	public List<Validation<HttpServletRequest>> getListOfRequestHeaderValidationObjects() {
		return createValidations(RulesToValidateRequestHeader.values());
	}

	/**
	 * The cast to Validation<T> is unchecked. Callers get the right element type only because each
	 * enum's rules map to classes of the matching Validation type. A mis-typed entry would surface
	 * as a ClassCastException only where an element is used.
	 */
	@SuppressWarnings("unchecked")
	private <T> List<Validation<T>> createValidations(Rule[] rules) {
		List<Validation<T>> validations = new ArrayList<>();
		for (Rule rule : rules) {
			Class<? extends Validation<?>> implementation = IMPLEMENTATIONS.get(rule);
			if (implementation == null)
				throw new ValidationImplementationException(rule);
			validations.add((Validation<T>) beanFactory.createBean(implementation));
		}
		return validations;
	}
}
