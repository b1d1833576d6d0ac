/*
 * Checks an authorization request in two stages, each driven by an injected ordered list of
 * validation rules: first the HTTP request headers, then the JWT that the header stage decoded.
 * Both stages share one loop that skips rules in the skip set and stops at the first failing rule,
 * returning that rule's own ResultHolder. When every rule passes, the loop returns the rule
 * outputs collected into a map keyed by rule. The decoded token passes from the first stage to the
 * second through the output of the AUTHORIZATION_HEADER rule. Any exception in either stage ends
 * as an invalid result with status 403 and VALIDATION_ERROR.
 */
package com.obnotec.stripe.dpa.adapter.auth.service;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationException;
import com.obnotec.stripe.dpa.adapter.auth.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.auth.exception.RuleValidationException;
import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;
import com.obnotec.stripe.dpa.adapter.auth.pojo.ResultHolder;
import com.obnotec.stripe.dpa.adapter.auth.validation.Rule;
import com.obnotec.stripe.dpa.adapter.auth.validation.RulesToValidateRequestHeader;
import com.obnotec.stripe.dpa.adapter.auth.validation.Validation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class JwtTokenValidator {

    /**
     * Placeholder rule name used in the error message when a failure happens before any rule has
     * started.
     */
    private static final String NONE = "NONE";

    @Autowired
    @Qualifier("listOfJWTvaldations")
    private List<Validation> listOfJWTvalidations;

    @Autowired
    @Qualifier("listOfRequestHeaderValdations")
    private List<Validation> listOfRequestHeaderValdations;

    /**
     * Default skip set, used whenever the caller supplies none.
     */
    @Autowired
    @Qualifier("setOfRulesToSkip")
    private Set<Rule> rulesToSkip;

    /**
     * Passing empty means the injected default skip set applies.
     */
    public ResultHolder validate(HttpServletRequest request,AuthServiceRequest authorizationRequest){
        return validate(request,authorizationRequest,Optional.empty());
    }

    /**
     * A supplied set replaces the default instead of adding to it, so passing an empty set runs
     * every rule in both lists.
     */
    public ResultHolder validate(HttpServletRequest request,AuthServiceRequest authorizationRequest, Optional<Set<Rule>> rulesToSkip){
        try {
        ResultHolder requestHeaderValidationResult =
            validateRequestHeaders(request,authorizationRequest,rulesToSkip.orElse(this.rulesToSkip));

        if (!requestHeaderValidationResult.isValid())
            return requestHeaderValidationResult;

        // Header-stage outputs keyed by rule; the JWT stage needs only the authorization-header
        // entry.
        Map<Rule,Optional<Object>> ruleValidationOutputMap =
            (Map<Rule,Optional<Object>>)Map.class.cast(
                requestHeaderValidationResult.getOutput()
                .orElse(new HashMap<Rule,Optional<Object>>()));


        // If the AUTHORIZATION_HEADER rule was skipped, get returns null and the resulting
        // NullPointerException reaches the catch below. An empty output raises INTERNAL_ERROR,
        // which that catch still reports as VALIDATION_ERROR with 403.
        DecodedJWT decodedJWT =
            (DecodedJWT)DecodedJWT.class.cast(
                ruleValidationOutputMap.get(RulesToValidateRequestHeader.AUTHORIZATION_HEADER)
                .orElseThrow(() ->
                    new RuleValidationException(AuthorizationErrorCode.INTERNAL_ERROR,
                    ErrorMessage.ERROR_FETCHING_JWT.format(authorizationRequest.getTransactionId()))));

        // Returned directly, so on success its output holds only the JWT-stage rule outputs.
        return validateJWT(decodedJWT,authorizationRequest,
            listOfJWTvalidations,rulesToSkip.orElse(this.rulesToSkip));
        }
        catch (Exception ex) {
			ex.printStackTrace();
            return ResultHolder.builder()
                .withResult(false)
                .setHttpStatus(HttpStatus.FORBIDDEN)
                .withException(new AuthorizationException(AuthorizationErrorCode.VALIDATION_ERROR,ex))
                .build();
        }
    }

    private ResultHolder validateRequestHeaders(HttpServletRequest httpServletRequest,
        AuthServiceRequest authorizationRequest,Set<Rule> setOfRulesToSkip) {
        // Header outputs are collected because the decoded token is read from them.
        return validate(
            httpServletRequest, authorizationRequest,
            listOfRequestHeaderValdations,
            setOfRulesToSkip,
            true);
        }

    private ResultHolder validateJWT(DecodedJWT decodedJWT,AuthServiceRequest authorizationRequest,
        List<Validation> listOfJWTvalidations,Set<Rule> rulesToSkip) {
        return validate(decodedJWT,authorizationRequest,listOfJWTvalidations,rulesToSkip);
    }

    private ResultHolder validate(Object objectToValidate,AuthServiceRequest authorizationRequest,
        List<Validation> listOfRulesToValidate,Set<Rule> listOfRulesToSkip) {
        return validate(objectToValidate,authorizationRequest,listOfRulesToValidate,listOfRulesToSkip,true);
    }

    /**
     * Runs rules in list order against one object. The first rule whose result is invalid ends the
     * loop, and its holder is returned unchanged.
     */
    private ResultHolder validate(Object objectToValidate,AuthServiceRequest authorizationRequest,
        List<Validation> listOfRulesToValidate,Set<Rule> listOfRulesToSkip, boolean isValidationOutputRequired)
        throws AuthorizationException {

        String ruleUnderValidation= NONE;
        Map<Rule, Optional<Object>> rulesOutputMap = new HashMap<>();
        try {
            for (Validation validaton : listOfRulesToValidate) {

                if (listOfRulesToSkip.contains(validaton.getValidationName()))
                    continue;

                // The name is recorded before the rule runs, so an exception message names the
                // rule that threw.
                ruleUnderValidation = validaton.getValidationName().toString();

                ResultHolder valdationResult =
                    validaton.doValidation(objectToValidate,authorizationRequest);
                if ( ! valdationResult.isValid()) {
                    return valdationResult;
                }
                // Each stored value is the rule's own Optional output, so a rule with no output
                // still gets an entry holding an empty Optional.
                if (isValidationOutputRequired) {
                    rulesOutputMap.put(validaton.getValidationName(), valdationResult.getOutput());
                }
            }

            return ResultHolder.builder()
                .withResult(true)
                .setOutput(rulesOutputMap)
                .build();
        } catch (Exception ex) {
            // Wraps any rule failure with the transaction id and the rule name; the public
            // validate turns it into a 403 result.
            throw new AuthorizationException(AuthorizationErrorCode.VALIDATION_ERROR,
                ErrorMessage.VALIDATION_ERROR_MSG.format(authorizationRequest.getTransactionId(),
                    ruleUnderValidation),ex);
        }
    }
}
