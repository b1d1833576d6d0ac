/*
 * Builds one JSON object per log call and writes its text through a single shared Log4j logger.
 * initialize stores a transaction id, service name and contract name on the instance. Every later
 * info, error, debug or trace call copies those three values into its record, along with the
 * message, the method name and a UTC timestamp, so initialize should be called first.
 */
package com.common.logging.impl;

import com.common.logging.ILogger;
import com.common.logging.util.Constants;
import com.common.logging.util.DateTime;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

class Log4jLoggerImpl  implements ILogger{
	/**
	 * These hold per-instance context that is copied into every record. Until initialize sets them
	 * they are null, and org.json's put removes a key whose value is null, so records written
	 * before then lack these fields.
	 */
	private String transactionId;
	private String microserviceName;
	private String contractName;
	/**
	 * Static, so every instance writes through the same Log4j logger named after this class; only
	 * the context fields differ between instances.
	 */
	public static final  Logger log = LogManager.getLogger(Log4jLoggerImpl.class);
	@Override
	public void initialize(String transactionId, String microserviceName, String contractName) {
		this.transactionId = transactionId;
		this.microserviceName = microserviceName;
		this.contractName = contractName;
	}
	
	@Override
	public void info(String messageDetails, String methodName) {
		JSONObject info = new JSONObject();
		info.put(Constants.MESSAGE, messageDetails);
		info.put(Constants.METHOD_NAME, methodName);
		info.put(Constants.TRANSACTION_ID, transactionId);
		info.put(Constants.MICROSERVICE_NAME, microserviceName);
		info.put(Constants.CONTRACT_NAME, contractName);
		info.put(Constants.DATE_TIME, DateTime.getCurrentUtcTime());
		log.info(info.toString());
	}

	/**
	 * The exception is also passed to Log4j as the throwable argument, so the configured layout
	 * can render its stack trace alongside the JSON text.
	 */
	@Override
	public void error(String messageDetails, String methodName, Exception exception) {
		JSONObject error = new JSONObject();
		error.put(Constants.MESSAGE , messageDetails);
		error.put(Constants.METHOD_NAME, methodName);
		error.put(Constants.TRANSACTION_ID, transactionId);
		error.put(Constants.MICROSERVICE_NAME, microserviceName);
		error.put(Constants.CONTRACT_NAME, contractName);
		error.put(Constants.DATE_TIME , DateTime.getCurrentUtcTime());
		error.put(Constants.ERROR,exception);
		log.error(error.toString(), exception);
	}
	/**
	 * additionalDetails is nested as one JSON object under its own key rather than merged into the
	 * top-level fields.
	 */
	@Override
	public void debug(String messageDetails, String methodName, JSONObject additionalDetails) {
		JSONObject debug = new JSONObject();
		debug.put(Constants.MESSAGE, messageDetails);
		debug.put(Constants.METHOD_NAME, methodName);
		debug.put(Constants.TRANSACTION_ID, transactionId);
		debug.put(Constants.MICROSERVICE_NAME, microserviceName);
		debug.put(Constants.CONTRACT_NAME, contractName);
		debug.put(Constants.DATE_TIME, DateTime.getCurrentUtcTime());
		debug.put(Constants.ADDITIONAL_DEBUG_DETAILS, additionalDetails);
		log.debug(debug.toString());
		
	}
	/**
	 * Entry and exit records are sent at Log4j's trace level, so they appear only when trace
	 * output is enabled; the message is the fixed prefix plus the method name, e.g. "Entering the
	 * method save".
	 */
	@Override
	public void traceEntry(String methodName) {
		JSONObject info = new JSONObject();
		info.put(Constants.MESSAGE, Constants.ENTRY_MSG + methodName);
		info.put(Constants.METHOD_NAME, methodName);
		info.put(Constants.TRANSACTION_ID, transactionId);
		info.put(Constants.MICROSERVICE_NAME, microserviceName);
		info.put(Constants.CONTRACT_NAME, contractName);
		info.put(Constants.DATE_TIME, DateTime.getCurrentUtcTime());
		log.trace(info.toString());
		
	}
	@Override
	public void traceExit(String methodName) {
		JSONObject info = new JSONObject();
		info.put(Constants.MESSAGE, Constants.EXIT_MSG + methodName);
		info.put(Constants.METHOD_NAME, methodName);
		info.put(Constants.TRANSACTION_ID, transactionId);
		info.put(Constants.MICROSERVICE_NAME, microserviceName);
		info.put(Constants.CONTRACT_NAME, contractName);
		info.put(Constants.DATE_TIME, DateTime.getCurrentUtcTime());
		log.trace(info.toString());
		
	}

}
