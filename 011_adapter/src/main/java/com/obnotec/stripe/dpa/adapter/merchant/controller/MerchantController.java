/*
 * Exposes merchant lifecycle operations over HTTP under /merchant: listing merchants by tenant
 * subdomain or tenant id, fetching one by publishable key, adding, updating, deleting, and testing
 * a Stripe connection. Each handler first builds a per-request logger from the optional
 * transactionId header and the route template, logs the request, then hands the work to the
 * autowired MerchantService. Write handlers ask MerchantService.checkIncomingParameters to
 * validate the body under an operation name before any work is done. Database failures arrive as
 * MerchantDBException and are rethrown as MerchantException, which handleException turns into a
 * 500 response carrying the message and a type label.
 */
package com.obnotec.stripe.dpa.adapter.merchant.controller;

import com.obnotec.stripe.dpa.adapter.merchant.exception.MerchantDBException;
import com.obnotec.stripe.dpa.adapter.merchant.exception.MerchantException;
import com.obnotec.stripe.dpa.adapter.merchant.repository.Merchant;
import com.obnotec.stripe.dpa.adapter.merchant.repository.MerchantService;
import com.obnotec.stripe.dpa.adapter.merchant.utility.MerchantLifeCycleMessages;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.ws.rs.QueryParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/merchant")
@CrossOrigin(origins = "*", methods = { RequestMethod.GET, RequestMethod.PUT, RequestMethod.DELETE }, allowedHeaders = "*")
public class MerchantController {

	// Passed to every logger as the service name, so log lines from all endpoints share this tag.
	private static final String MICROSERVICE_NAME = "merchantlifecyclemanagement";
	
	// Method labels attached to each log call; they are plain strings, so renaming a handler
	// leaves these labels unchanged.
	private static final String METHOD_DELETE_MERCHANT = "deleteMerchant()";
	private static final String METHOD_GET_MERCHANT = "getMerchantDetails()";
	private static final String METHOF_GET_MERCHANT_FROM_TENANT = "getMerchantDetailsFromTenantId()";
	private static final String METHOD_GET_MERCHANT_FROM_PK = "getMerchantDetailsFromPK()";
	private static final String METHOD_ADD_MERCHANT = "addMerchant()";
	private static final String METHOD_UPDATE_MERCHANT = "updateMerchant()";
	private static final String METHOD_CHECK_CONNECTION = "checkConnection()";

	// Field-injected by Spring, and every handler calls into it, so all request handling depends
	// on this injection.
	@Autowired
	MerchantService merchantService;
	
	// Spring infers the handled type from the parameter, so this catches MerchantException (and
	// subclasses) thrown by any handler in this controller. Every such failure, including
	// missing-parameter rejections, becomes HTTP 500 with a body like {"errorMsg": ..., "type":
	// ...}. The type is the label the exception was built with, for example "MerchantDBException"
	// from the read endpoints and "TenantDBException" from the write endpoints.
	@ExceptionHandler
	ResponseEntity<HashMap<String, String>> handleException(MerchantException ex) {
		HashMap<String, String> errMap = new HashMap<>();
		errMap.put("errorMsg", ex.getErrorMsg());
		errMap.put("type", ex.getExceptionType());
		return new ResponseEntity<>(errMap, HttpStatus.INTERNAL_SERVER_ERROR);
	}

	// Lists merchants for a tenant subdomain and wraps the list under the key "Merchants". Unlike
	// the tenant-id variant, it passes transactionId and the logger down, so the service can log
	// under this request's context.
	@GetMapping("/list/{tenantSubdomain}")
	public ResponseEntity<HashMap<String, Object>> getMerchantDetails(@PathVariable String tenantSubdomain,
			@RequestHeader(required = false) String transactionId) {
		ILogger logger = getLogger(transactionId,"/list/{tenantSubdomain}");
		logger.info(MerchantLifeCycleMessages.REQUEST_RECEIVED.format(tenantSubdomain), METHOD_GET_MERCHANT);
		try {
			HashMap<String, Object> responseMap = new HashMap<>();
			List<Merchant> responseList = merchantService.getMerchantList(tenantSubdomain, transactionId,logger);
			responseMap.put("Merchants", responseList);
			logger.info(MerchantLifeCycleMessages.SUCCESS_RESPONSE.format(tenantSubdomain,responseMap), METHOD_GET_MERCHANT);
			return new ResponseEntity<>(responseMap, HttpStatus.OK);
		} catch (MerchantDBException dbEx) {
			// Writes the trace to standard error in addition to the structured logger entry below.
			dbEx.printStackTrace();
			logger.error(MerchantLifeCycleMessages.ERROR.format(dbEx.getMessage(),tenantSubdomain), METHOD_GET_MERCHANT,dbEx);
			// Wrapping keeps the database message but gives it the type that handleException can
			// handle, since that handler only accepts MerchantException.
			MerchantException tenEx = new MerchantException(dbEx.getMessage(),"MerchantDBException");
			throw tenEx;
		}

	}

