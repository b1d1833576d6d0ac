/*
 * Field names used in each JSON log record, plus the message prefixes for method entry and exit.
 */
package com.common.logging.util;

public class Constants {
	public static final String MESSAGE = "message";
	public static final String METHOD_NAME = "method_name";
	public static final String TRANSACTION_ID = "transaction_id";
	public static final String MICROSERVICE_NAME = "microservice_name";
	public static final String CONTRACT_NAME = "contract_name";
	public static final String DATE_TIME = "date_time";
	public static final String ERROR = "error";
	public static final String ADDITIONAL_DEBUG_DETAILS = "additional_details";
	/**
	 * The trailing space separates the prefix from the method name appended directly after it.
	 */
	public static final String ENTRY_MSG = "Entering the method ";
	public static final String EXIT_MSG = "Exiting the method ";
	}
