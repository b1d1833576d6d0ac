/*
 * Serves two REST endpoints for advices. POST /advice validates a JSON body into an AdviceRequest
 * and returns the service's advice array. GET /list/advices builds a ListAdviceRequest from query
 * parameters and returns the service's listing. Both create a fresh logger per request, tagged
 * with the optional transactionId header and the endpoint path, and pass it along with the
 * request. Every failure becomes a 500 response whose JSON body holds the exception message, plus
 * an Error_code when a PostAdviceException carries one.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice.controller;

import com.obnotec.stripe.dpa.adapter.postAdvice.entity.AdviceRequest;
import com.obnotec.stripe.dpa.adapter.postAdvice.entity.ListAdviceRequest;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.PostAdviceErrorCode;
import com.obnotec.stripe.dpa.adapter.postAdvice.exception.PostAdviceException;
import com.obnotec.stripe.dpa.adapter.postAdvice.service.PostAdviceService;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin(origins = "*", methods = {RequestMethod.GET, RequestMethod.PUT, RequestMethod.DELETE, RequestMethod.POST}, allowedHeaders = "*")
public class PostAdviceController {
    @Autowired
    PostAdviceService postAdviceService;

    /**
     * [POST]/advice
     *
     * @param adviceObject
     * @return JSONObject
     * @throws Throwable
     */
    @PostMapping("/advice")
    public ResponseEntity<JSONObject> advice(@RequestHeader(required = false) String transactionId, @RequestBody JSONObject adviceObject) throws Throwable {
        try {
            ILogger logger = getLogger(transactionId, "/advice");
            logger.info("Received request object for Advice", "advice()");
            // The logger and transaction id travel inside the body map, so validateParameters
            // receives them along with the client's fields; a client key named logger or
            // transactionId is overwritten here.
            adviceObject.put("logger", logger);
            adviceObject.put("transactionId", transactionId);
            AdviceRequest adviceRequest = postAdviceService.validateParameters(adviceObject);
            JSONArray postAdviceResponse = postAdviceService.getAdvice(adviceRequest);
            JSONObject finalResponse = new JSONObject();
            logger.info("Processed request successfully", "advice()");
            // The service's array is wrapped under the single key Response, so a success body has
            // the shape {"Response": [...]}.
            finalResponse.put("Response",postAdviceResponse);
            return new ResponseEntity<>(finalResponse, HttpStatus.OK);
        } catch (PostAdviceException pEx) {
            JSONObject exceptionObject = new JSONObject();
            // Error_code is added only when the exception has one, the message is added either
            // way, and the status is 500 even for parameter errors.
            if (pEx.getPostAdviceErrorCode() != null) {
                exceptionObject.put("Error_code", pEx.getPostAdviceErrorCode());
            }
            exceptionObject.put("Exception", pEx.getMessage());
            return new ResponseEntity<>(exceptionObject, HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (Exception e) {
            JSONObject exceptionObject = new JSONObject();
            exceptionObject.put("Exception", e.getMessage());
            return new ResponseEntity<>(exceptionObject, HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    @GetMapping(value = "/list/advices")
    public ResponseEntity<JSONObject> listAdvices(@RequestHeader(required = false) String transactionId, @RequestParam String status, @RequestParam String tenantSubdomain, @RequestParam int page, @RequestParam(required = false) Integer totalCount) throws Throwable {
        try {
            ILogger logger = getLogger(transactionId, "/list/advices");
            logger.info("Received request for listing " + status + " advices for page " + page + " tenantSubdomain " + tenantSubdomain, "listAdvices()");
            // totalCount is required from the second page on. For example, page=2 without it fails
            // with INVALID_PARAMETERS and a 500, while page=1 may omit it.
            if (page > 1 && totalCount == null) {
                throw new PostAdviceException(PostAdviceErrorCode.INVALID_PARAMETERS,
                        ErrorMessage.ERROR_MISSING_PARAMETER.format("totalCount"));
            }
            ListAdviceRequest listAdviceRequest = new ListAdviceRequest(status, page, logger, transactionId, tenantSubdomain);
            // When totalCount is absent, the request keeps its int default of 0.
            if(null != totalCount) {
                listAdviceRequest.setTotalCount(totalCount);
            }
            JSONObject postAdviceResponse = postAdviceService.listAdvices(listAdviceRequest);
            logger.info("Successfully completed the list advice request", "listAdvices()");
            return new ResponseEntity<>(postAdviceResponse, HttpStatus.OK);
        } catch (PostAdviceException pEx) {
            JSONObject exceptionObject = new JSONObject();
            if (pEx.getPostAdviceErrorCode() != null) {
                exceptionObject.put("Error_code", pEx.getPostAdviceErrorCode());
            }
            exceptionObject.put("Exception", pEx.getMessage());
            return new ResponseEntity<>(exceptionObject, HttpStatus.INTERNAL_SERVER_ERROR);
        } catch (Exception e) {
            JSONObject exceptionObject = new JSONObject();
            exceptionObject.put("Exception", e.getMessage());
            return new ResponseEntity<>(exceptionObject, HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }

    // Builds a new LOG4J logger on each call and initializes it with the transaction id, the fixed
    // name Advice and the endpoint path. The transaction id may be null, since the header is
    // optional.
    private ILogger getLogger(String transactionId, String contractName) {
        ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
        logger.initialize(transactionId, "Advice", contractName);
        return logger;
    }
}
