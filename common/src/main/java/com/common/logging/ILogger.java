/*
 * Declares the logging calls a microservice makes: initialize sets per-transaction context once,
 * then messages, errors, debug details and method entry or exit are recorded.
 */
package com.common.logging;

import org.json.JSONObject;

public interface ILogger {
	void initialize(String transactionId , String microserviceName , String contractName);
	void info(String messageDetails, String methodName);
	void error(String messageDetails , String methodName , Exception exception);
	void debug(String messageDetails ,String methodName , JSONObject additionalDetails);
	void traceEntry(String methodName);
	void traceExit(String methodName);
}
