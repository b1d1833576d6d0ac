/*
 * Serves two GET authorization endpoints. Each builds a per-request AuthServiceRequest that
 * carries a newly initialized logger and the transaction ID, hands the servlet request to
 * JwtTokenValidator, and turns the resulting ResultHolder into an HTTP response through
 * AuthorizationResponseHandler. The tenant-dependent endpoint calls the validator without a skip
 * set. The tenant-independent one passes a fixed skip set that holds only the TENANT_ID rule. Both
 * require a transactionId header, and Spring rejects a request without it before the method runs.
 */
package com.obnotec.stripe.dpa.adapter.auth.controller;

import com.obnotec.stripe.dpa.adapter.auth.config.bean.BeanConfiguration;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationMessages;
import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;
import com.obnotec.stripe.dpa.adapter.auth.pojo.ResultHolder;
import com.obnotec.stripe.dpa.adapter.auth.service.AuthorizationResponseHandler;
import com.obnotec.stripe.dpa.adapter.auth.service.JwtTokenValidator;
import com.obnotec.stripe.dpa.adapter.auth.validation.Rule;
import com.obnotec.stripe.dpa.adapter.auth.validation.RulesToValidateJWT;
import com.common.logging.ILogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

/**
 * This class provides Endpoints for Authorization Service.
 *
 */
@RestController
public class AuthorizationController {

  /**
   * Passed as the location tag on each log call from both endpoints.
   */
  private static final String METHOD_NAME = "handleAuthorizationRequest()";

  /**
   * Rules skipped for tenant independent request authorization.
   */
  private Optional<Set<Rule>> listOfRulesToSkip = Optional
      .of(new HashSet<Rule>(Arrays.asList(RulesToValidateJWT.TENANT_ID)));

  /**
   * Bean for application context .
   */
  @Autowired
  private BeanConfiguration beanConfiguration;

  /**
   *  provides jwt token validator.
   */
  @Autowired
  private JwtTokenValidator tokenValidator;

  /**
   * provides authorization response  handler.
   */
  @Autowired
  private AuthorizationResponseHandler authorizationResponseHandler;

  /**
   * Endpoint responsible for tenant dependent request authorization.
   */
  @GetMapping(value = "/authorize")
  public ResponseEntity<Map<String,Object>> authorizeRequest(
      HttpServletRequest httpServletRequest, HttpServletResponse response,
      @RequestHeader String transactionId) {

    // Built first so the logger is initialized with the transaction ID and request URI before
    // anything is logged.
    AuthServiceRequest authorizationRequest =
        createAuthorizationRequest(httpServletRequest.getRequestURI(),
            transactionId);
    authorizationRequest.getLogger().info(AuthorizationMessages.REQUEST_FOR_TENANT_DEPENDENT
        .format(httpServletRequest.getRequestURI()), METHOD_NAME);
    // Called without a skip set, so the TENANT_ID rule stays in force, unlike on the
    // tenant-independent endpoint.
    ResultHolder validationResult = tokenValidator
        .validate(httpServletRequest, authorizationRequest);
    // The handler derives the HTTP status and body from the ResultHolder and logs through the
    // request's logger.
    return authorizationResponseHandler.sendResponse(validationResult,
        authorizationRequest);
  }

  /**
   * Endpoint responsible for tenant independent request authorization.
   */
  @GetMapping(value = "/authorize/tenantindependent")
  public ResponseEntity<Map<String,Object>> authorizeRequestForOnboarding(
      HttpServletRequest httpServletRequest, HttpServletResponse response,
      @RequestHeader String transactionId) {

    AuthServiceRequest authorizationRequest =
        createAuthorizationRequest(httpServletRequest.getRequestURI(),
            transactionId);
    authorizationRequest.getLogger().info(AuthorizationMessages.REQUEST_FOR_TENANT_INDEPENDENT
        .format(httpServletRequest.getRequestURI()), METHOD_NAME);
    // The skip set removes the TENANT_ID rule, so a token is judged without the tenant ID check.
    ResultHolder validationResult = tokenValidator
        .validate(httpServletRequest, authorizationRequest, listOfRulesToSkip);
    return authorizationResponseHandler.sendResponse(validationResult,
        authorizationRequest);
  }

  /**
   * This method is responsible for creating an object of Authorization Request.
   * {@link AuthServiceRequest}.
   *
   * @param contract is Request URI.
   * @param transactionId is transaction id of request.
   * @return AuthorizationRequest{@link AuthServiceRequest}.
   */
  private AuthServiceRequest createAuthorizationRequest(String contract,
      String transactionId) {
    AuthServiceRequest authorizationRequest = new AuthServiceRequest();
    // Goes through the Spring proxy of the prototype bean, so concurrent requests never share one
    // logger instance.
    ILogger iLogger = beanConfiguration.getLogger();
    // Tags output with the transaction ID, the service name and the URI passed as contract; this
    // must happen before the logger is stored and used.
    iLogger.initialize(transactionId, "AUTHORIZATION_SERVICE", contract);
    authorizationRequest.setLogger(iLogger);
    authorizationRequest.setTransactionId(transactionId);
    return authorizationRequest;
  }
}
