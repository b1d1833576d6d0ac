/*
 * Returns a fresh ILogger for the requested implementation on every call; callers then set its
 * context through initialize.
 */
package com.common.logging.impl;

import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;

public class LoggerFactory {
	public static ILogger getLoggerInstance(SupportedLoggerImplementations supportedLoggerImplementations) {
		switch(supportedLoggerImplementations) {
		case LOG4J : return new Log4jLoggerImpl();
		
		default : return new Log4jLoggerImpl();
		
		}
	
	}
}
