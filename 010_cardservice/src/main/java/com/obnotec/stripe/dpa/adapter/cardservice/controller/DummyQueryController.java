/*
 * Exposes a GET probe at /testDbConnection that runs a query through DummyQueryForDbConnection and
 * maps the outcome to an HTTP status with an empty body.
 */
package com.obnotec.stripe.dpa.adapter.cardservice.controller;

import com.obnotec.stripe.dpa.util.DummyQueryForDbConnection;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DummyQueryController {
	
	private static final String DB_CONNECTION = "/testDbConnection";
	
	@Autowired
	private DummyQueryForDbConnection dummyQueryForDbConnection;

	@GetMapping(DB_CONNECTION)
	public ResponseEntity<String> getDBConnection(){
		ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
		try {
			Integer result = dummyQueryForDbConnection.getDBConnection();
			// Only a result equal to 1 counts as connected; any other number gives 400. A null
			// result throws here, lands in the catch and also gives 400.
			if(result.equals(1)) {
				logger.info("Database is connected", DB_CONNECTION);
				return new ResponseEntity<>(HttpStatus.OK);
			}
			else {
				logger.info("Database is not connected", DB_CONNECTION);
				return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
			}
		} catch (Exception e) {
			logger.info("Database is not connected", DB_CONNECTION);
			return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
		}	
	}
}
