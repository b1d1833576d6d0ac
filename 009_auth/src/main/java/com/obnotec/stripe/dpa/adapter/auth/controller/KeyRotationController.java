/*
 * Handles three POST endpoints for signing-key rotation: planned rotation notification, emergency
 * lock of the current key and emergency unlock of the new key. Each one builds an
 * AuthServiceRequest holding a new logger, the transaction ID and the optional tenant_region
 * header. It then checks the JSON body for SigningKey (notify also needs
 * SigningKeyRotationEventType) and falls back to the configured default region when no region
 * header arrived. Finally it delegates to KeyRotationService and renders the ResultHolder through
 * KeyRotationResponseHandler. A missing field gives 400. An exception gives 403 for notify and 401
 * for lock and unlock.
 */
package com.obnotec.stripe.dpa.adapter.auth.controller;

import com.auth0.jwk.InvalidPublicKeyException;
import com.obnotec.stripe.dpa.adapter.auth.config.AuthorizationMasterConfig;
import com.obnotec.stripe.dpa.adapter.auth.config.bean.BeanConfiguration;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationErrorCode;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationException;
import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationMessages;
import com.obnotec.stripe.dpa.adapter.auth.pojo.AuthServiceRequest;
import com.obnotec.stripe.dpa.adapter.auth.pojo.ResultHolder;
import com.obnotec.stripe.dpa.adapter.auth.service.KeyRotationResponseHandler;
import com.obnotec.stripe.dpa.adapter.auth.service.KeyRotationService;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.common.logging.ILogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

/**
 * This class abstracts out the functionality for providing following:
 * 1. Planned rotation notification.
 * 2. Emergency rotation lock of the current signing key.
 * 3. Emergency rotation unlock of the new signing key.
 */
@RestController
public class KeyRotationController {

  /**
   * provides functionality for planned rotation notification, Key Activation and
   * Emergency Deactivation.
   */
  @Autowired
  private KeyRotationService keyRotationService;

  /**
   * Supplies the adapter's default region for requests that arrive without a tenant_region header.
   */
  @Autowired
  private AuthorizationMasterConfig authorizationMasterConfig;

  /**
   * provides functionality for managing response during planned rotation.
   * emergency activation/deactivation.
   */
  @Autowired
  private KeyRotationResponseHandler keyRotationResponseHandler;

  /**
   * Bean for application context .
   */
  @Autowired
  private BeanConfiguration beanConfiguration;

  /**
   * Mapping for planned rotation notification.
   */
  @PostMapping(value = "/core/v1/signingkey/plannedrotation/notify")
  public ResponseEntity<Map<String, Object>> plannedRotationNotify(
      @RequestHeader(required = false) String transactionId,
      @RequestHeader(required = false) String tenant_region,
      @RequestBody HashMap<String, Object> requestMap, HttpServletResponse response)
      throws InvalidPublicKeyException {

    // The contract string names the operation in log entries; the region may still be null here
    // because the header is optional.
    AuthServiceRequest authServiceRequest = createAuthServiceRequest(transactionId,
        tenant_region, "plannedKeyRotation");

    // Validation and the service call sit inside the try, so any exception they raise becomes a
    // 403 response instead of propagating.
    try {
      // A missing key, or one mapped to JSON null, returns 400 before the service is reached. The
      // handler then gets the literal "SigningKey" where the success path passes the transaction
      // ID.
      if (requestMap.get("SigningKey") == null) {
        return keyRotationResponseHandler.sendResponse(
            ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST).withException(
                new AuthorizationException(AuthorizationErrorCode.INVALID_SIGNIN_KEY,
                    AuthorizationMessages.MISSING_SIGNIN_KEY_MSG.format())).build(),
            "SigningKey", authServiceRequest.getLogger());
      }
      // Notify additionally requires the event type; without it the answer is 400 with the
      // MISSING_EVENT_TYPE message.
      if (requestMap.get("SigningKeyRotationEventType") == null) {
        return keyRotationResponseHandler.sendResponse(
            ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST).withException(
                new AuthorizationException(AuthorizationErrorCode.INVALID_SIGNIN_KEY, AuthorizationMessages.MISSING_EVENT_TYPE.format())).build(),
            "SigningKey", authServiceRequest.getLogger());
      }

      // Defaulting happens only after the body checks pass. For example, a valid request with no
      // tenant_region header is processed with getDefaultRegion() as its region.
      if (Objects.isNull(authServiceRequest.getRegion())) {
        authServiceRequest.setRegion(authorizationMasterConfig.getAdapterConfig().getDefaultRegion());
      }