	// Same response shape as the subdomain listing, but keyed by tenant id. The service call
	// receives neither transactionId nor the logger.
	@GetMapping("/list/merchantsfromtenant/{tenantId}")
	public ResponseEntity<HashMap<String, Object>> getMerchantDetailsFromTenantId(@PathVariable String tenantId,
			@RequestHeader(required = false) String transactionId) {
		ILogger logger = getLogger(transactionId, "/list/merchantsfromtenant/{tenantId}");
		logger.info(MerchantLifeCycleMessages.REQUEST_RECEIVED.format(tenantId), METHOF_GET_MERCHANT_FROM_TENANT);
		try {
			HashMap<String, Object> responseMap = new HashMap<>();
			List<Merchant> responseList = merchantService.getMerchantListFromTenantId(tenantId);
			responseMap.put("Merchants", responseList);
			logger.info(MerchantLifeCycleMessages.SUCCESS_RESPONSE.format(tenantId,responseMap), METHOF_GET_MERCHANT_FROM_TENANT);
			return new ResponseEntity<>(responseMap, HttpStatus.OK);
		} catch (MerchantDBException dbEx) {
			logger.error(MerchantLifeCycleMessages.ERROR.format(dbEx.getMessage(),tenantId),METHOF_GET_MERCHANT_FROM_TENANT, dbEx);
			MerchantException tenEx = new MerchantException(dbEx.getMessage(),"MerchantDBException");
			throw tenEx;
		}

	}
	
	// Looks up a single merchant by tenant id and publishable key and returns it under "Merchant".
	// Only the tenant id is logged, not the key.
	@GetMapping("/getmerchant")
	public ResponseEntity<HashMap<String, Object>> getMerchantDetailsFromPK(@QueryParam("publishableKey") String publishableKey,
			@QueryParam("tenantId") String tenantId,
			@RequestHeader(required = false) String transactionId) {
		ILogger logger = getLogger(transactionId, "/getmerchant");
		logger.info(MerchantLifeCycleMessages.REQUEST_RECEIVED.format(tenantId),METHOD_GET_MERCHANT_FROM_PK);
		try {
			HashMap<String,Object> responseMap = new HashMap<>();
			Merchant response = merchantService.getMerchant(tenantId, publishableKey);
			responseMap.put("Merchant", response);
			logger.info(MerchantLifeCycleMessages.SUCCESS_RESPONSE.format(tenantId,responseMap), METHOD_GET_MERCHANT_FROM_PK);
			return new ResponseEntity<>(responseMap, HttpStatus.OK);
		} catch (MerchantDBException dbEx) {
			logger.error(MerchantLifeCycleMessages.ERROR.format(dbEx.getMessage(),tenantId),METHOD_GET_MERCHANT_FROM_PK, dbEx);
			MerchantException tenEx = new MerchantException(dbEx.getMessage(),"MerchantDBException");
			throw tenEx;
		}

	}
	
	// Adds a merchant from a flat string map. Validation uses the operation name "addMerchant". An
	// invalid body throws MerchantException before the service's addMerchant is called, so nothing
	// is written.
	@PutMapping("/add")
	public ResponseEntity<HashMap<String, String>> addMerchant(@RequestBody HashMap<String, String> requestBody,
			@RequestHeader(required = false) String transactionId) {
		ILogger logger = getLogger(transactionId, "/add");
		// Only the key names are logged, so request values do not reach the log here.
		logger.info(MerchantLifeCycleMessages.REQUEST_RECEIVED.format(requestBody.keySet()),METHOD_ADD_MERCHANT);
		try {
			boolean areParametersValid = merchantService.checkIncomingParameters(requestBody,"addMerchant");
			if(!areParametersValid){
				logger.info(MerchantLifeCycleMessages.INVALID_REQUEST.format(requestBody.keySet()),METHOD_ADD_MERCHANT);
				throw new MerchantException("MISSING DESIRED PARAMETERS IN REQUEST");
			}else{
				boolean response = merchantService.addMerchant(requestBody, transactionId, logger);
				HashMap<String, String> resMap = new HashMap<>();
				// Preset to Failed and overwritten only on true. A service result of false yields
				// HTTP 200 with {"Response":"Failed"}, so callers must read the body, not the
				// status, to detect a rejected add.
				resMap.put("Response", "Failed");
				if (response) {
					resMap.put("Response", "Success");
				}
				logger.info(MerchantLifeCycleMessages.SUCCESS_RESPONSE.format(requestBody.keySet(),resMap), METHOD_ADD_MERCHANT);
				return new ResponseEntity<>(resMap, HttpStatus.OK);
			}
		} catch (MerchantDBException dbEx) {
			logger.error(MerchantLifeCycleMessages.ERROR.format(dbEx.getMessage(),requestBody.keySet()), METHOD_ADD_MERCHANT, dbEx);
			MerchantException tenEx = new MerchantException(dbEx.getMessage(),"TenantDBException");
			throw tenEx;
		}
	}

