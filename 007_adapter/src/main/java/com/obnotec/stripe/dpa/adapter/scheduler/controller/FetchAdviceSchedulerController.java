/*
 * Serves create, read, update and delete of fetch-advice scheduler records under /schedule, with
 * each handler building a per-request logger and passing it to FetchAdviceSchdulerService. The
 * write handlers wrap the service's boolean result as the string value of a single "Response" key.
 * On any exception they return 500 with the exception message under that same key. The read
 * handler returns the list as it comes and rethrows failures instead. Every handler takes an
 * optional transactionId header; getLogger fills in a random UUID when it is absent, so one
 * request's log lines share an id.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.controller;

import com.obnotec.stripe.dpa.adapter.eventbridge.entity.FetchAdviceScheduler;
import com.obnotec.stripe.dpa.adapter.scheduler.service.FetchAdviceSchdulerService;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.ws.rs.QueryParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/schedule")
@CrossOrigin(origins = "*", methods = {RequestMethod.GET, RequestMethod.PUT, RequestMethod.POST, RequestMethod.DELETE}, allowedHeaders = "*")
public class FetchAdviceSchedulerController {
    // Passed to logger.initialize as the second argument for every request handled here.
    private static final String SCHEDULER = "scheduler";
	// These four paths are only contract names handed to the logger; the real mappings come from
	// the class-level /schedule plus the bare verb annotations.
	private static final String GET_SCHEDULE = "/schedule/get";
	private static final String PUT_SCHEDULE = "/schedule/put";
	private static final String DELETE_SCHEDULE = "/schedule/delete";
    private static final String POST_SCHEDULE = "/schedule/post";
    // The single key of every write response map, holding either "true"/"false" or an exception
    // message.
    private static final String RESPONSE = "Response";
    private static final String METHOD_UPDATE_FETCH_ADVICE_SCHEDULER = "updateFetchAdviceScheduler";
    private static final String METHOD_GET_FETCH_ADVICE_SCHEDULER = "getFetchAdviceScheduler";
    private static final String METHOD_DELETE_FETCH_ADVICE_SCHEDULER = "deleteFetchadviceScheduler";

    @Autowired
    private FetchAdviceSchdulerService fetchAdviceSchdulerService;


    @GetMapping
    public ResponseEntity<List<FetchAdviceScheduler>> getFetchAdviceScheduler(@QueryParam("tenantSubdomain") String tenantSubdomain, @RequestHeader (required = false) String transactionId) throws DataAccessLayerException {
    	// The logger is created before the try, so a failure while building it is not caught here.
    	ILogger logger = getLogger(transactionId, GET_SCHEDULE);
        logger.info("into getfetchadvice : tenantSubdomain is "+tenantSubdomain,METHOD_GET_FETCH_ADVICE_SCHEDULER);
        try {
            List<FetchAdviceScheduler> responseList = fetchAdviceSchdulerService.getFetchAdviceSchdulerList(tenantSubdomain, logger);
            logger.info("reading from db values" +responseList,METHOD_GET_FETCH_ADVICE_SCHEDULER);
            return new ResponseEntity<>(responseList, HttpStatus.OK);
        } catch (Exception ex) {
            logger.error("exception in read method controller" ,METHOD_GET_FETCH_ADVICE_SCHEDULER, ex);
            ex.printStackTrace();
            // Unlike the write handlers, the exception propagates and Spring's own error handling
            // decides the response status and body.
            throw ex;
        }

    }

    @PostMapping
    public ResponseEntity<Map<String, String>> addFetchAdviceScheduler(@RequestBody @Validated FetchAdviceScheduler fetchadvicescheduler, @RequestHeader (required = false) String transactionId)throws Exception {
    	Map<String, String> responseMap;
		try {
			// Logger creation sits inside the try here, so even a logger failure ends in the 500
			// map response.
			ILogger logger = getLogger(transactionId, POST_SCHEDULE);
			logger.info("into addfetchadvice. Request : " + fetchadvicescheduler,
					"addFetchAdviceScheduler");
			responseMap = new HashMap<>();

			boolean response = fetchAdviceSchdulerService.addFetchAdviceSchduler(fetchadvicescheduler, logger);
			// Boolean.toString gives the literal "true" or "false", so clients get a string, not a
			// JSON boolean.
			responseMap.put(RESPONSE, Boolean.toString(response));

			return new ResponseEntity<>(responseMap, HttpStatus.OK);
		} catch (Exception ex) {
			ex.printStackTrace();
			responseMap = new HashMap<>();
			// getMessage may be null, in which case the map holds a null value for "Response".
			responseMap.put(RESPONSE, ex.getMessage());
			return ResponseEntity.internalServerError().body(responseMap);

		}

    }

    @PutMapping
    public ResponseEntity<Map<String, String>> updateFetchAdviceScheduler(@RequestBody @Validated FetchAdviceScheduler fetchadvicescheduler, @RequestHeader (required = false) String transactionId)throws Exception {
    	ILogger logger = getLogger(transactionId,PUT_SCHEDULE);
        logger.info("into update. Request : " + fetchadvicescheduler, METHOD_UPDATE_FETCH_ADVICE_SCHEDULER);
        Map<String, String> responseMap;
        try {

            // A false result still yields HTTP 200; only an exception produces 500.
            boolean fetchadvicedata = fetchAdviceSchdulerService.updateFetchAdviceSchduler(fetchadvicescheduler, logger);
            logger.info("Row updated " + fetchadvicedata, METHOD_UPDATE_FETCH_ADVICE_SCHEDULER);
            responseMap = new HashMap<>();
            responseMap.put(RESPONSE, Boolean.toString(fetchadvicedata));

			return new ResponseEntity<>(responseMap, HttpStatus.OK);
        } catch (Exception ex) {
            logger.error("exception in update", METHOD_UPDATE_FETCH_ADVICE_SCHEDULER, ex);
            ex.printStackTrace();
            responseMap = new HashMap<>();
			responseMap.put(RESPONSE, ex.getMessage());
			return ResponseEntity.internalServerError().body(responseMap);
        }

    }

    // DELETE reads the scheduler record from the request body, the same way as POST and PUT.
    @DeleteMapping
    public ResponseEntity<Map<String, String>> deleteFetchadviceScheduler(@RequestBody @Validated FetchAdviceScheduler fetchadvicescheduler, @RequestHeader (required = false) String transactionId) throws Exception {
    	ILogger logger = getLogger(transactionId,DELETE_SCHEDULE);
        // This logs the raw header value, which is null when the header was absent, not the UUID
        // generated in getLogger.
        logger.info(transactionId,METHOD_DELETE_FETCH_ADVICE_SCHEDULER);
        Map<String, String> responseMap;
        try  {
            boolean fetchadvicedata = fetchAdviceSchdulerService.deleteFetchAdviceScheduler(fetchadvicescheduler, logger);
            logger.info("Rows deleted ", METHOD_DELETE_FETCH_ADVICE_SCHEDULER);
            responseMap = new HashMap<>();
            responseMap.put(RESPONSE, Boolean.toString(fetchadvicedata));

			return new ResponseEntity<>(responseMap, HttpStatus.OK);
        } catch (Exception ex) {
            ex.printStackTrace();
            responseMap = new HashMap<>();
            responseMap.put(RESPONSE, ex.getMessage());
			return ResponseEntity.internalServerError().body(responseMap);
        }
    }
   
    private ILogger getLogger(String transactionId, String contractName) {
        // The UUID replaces only a missing header; an empty string is kept as given.
        if (Objects.isNull(transactionId)) {
            transactionId = UUID.randomUUID().toString();
        }
        ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
        logger.initialize(transactionId, SCHEDULER, contractName);
        return logger;
    }

}