      // Records the key being acted on before the service runs.
      authServiceRequest.getLogger().info(AuthorizationMessages.KEY_ACTIVATION.format(requestMap.get("SigningKey")),"plannedKeyRotation");
      // Receives the whole AuthServiceRequest, so the service sees the region resolved above as
      // well as the logger.
      ResultHolder validationResult = keyRotationService.notify(requestMap,
          authServiceRequest);
      authServiceRequest.getLogger().info(AuthorizationMessages.KEY_ACTIVATION.format(requestMap.get("SigningKey")),"plannedKeyRotation");
      // On the normal path, the transaction ID is the handler's second argument.
      return keyRotationResponseHandler.sendResponse(validationResult, transactionId,
          authServiceRequest.getLogger());
    } catch (Exception e) {
      // Any exception yields 403 with no exception attached, identified by the SigningKey value
      // from the map.
      return keyRotationResponseHandler.sendResponse(
          ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.FORBIDDEN).build(),
          requestMap.get("SigningKey").toString(),
          authServiceRequest.getLogger());
    }
  }

  /**
   * This method creates authorization request.
   *
   * @param transactionId serves as transactionId.
   * @param tenantRegion  tenant region.
   * @param contract      contract will be used for logging.
   * @return new AuthServiceRequest object.
   */
  private AuthServiceRequest createAuthServiceRequest(String transactionId,
      String tenantRegion, String contract) {
    AuthServiceRequest authServiceRequest = new AuthServiceRequest();
    // A new prototype logger per call keeps each request's transaction tagging separate.
    ILogger iLogger = beanConfiguration.getLogger();
    iLogger.initialize(transactionId, "AUTHORIZATION_SERVICE", contract);
    authServiceRequest.setLogger(iLogger);
    // May store null; each endpoint replaces a null region with the default after its body checks.
    authServiceRequest.setRegion(tenantRegion);
    authServiceRequest.setTransactionId(transactionId);
    return authServiceRequest;
  }

  //API for lock
  @PostMapping(value = "/core/v1/signingkey/immediaterotation/lock")
  public ResponseEntity<Map<String, Object>> lockCurrentKey(
      @RequestHeader(required = false) String transactionId,
      @RequestHeader(required = false) String tenant_region,
      @RequestBody HashMap<String, Object> requestMap, HttpServletResponse response)
      throws DataAccessLayerException {

    AuthServiceRequest authServiceRequest = createAuthServiceRequest(transactionId,
        tenant_region, "Lock-emergencyKeyRotation");

    // Exceptions on this path produce 401, not the 403 that notify uses.
    try {
      // Lock checks only for SigningKey; there is no event-type requirement.
      if (requestMap.get("SigningKey") == null) {
        return keyRotationResponseHandler.sendResponse(
            ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST).withException(
                new AuthorizationException(AuthorizationErrorCode.INVALID_SIGNIN_KEY,
                    AuthorizationMessages.MISSING_SIGNIN_KEY_MSG.format())).build(),
            "SigningKey", authServiceRequest.getLogger());
      }
      // Same default-region fallback as notify.
      if (Objects.isNull(authServiceRequest.getRegion())) {
        authServiceRequest.setRegion(authorizationMasterConfig.getAdapterConfig().getDefaultRegion());
      }
      authServiceRequest.getLogger().info(AuthorizationMessages.LOCK_EVENT.format(requestMap.get("SigningKey")),"Lock-emergencyKeyRotation");
      // Lock receives only the logger, not the AuthServiceRequest, so the region resolved above is
      // not passed to the service.
      ResultHolder validationResult = keyRotationService.lock(requestMap, authServiceRequest.getLogger());
      return keyRotationResponseHandler.sendResponse(validationResult, transactionId,
          authServiceRequest.getLogger());
    } catch (Exception e) {
      // Any exception yields 401, identified by the SigningKey value from the map.
      return keyRotationResponseHandler.sendResponse(
          ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.UNAUTHORIZED).build(),
          requestMap.get("SigningKey").toString(),
          authServiceRequest.getLogger());
    }
  }

  //API for UnLock
  @PostMapping(value = "/core/v1/signingkey/immediaterotation/unlock")
  public ResponseEntity<Map<String, Object>> unLockNewKey(
      @RequestHeader(required = false) String transactionId,
      @RequestHeader(required = false) String tenant_region,
      @RequestBody HashMap<String, Object> requestMap, HttpServletResponse response) {

    // The contract string tags this operation's log entries; the region header is optional as in
    // the other endpoints.
    AuthServiceRequest authServiceRequest = createAuthServiceRequest(transactionId,
        tenant_region, "UnLock-emergencyKeyRotation");
    try {
      // As with lock, only SigningKey is required.
      if (requestMap.get("SigningKey") == null) {
        return keyRotationResponseHandler.sendResponse(
            ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.BAD_REQUEST).withException(
                new AuthorizationException(AuthorizationErrorCode.INVALID_SIGNIN_KEY,
                    AuthorizationMessages.MISSING_SIGNIN_KEY_MSG.format())).build(),
            "SigningKey", authServiceRequest.getLogger());
      }
      // Same default-region fallback as notify.
      if (Objects.isNull(authServiceRequest.getRegion())) {
        authServiceRequest.setRegion(authorizationMasterConfig.getAdapterConfig().getDefaultRegion());
      }
      authServiceRequest.getLogger().info(AuthorizationMessages.UNLOCK_EVENT.format(requestMap.get("SigningKey")),"UnLock-emergencyKeyRotation");
      // Like notify, unlock receives the whole AuthServiceRequest, including the resolved region.
      ResultHolder validationResult = keyRotationService.unlock(requestMap,
          authServiceRequest);
      return keyRotationResponseHandler.sendResponse(validationResult, transactionId,
          authServiceRequest.getLogger());
    } catch (Exception e) {
      // Any exception yields 401, as in lock.
      return keyRotationResponseHandler.sendResponse(
          ResultHolder.builder().withResult(false).setHttpStatus(HttpStatus.UNAUTHORIZED).build(),
          requestMap.get("SigningKey").toString(),
          authServiceRequest.getLogger());
    }
  }

}