	// Deletes one merchant named by the publishable key in the path, with extra details in the
	// body validated under "deleteMerchant". It shares its Java name with the tenant-wide delete
	// below; Spring tells the two apart only by route.
	@DeleteMapping("/delete/{publishableApiKey}")
	public ResponseEntity<HashMap<String, String>> deleteMerchant(@PathVariable String publishableApiKey,
			@RequestBody HashMap<String, String> merchantDetails,
			@RequestHeader(required = false) String transactionId) {
		ILogger logger = getLogger(transactionId, "/delete/{publishableApiKey}");
		// The whole details map is logged here, values included, unlike add and update, which log
		// only keys.
		logger.info(MerchantLifeCycleMessages.REQUEST_RECEIVED.format(merchantDetails),METHOD_DELETE_MERCHANT);
		try {
			boolean areParametersValid = merchantService.checkIncomingParameters(merchantDetails,"deleteMerchant");
			if(!areParametersValid){
				logger.info(MerchantLifeCycleMessages.INVALID_REQUEST.format(merchantDetails),METHOD_DELETE_MERCHANT);
				throw new MerchantException("MISSING DESIRED PARAMETERS IN REQUEST");
			}else{
				HashMap<String, String> resMap = new HashMap<>();
				resMap.put("Response", "Failed");
				boolean response = merchantService.deleteMerchant(publishableApiKey, merchantDetails, transactionId,logger);
				if (response) {
					resMap.put("Response", "Success");
				}
				logger.info(MerchantLifeCycleMessages.SUCCESS_RESPONSE.format(merchantDetails,resMap), METHOD_DELETE_MERCHANT);
				return new ResponseEntity<>(resMap, HttpStatus.OK);
			}
		} catch (MerchantDBException dbEx) {
			logger.error(MerchantLifeCycleMessages.ERROR.format(dbEx.getMessage(),merchantDetails), METHOD_DELETE_MERCHANT, dbEx);
			MerchantException tenEx = new MerchantException(dbEx.getMessage(),"TenantDBException");
			throw tenEx;
		}

	}

	// Deletes the merchants of a tenant through deleteMerchants. A null tenantId is rejected with
	// the usual MerchantException, which is reported as 500. The service gets no transactionId or
	// logger.
	@DeleteMapping("/delete/merchantfromtenantid/{tenantId}")
	public ResponseEntity<HashMap<String, String>> deleteMerchant(@PathVariable String tenantId,
			@RequestHeader(required = false) String transactionId) {
		ILogger logger = getLogger(transactionId,"/delete/merchantfromtenantid/{tenantId}");
		logger.info(MerchantLifeCycleMessages.REQUEST_RECEIVED.format(tenantId),METHOD_DELETE_MERCHANT);
		try {
			if(Objects.isNull(tenantId)){
				logger.info(MerchantLifeCycleMessages.INVALID_REQUEST.format(tenantId),METHOD_DELETE_MERCHANT);
				throw new MerchantException("MISSING DESIRED PARAMETERS IN REQUEST");
			}else {
				HashMap<String, String> resMap = new HashMap<>();
				resMap.put("Response", "Failed");
				boolean response = merchantService.deleteMerchants(tenantId);
				if (response) {
					resMap.put("Response", "Success");
				}
				logger.info(MerchantLifeCycleMessages.SUCCESS_RESPONSE.format(tenantId,resMap), METHOD_DELETE_MERCHANT);
				return new ResponseEntity<>(resMap, HttpStatus.OK);
			}
		} catch (MerchantDBException dbEx) {
			dbEx.printStackTrace();
			logger.error(MerchantLifeCycleMessages.ERROR.format(dbEx.getMessage(),tenantId),METHOD_DELETE_MERCHANT, dbEx);
			MerchantException tenEx = new MerchantException(dbEx.getMessage(),"TenantDBException");
			throw tenEx;
		}

	}
	
