/*
 * Lists the logger back ends that the factory can build.
 */
package com.common.logging;

public enum SupportedLoggerImplementations {
	LOG4J
}
