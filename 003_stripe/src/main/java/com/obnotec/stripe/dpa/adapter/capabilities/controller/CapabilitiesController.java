/*
 * Serves two GET endpoints under /Capabilities. Each call makes its own logger tagged with the
 * optional transactionId header, logs the request, and fetches data. getCapabilities asks the
 * capability service for a map. getCSPs reads the bound cspResponse from CapabilitiesConfig and
 * turns it into JSON with Gson. A CapabilityException becomes a 500 response carrying the
 * exception message; any other exception is not caught here.
 */
package com.obnotec.stripe.dpa.adapter.capabilities.controller;

import com.obnotec.stripe.dpa.adapter.capabilities.config.CapabilitiesConfig;
import com.obnotec.stripe.dpa.adapter.capabilities.constants.Constants;
import com.obnotec.stripe.dpa.adapter.capabilities.exception.CapabilityException;
import com.obnotec.stripe.dpa.adapter.capabilities.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.capabilities.pojo.CSPResponse;
import com.obnotec.stripe.dpa.adapter.capabilities.service.ICapabilityService;
import com.obnotec.stripe.dpa.adapter.capabilities.util.CapabilitiesMessages;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;
import com.google.gson.Gson;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(Constants.BASE)
public class CapabilitiesController {

	private static final String MICROSERVICE_NAME = "capabilities-service";
	
	private static final String METHOD_GET_CAPABILITIES = "getCapabilities()";
	
	private static final String METHOD_GET_CSPS = "getCSPs()";
	
	@Autowired
	ICapabilityService capabilityService;
	
	@Autowired
	private CapabilitiesConfig capabilitiesConfig;
	
	@Autowired
	private Gson gson;
	
	/**
	 * An instance field rather than a local one, so every getCapabilities failure on this
	 * controller writes its "Error" entry into the same map, and a later failure overwrites the
	 * earlier message.
	 */
	HashMap<String, Object> errorResponse = new HashMap<String, Object>();

	/**
	 * This method provides the CAPABILITIES details that are supported by
	 * the service.
	 * @param transactionId optional transaction id header
	 * @return Response entity
	 */
	@GetMapping(value = Constants.CAPABILITIES_URL)
	public ResponseEntity<HashMap<String, Object>> getCapabilities(@RequestHeader(required = false) String transactionId) {
		
		HashMap<String, Object> capabilities;

		// transactionId is null when the header is absent, and it is passed to initialize as is.
		final ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
		logger.initialize(transactionId, MICROSERVICE_NAME, Constants.CAPABILITIES_URL);
		
		try {
			logger.info(CapabilitiesMessages.REQUEST_RECEIVED.format(), METHOD_GET_CAPABILITIES);

			// The service's map is returned unchanged as the 200 response body.
			capabilities = capabilityService.getCapabilities();

			logger.info(CapabilitiesMessages.SUCCESS_REQUEST_PROCESSED.format(capabilities), METHOD_GET_CAPABILITIES);
			return new ResponseEntity<HashMap<String, Object>>(capabilities, HttpStatus.OK);
		} catch (CapabilityException e) {
			logger.error(ErrorMessage.CAPABILITY_ERROR.format(), METHOD_GET_CAPABILITIES, e);
			// Only the exception message is sent to the client; the cause goes to the log on the
			// line before.
			errorResponse.put("Error", e.getMessage());
			return new ResponseEntity<HashMap<String, Object>>(errorResponse, HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * This method provides the CSPs information
	 * @param transactionId optional transaction id header
	 * @return Response entity with the CSPs as JSON
	 */
	@GetMapping(value = Constants.GET_CSPS)
	public ResponseEntity<String> getCSPs(@RequestHeader(required = false) String transactionId) {

		CSPResponse cspResponse;

		final ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
		logger.initialize(transactionId, MICROSERVICE_NAME, Constants.GET_CSPS);

		try {
			logger.info(CapabilitiesMessages.REQUEST_RECEIVED.format(), METHOD_GET_CSPS);

			
			// No service call here: the value comes straight from the properties bound at startup,
			// so every request gets the same object.
			cspResponse = capabilitiesConfig.getCspResponse();
			
			logger.info(CapabilitiesMessages.SUCCESS_REQUEST_PROCESSED.format(cspResponse), METHOD_GET_CSPS);

			// Serialised with Gson rather than Spring's converter, so the body is a String keyed
			// by the POJO field names, such as ContentSecurityPolicies; null fields are left out
			// by a default Gson.
			return new ResponseEntity<String>(gson.toJson(cspResponse), HttpStatus.OK);
		} catch (CapabilityException e) {
			logger.error(ErrorMessage.CAPABILITY_ERROR.format(), METHOD_GET_CSPS, e);

			return new ResponseEntity<String>(e.getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
		}

	}
}
