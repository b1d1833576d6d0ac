/*
 * Builds one JSON log record per call and writes it through a single Log4j logger at info, error,
 * debug or trace level. Each record carries the message, the method name, the three context values
 * stored by initialize and the current UTC time. initialize must run before the logging methods.
 * org.json drops a key whose value is null, so records written before that lack transaction_id,
 * microservice_name and contract_name.
 */
package com.common.logging.impl;

import com.common.logging.ILogger;
import com.common.logging.util.DateTime;

import lombok.SneakyThrows;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Each instance holds one set of context values, and a second initialize call replaces them for
 * all later records.
 */
class Log4jLoggerImpl implements ILogger {
    
    private String transactionId;
    private String microserviceName;
    private String contractName;
    /**
     * Shared by every instance, so Log4j level settings for this class name apply to all of them.
     */
    public static final Logger log = LogManager.getLogger(Log4jLoggerImpl.class);

    @Override
    public void initialize(String transactionId, String microserviceName, String contractName)
    {
        this.transactionId = transactionId;
        this.microserviceName=microserviceName;
        this.contractName = contractName;
    }

	@Override
	@SneakyThrows
	public void info(String messageDetails, String methodName) {
		JSONObject info = new JSONObject();
		info.put("message",messageDetails);
		info.put("method_name",methodName);
		info.put("transaction_id",this.transactionId);
		info.put("microservice_name",this.microserviceName);
		info.put("contract_name",this.contractName);
		// @SneakyThrows lets any checked exception raised while building the record escape without
		// a throws clause.
		info.put("date_time", DateTime.getCurrentUtcTime());

		log.info(info.toString());
	}

	@Override
	@SneakyThrows
	public void error(String messageDetails ,String methodName,Exception exception )
	{
		JSONObject error = new JSONObject();
		error.put("message",messageDetails);
		error.put("method_name",methodName);
		error.put("transaction_id",this.transactionId);
		error.put("microservice_name",this.microserviceName);
		error.put("contract_name",this.contractName);
		error.put("date_time", DateTime.getCurrentUtcTime());
		// A null exception leaves the error key out of the record.
		error.put("error",exception);
		
		log.error(error.toString());
	}

	@Override
	@SneakyThrows
	public void debug(String messageDetails, String methodName, JSONObject additionalDetails)

	{
		JSONObject debug = new JSONObject();
		debug.put("message",messageDetails);
		debug.put("method_name",methodName);
		debug.put("transaction_id",this.transactionId);
		debug.put("microservice_name",this.microserviceName);
		debug.put("contract_name",this.contractName);
		debug.put("date_time", DateTime.getCurrentUtcTime());
		// Nested as a JSON object rather than as escaped text, and omitted when null.
		debug.put("additional_details",additionalDetails);

		// The record is built even when debug is disabled, because the level check happens inside
		// log.debug.
		log.debug(debug.toString());
		
	}

	@Override
	@SneakyThrows
	public void traceEntry(String methodName)
	{
		JSONObject info = new JSONObject();
		// Concatenation turns a null method name into "Entering the method null", while
		// method_name itself is omitted.
		info.put("message","Entering the method "+methodName);
		info.put("method_name",methodName);
		info.put("transaction_id",this.transactionId);
		info.put("microservice_name",this.microserviceName);
		info.put("contract_name",this.contractName);
		info.put("date_time", DateTime.getCurrentUtcTime());

		// Entry and exit records share the trace level and differ only in the message text.
		log.trace(info.toString());
	}

	@Override
	@SneakyThrows
	public void traceExit(String methodName) {

		JSONObject info = new JSONObject();
		info.put("message","Exiting the method "+methodName);
		info.put("method_name",methodName);
		info.put("transaction_id",this.transactionId);
		info.put("microservice_name",this.microserviceName);
		info.put("contract_name",this.contractName);
		info.put("date_time", DateTime.getCurrentUtcTime());

		log.trace(info.toString());
	}

}
