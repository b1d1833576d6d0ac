/*
 * Handles POST authorization requests under /card/v2. For each call it wraps the optional
 * transactionId header and the JSON body map into a CardServiceRequest that carries a freshly
 * initialized logger. It then hands that request to CardServiceV2.authorize and returns the
 * resulting map with status 200. Any exception from that call becomes a 500 whose body holds a
 * single "Exception" entry with the exception message.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.controller.v2;

import com.obnotec.stripe.dpa.adapter.cardservice.controller.SupportedEndPoints;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceException;
import com.obnotec.stripe.dpa.adapter.cardservice.exception.CardServiceMessage;
import com.obnotec.stripe.dpa.adapter.cardservice.pojo.CardServiceRequest;
import com.obnotec.stripe.dpa.adapter.cardservice.service.v2.CardServiceV2;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(SupportedEndPoints.CS_V2)
@CrossOrigin(origins = "*", methods = RequestMethod.POST, allowedHeaders = "*")
public class CardServiceControllerV2 {
	
	private static final String METHOD_DO_AUTHORIZATION = "doAuthorization";
	
	@Autowired
	private CardServiceV2 cardServiceV2;


	/**
	 * This method is used for authorizing a payment
	 * 
	 * @param transactionId
	 *            transactionId sent in the request header
	 * @param paymentRequest
	 *            authorization request payload
	 * @return the authorization response, or the exception message on failure
	 */
	@PostMapping(SupportedEndPoints.AUTHORIZE_PAYMENT)
	public ResponseEntity<Map<String, Object>> doAuthorization(
			@RequestHeader(required = false) String transactionId, @RequestBody Map<String, Object> paymentRequest) {
		// Built before the try so that both catch blocks can log through the request's own logger;
		// a failure while building it is not caught here.
		CardServiceRequest cardServiceRequest = initiateCardServiceRequest(transactionId, paymentRequest, SupportedEndPoints.AUTHORIZE_PAYMENT);	
		try {
			cardServiceRequest.getLogger().info(CardServiceMessage.INTIATING_AUTHORIZE_PAYMENT_REQUEST.format(),METHOD_DO_AUTHORIZATION);
			Map<String, Object> authorizeResponse = cardServiceV2.authorize(cardServiceRequest);
			return new ResponseEntity<>(authorizeResponse,HttpStatus.OK);
		} catch (CardServiceException cEx) {
			cardServiceRequest.getLogger().error("CardServiceException occurred while processing request.",METHOD_DO_AUTHORIZATION,cEx);
			Map<String, Object> responseObj = new HashMap<>();
			// The message can be null, for an exception created without one, and HashMap accepts a
			// null value, so the body becomes {"Exception": null}.
			responseObj.put("Exception", cEx.getMessage());
			return new ResponseEntity<>(responseObj,HttpStatus.INTERNAL_SERVER_ERROR);
		} catch (Exception ex) {
			cardServiceRequest.getLogger().error("Exception occurred while processing request.",METHOD_DO_AUTHORIZATION, ex);
			Map<String, Object> responseObj = new HashMap<>();
			responseObj.put("Exception", ex.getMessage());
			return new ResponseEntity<>(responseObj,HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * Bundles the per-request data. The transactionId may be null because the header is optional,
	 * and it is passed unchanged to both the logger and the request.
	 */
	private CardServiceRequest initiateCardServiceRequest(String transactionId, Map<String, Object> requestPayload, String endPoint) {
		
		CardServiceRequest cardServiceRequest = new CardServiceRequest();
		cardServiceRequest.setLogger(getLogger(transactionId, endPoint));
		cardServiceRequest.setTransactionId(transactionId);
		cardServiceRequest.setRequestPayload(requestPayload);
		
		return cardServiceRequest;
	}
	
	private ILogger getLogger(String transactionId, String contractName) {
		ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
		// Binds later log lines to this transaction and endpoint; the service name is passed as
		// the literal "microservice_name".
		logger.initialize(transactionId, "microservice_name", contractName);
		return logger;
	}
	

}
