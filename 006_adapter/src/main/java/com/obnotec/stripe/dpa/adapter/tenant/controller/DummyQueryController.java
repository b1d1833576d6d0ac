/*
 * Exposes a GET endpoint at the DB_CONNECTION path that checks whether the database can be reached
 * by running a probe through DummyQueryForDbConnection. A result of 1 gives 200 OK. Any other
 * value, or any exception, gives 400 Bad Request with an empty body, and each outcome is logged at
 * info level.
 */
package com.obnotec.stripe.dpa.adapter.tenant.controller;

import com.obnotec.stripe.dpa.adapter.tenant.constants.Constants;
import com.obnotec.stripe.dpa.util.DummyQueryForDbConnection;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * DummyQueryController class is responsible for testing the DB connection
 * using the dummy query.
 * 
 */
@RestController
public class DummyQueryController {

    @Autowired
    private DummyQueryForDbConnection dummyQueryForDbConnection;

    /**
     * <p>
     * Used to test the DB connection
     * 
     * @return ResponseEntity
     */
    @GetMapping(Constants.DB_CONNECTION)
    public ResponseEntity<String> getDBConnection() {
        // The logger is fetched on every request rather than held in a field, with LOG4J choosing
        // the implementation.
        ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
        try {
            Integer result = dummyQueryForDbConnection.getDBConnection();
            // The literal 1 is autoboxed, so an Integer of 1 compares true. A null result throws
            // NullPointerException here, which the catch below turns into a 400.
            if (result.equals(1)) {
                logger.info("Database is connected", Constants.DB_CONNECTION);
                return new ResponseEntity<>(HttpStatus.OK);
            } else {
                logger.info("Database is not connected", Constants.DB_CONNECTION);
                return new ResponseEntity<>(HttpStatus.BAD_REQUEST);

            }
        } catch (Exception e) {

            // The caught exception itself is not logged, so this line reads the same as the
            // not-equal case above.
            logger.info("Database is not connected", Constants.DB_CONNECTION);
            return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
        }

    }

}