	// Updates a merchant from the body map after validation under "updateMerchant". As with add, a
	// false service result still returns 200 with Response set to Failed.
	@PutMapping("/update")
	public ResponseEntity<HashMap<String, String>> updateMerchant(@RequestBody HashMap<String, String> merchantDetails,
			@RequestHeader(required = false) String transactionId) {
		ILogger logger = getLogger(transactionId,"/update");
		logger.info(MerchantLifeCycleMessages.REQUEST_RECEIVED.format(merchantDetails.keySet()),METHOD_UPDATE_MERCHANT);
		try {
			boolean areParametersValid = merchantService.checkIncomingParameters(merchantDetails,"updateMerchant");
			if(!areParametersValid){
				logger.info(MerchantLifeCycleMessages.INVALID_REQUEST.format(merchantDetails.keySet()),METHOD_UPDATE_MERCHANT);
				throw new MerchantException("MISSING DESIRED PARAMETERS IN REQUEST");
			}else{
				HashMap<String,String> resMap = new HashMap<>();
				resMap.put("Response","Failed");
				boolean response =merchantService.updateMerchant(merchantDetails, transactionId, logger);
				if(response){
					resMap.put("Response","Success");
				}
				logger.info(MerchantLifeCycleMessages.SUCCESS_RESPONSE.format(merchantDetails.keySet(),resMap), METHOD_UPDATE_MERCHANT);
				return new ResponseEntity<>(resMap,HttpStatus.OK);
			}
		} catch (MerchantDBException dbEx) {
			logger.error(MerchantLifeCycleMessages.ERROR.format(dbEx.getMessage(),merchantDetails.keySet()), METHOD_UPDATE_MERCHANT,dbEx);
			MerchantException tenEx = new MerchantException(dbEx.getMessage(),"TenantDBException");
			throw tenEx;
		}

	}

	// Tests a Stripe connection with the supplied details and returns the service's map unchanged
	// with status 200. Validation uses the name "CheckConnection", capitalised unlike the other
	// operation names, so keep that exact string when touching the validation call.
	@PutMapping("/checkStripeConnection")
	public ResponseEntity<HashMap<String, String>> checkConnection(@RequestBody HashMap<String, String> connectionDetails,
			@RequestHeader(required = false) String transactionId) {
		ILogger logger = getLogger(transactionId, "/checkStripeConnection");
		logger.info(MerchantLifeCycleMessages.REQUEST_RECEIVED.format(connectionDetails.keySet()),METHOD_CHECK_CONNECTION);
		try {
			boolean areParametersValid = merchantService.checkIncomingParameters(connectionDetails,"CheckConnection");
			if(!areParametersValid){
				logger.info(MerchantLifeCycleMessages.INVALID_REQUEST.format(connectionDetails.keySet()),METHOD_CHECK_CONNECTION);
				throw new MerchantException("MISSING DESIRED PARAMETERS IN REQUEST");
			}else {
				// This empty map is replaced by the service result; if checkConnection throws, it
				// is never returned.
				HashMap<String,String> responseMap = new HashMap<>();
				try {
					responseMap = merchantService.checkConnection(connectionDetails, transactionId, logger);
				} catch (MerchantDBException e) {
					e.printStackTrace();
					logger.error(MerchantLifeCycleMessages.ERROR.format(e.getMessage(),connectionDetails.keySet()), METHOD_CHECK_CONNECTION,e);
					MerchantException tenEx = new MerchantException(e.getMessage(),"TenantDBException");
					throw tenEx;
				} catch (Exception e){
					logger.error(MerchantLifeCycleMessages.ERROR.format(e.getMessage(),connectionDetails.keySet()), METHOD_CHECK_CONNECTION,e);
					e.printStackTrace();
					throw e;
				}
				logger.info(MerchantLifeCycleMessages.SUCCESS_RESPONSE.format(connectionDetails.keySet(),responseMap), METHOD_CHECK_CONNECTION);
				return new ResponseEntity<>(responseMap,HttpStatus.OK);
			}
		} catch (MerchantDBException dbEx) {
			logger.error(MerchantLifeCycleMessages.ERROR.format(dbEx.getMessage(),connectionDetails.keySet()), METHOD_CHECK_CONNECTION,dbEx);
			MerchantException tenEx = new MerchantException(dbEx.getMessage(),"TenantDBException");
			throw tenEx;
		}

	}

	// Builds a fresh Log4j-backed logger for each request. It initializes the logger with the
	// transaction id (null when the header is absent), the service name and the route template, so
	// every log line from one call carries the same context.
	private ILogger getLogger(String transactionId, String contractName){
		ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
		logger.initialize(transactionId,MICROSERVICE_NAME,contractName);
		return logger;
	}
 }
