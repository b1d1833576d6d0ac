/*
 * Exposes a GET health probe that runs a query through the injected DummyQueryForDbConnection and
 * maps its result to a bare HTTP status: 200 when it returns 1, and 400 for any other value or any
 * exception.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.controller;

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
    @Autowired
    private DummyQueryForDbConnection dummyQueryForDbConnection;

    @GetMapping("/testDbConnection")
    public ResponseEntity<String> getDBConnection() {
        ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
        try {
            Integer result = dummyQueryForDbConnection.getDBConnection();
            // equals(1) on a null result throws a NullPointerException, which the catch below
            // turns into the same 400 response.
            if (result.equals(1)) {
                logger.info("Database is connected", "/testDbConnection");
                // No body is sent in either branch, so callers must read the status code.
                return new ResponseEntity<>(HttpStatus.OK);
            } else {
                logger.info("Database is not connected", "/testDbConnection");
                return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
            }
        } catch (Exception e) {
            logger.info("Database is not connected", "/testDbConnection");
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }
    }

}
