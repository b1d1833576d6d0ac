/*
 * Exposes REST endpoints under /adapter for a tenant's lifecycle: onboarding by PUT, offboarding
 * by DELETE, lookups by tenant id or by subdomain and region, and checking and saving users. Each
 * tenant endpoint starts with createTenantRequest, which wraps a Tenant built from the path and
 * body together with a logger bound to the optional transactionId header. The endpoint then runs
 * the RequestValidator and the injected ITenantService. Onboarding and offboarding report results
 * through a "Code" entry in a plain JSONObject rather than through HTTP status. The lookup and
 * user endpoints return a ResponseEntity carrying a status.
 */
package com.obnotec.stripe.dpa.adapter.tenant.controller;

import com.obnotec.stripe.dpa.adapter.responsebuilder.ResponseCode;
import com.obnotec.stripe.dpa.adapter.tenant.exception.ErrorMessage;
import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantDBException;
import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantErrorCode;
import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantException;
import com.obnotec.stripe.dpa.adapter.tenant.exception.TenantRequestValidatorException;
import com.obnotec.stripe.dpa.adapter.tenant.pojo.TenantRequest;
import com.obnotec.stripe.dpa.adapter.tenant.repository.ITenantService;
import com.obnotec.stripe.dpa.adapter.tenant.repository.Tenant;
import com.obnotec.stripe.dpa.adapter.tenant.requestValidator.RequestValidator;
import com.obnotec.stripe.dpa.adapter.utility.TenantLifeCycleMessages;
import com.obnotec.stripe.dpa.adapter.utility.TenantStatus;
import com.obnotec.stripe.dpa.exception.DataAccessLayerException;
import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;

import java.util.HashMap;
import java.util.Objects;

import javax.ws.rs.QueryParam;

import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Cross-origin calls are allowed from any origin and with any header, but only for the GET and PUT
 * methods.
 */
@RestController
@CrossOrigin(origins = "*", methods = {RequestMethod.GET, RequestMethod.PUT }, allowedHeaders = "*")
@RequestMapping("/adapter")

public class TenantController {

	// These strings are passed to logger.initialize for every request, together with the
	// transaction id.
	private static final String MICROSERVICE_NAME = "tenantlifecyclemanagement";
	private static final String CONTRACT_NAME = "/core/v1/tenants";
	private static final String METHOD_ONBOARDING = "onBoarding()";
	private static final String METHOD_DELETE_TENANT = "deleteTenant()";
	private static final String METHOD_GET_TENANT_INFO = "getTenantInfo()";

	// Every tenant and user read or write goes through this service.
	@Autowired
	ITenantService tenantService;

	@Autowired
	RequestValidator requestValidator;

	// Handles four outcomes: missing configuration, a new tenant onboarded, an offboarded tenant
	// re-onboarded, or the tenant already existing.
	@PutMapping(value = "/core/v1/tenants/{tenantId}")
	public JSONObject onBoarding(@PathVariable String tenantId, @RequestBody HashMap<String, String> tenantDetails,
			@RequestHeader(required = false) String transactionId) throws TenantDBException, TenantRequestValidatorException {

		// Built before the try block so that both catch blocks can log through the same
		// request-scoped logger.
		TenantRequest tenantRequest = createTenantRequest(tenantId, tenantDetails, transactionId);
		tenantRequest.getLogger().info(
				TenantLifeCycleMessages.REQUEST_RECEIVED.format(METHOD_ONBOARDING, tenantRequest.toString()),
				METHOD_ONBOARDING);

		JSONObject response = new JSONObject();
		JSONObject emptyResponse = new JSONObject();
		JSONObject responseObj = new JSONObject();

		try {

			// Validate Incoming Parameters
			boolean areParametersValid = tenantService.checkIncomingParameters(tenantDetails, "tenantOnboarding");
			// This check runs before the validator and the database lookup; if it fails, the
			// method returns TENANT_MISSING_CONFIGURATION with an empty ResponseObject and reads
			// nothing from storage.
			if (!areParametersValid) {
				tenantRequest.getLogger().info(ErrorMessage.INVALID_REQUEST_PARAMETERS.format(tenantRequest.toString()),
						METHOD_ONBOARDING);
				responseObj.put("Code", ResponseCode.TENANT_MISSING_CONFIGURATION);
				responseObj.put("ResponseObject", emptyResponse);
				return responseObj;
			}

			// A false result does not return here; it only matters in the branch tests below, so a
			// new tenant with isValid false ends in the final else branch.
			boolean isValid = requestValidator.validateRequestParameters(tenantId, tenantDetails, "PUT");

			// This map becomes the ResponseObject for the success codes and also for
			// TENANT_EXISTS.
			response.put("adapterConfigurationUrl", "http://localhost:8082/index");

			// A null result means no stored record exists for this id.
			Tenant tenant = tenantService.getTenantDetails(tenantId);
			boolean isExistingTenant = !Objects.isNull(tenant);

			// Because of short-circuit evaluation, addTenant runs only for a valid id with no
			// stored record. If it returns false, the else-if test also fails, because
			// isExistingTenant is false, so the result is TENANT_EXISTS.
			if (isValid && !isExistingTenant && tenantService.addTenant(tenantId, tenantDetails)) {
				tenantRequest.getLogger().info(
						TenantLifeCycleMessages.SUCCESS_ONBOARDED.format(tenantRequest.toString()), METHOD_ONBOARDING);
				responseObj.put("Code", ResponseCode.TENANT_ONBOARD_SUCCESS);
				responseObj.put("ResponseObject", response);
				return responseObj;
			} else if (isExistingTenant
					&& tenant.getOnBoardingStatus().equalsIgnoreCase(TenantStatus.OFFBOARDED.toString())
					&& tenantService.addTenant(tenant)) {
				// Reached when the stored record's status matches OFFBOARDED ignoring case and
				// addTenant succeeds for the stored record; the details in the request body are
				// not passed to this call, and isValid is not checked in this branch.
				tenantRequest.getLogger().info(
						TenantLifeCycleMessages.SUCCESS_RE_ONBOARDED.format(tenantRequest.toString()),
						METHOD_ONBOARDING);
				responseObj.put("Code", ResponseCode.TENANT_ONBOARD_SUCCESS);
				responseObj.put("ResponseObject", response);
				return responseObj;
			} else {
				// Covers an existing tenant in any status other than OFFBOARDED, a failed re-add,
				// and the invalid or failed new-tenant cases described above.
				responseObj.put("Code", ResponseCode.TENANT_EXISTS);
				responseObj.put("ResponseObject", response);
				return responseObj;
			}
		} catch (TenantDBException dbEx) {
			// A database failure still returns a normal response, with the internal-error code
			// inside the JSON body.
			dbEx.printStackTrace();
			tenantRequest.getLogger()
					.error(ErrorMessage.ERROR_DATABASE_MSG.format(dbEx.getMessage()), METHOD_ONBOARDING, dbEx);
			responseObj.put("Code", ResponseCode.TENANT_INTERNAL_SERVER_ERROR);
			responseObj.put("ResponseObject", emptyResponse);
			return responseObj;

		}catch(TenantRequestValidatorException reqEx){
			// Validator exceptions map to the same code as the failed parameter check,
			// TENANT_MISSING_CONFIGURATION.
			reqEx.printStackTrace();
			tenantRequest.getLogger()
					.error(ErrorMessage.INVALID_REQUEST_PARAMETERS.format(tenantRequest.toString()), METHOD_ONBOARDING, reqEx);
			responseObj.put("Code", ResponseCode.TENANT_MISSING_CONFIGURATION);
			responseObj.put("ResponseObject", emptyResponse);
			return responseObj;
		}
	}

	// Offboards by id only; no request body is read.
	@DeleteMapping(value = "/core/v1/tenants/{tenantId}")
	public JSONObject deleteTenant(@PathVariable String tenantId, @RequestHeader(required = false) String transactionId ) {

		TenantRequest tenantRequest = createTenantRequest(tenantId, null, transactionId);
		tenantRequest.getLogger().info(
				TenantLifeCycleMessages.REQUEST_RECEIVED.format(METHOD_DELETE_TENANT, tenantRequest.toString()),
				METHOD_DELETE_TENANT);

		JSONObject jsonObject = new JSONObject();
		JSONObject responseObj = new JSONObject();
		try {
			boolean isValid = requestValidator.validateRequestParameters(tenantId, null, "DELETE");

			Tenant tenant = tenantService.getTenantDetails(tenantId);
			// Replaces the tenant that createTenantRequest built from the bare id with the stored
			// record, or with null, so deleteTenant works on the persisted data.
			tenantRequest.setTenant(tenant);
			boolean isExistingTenant = !Objects.isNull(tenant);

			// deleteTenant is called only when the id validates and a record exists; the order of
			// these tests keeps the service from being called with a null tenant.
			if (isValid && isExistingTenant && tenantService.deleteTenant(tenantRequest)) {
				tenantRequest.getLogger().info(
						TenantLifeCycleMessages.TENANT_OFFBOARDED_SUCCESS.format(tenantRequest.toString()),
						METHOD_DELETE_TENANT);
				responseObj.put("Code", ResponseCode.TENANT_OFFBOARD_SUCCESS);
				responseObj.put("ResponseObject", jsonObject);
				return responseObj;
			} else if (!isExistingTenant) {
				// Taken whenever no record exists, whatever the validator returned.
				tenantRequest.getLogger().info(
						TenantLifeCycleMessages.TENANT_DO_NOT_EXISTS.format(tenantRequest.toString()),
						METHOD_DELETE_TENANT);
				responseObj.put("Code", ResponseCode.TENANT_NOT_EXISTS_OFFBOARD);
				responseObj.put("ResponseObject", jsonObject);
				return responseObj;
			} else {
				// Reached when the tenant exists but either validation failed or deleteTenant
				// returned false.
				tenantRequest.getLogger().info(
						ErrorMessage.INVALID_REQUEST_PARAMETERS.format(tenantRequest.toString()),
						METHOD_DELETE_TENANT);
				responseObj.put("Code", ResponseCode.TENANT_BAD_REQUEST);
				responseObj.put("ResponseObject", jsonObject);
				return responseObj;

			}

		} catch (TenantDBException dbEx) {
			dbEx.printStackTrace();
			tenantRequest.getLogger()
					.error(ErrorMessage.ERROR_DATABASE_MSG.format(dbEx.getMessage()), METHOD_DELETE_TENANT, dbEx);
			responseObj.put("Code", ResponseCode.TENANT_INTERNAL_SERVER_ERROR);
			responseObj.put("ResponseObject", jsonObject);
			return responseObj;

		}catch (TenantRequestValidatorException reqEx) {
			reqEx.printStackTrace();
			tenantRequest.getLogger()
					.error(ErrorMessage.INVALID_REQUEST_PARAMETERS.format(tenantRequest.toString()), METHOD_DELETE_TENANT, reqEx);
			responseObj.put("Code", ResponseCode.TENANT_MISSING_CONFIGURATION);
			responseObj.put("ResponseObject", jsonObject);
			return responseObj;
		}
	}

	// Unlike the other tenant endpoints, this one uses HTTP statuses: 200 with a body, 404 with no
	// body, or an exception.
	@GetMapping(value = "/tenants/{tenantId}")
	public ResponseEntity<JSONObject> getTenantInfo(@PathVariable String tenantId,
			@RequestHeader(required = false) String transactionId) {

		TenantRequest tenantRequest = createTenantRequest(tenantId, null, transactionId);
		tenantRequest.getLogger().info(
				TenantLifeCycleMessages.REQUEST_RECEIVED.format(METHOD_GET_TENANT_INFO, tenantRequest.toString()),
				METHOD_GET_TENANT_INFO);

		try {
			JSONObject responseMap = new JSONObject();
			boolean isValid = requestValidator.validateRequestParameters(tenantId, null, "GET");
			Tenant tenant = tenantService.getTenantDetails(tenantId);

			// An invalid id and an unknown tenant both produce the same 404.
			if (isValid && !Objects.isNull(tenant)) {
				String onboardingStatus = tenant.getOnBoardingStatus();
				// Clients depend on these exact key spellings, which mix naming styles.
				responseMap.put("OnboardingStatus", onboardingStatus);
				responseMap.put("tenantSubdomain", tenant.getTenantSubdomain());
				responseMap.put("tenant_region", tenant.getRegion());
				return new ResponseEntity<JSONObject>(responseMap, HttpStatus.OK);
			} else {
				tenantRequest.getLogger().info(
						TenantLifeCycleMessages.TENANT_DO_NOT_EXISTS.format(tenantRequest.toString()),
						METHOD_GET_TENANT_INFO);
				return new ResponseEntity<JSONObject>(HttpStatus.NOT_FOUND);
			}

		} catch (TenantDBException dbEx) {
			dbEx.printStackTrace();
			tenantRequest.getLogger()
					.error(ErrorMessage.ERROR_DATABASE_MSG.format(dbEx.getMessage()), METHOD_GET_TENANT_INFO, dbEx);
			// Because the method declares no checked exceptions, TenantException must be
			// unchecked, and it propagates to the caller's exception handling.
			throw new TenantException(TenantErrorCode.DATABASE_ERROR, dbEx.getMessage(), dbEx);

		}catch(TenantRequestValidatorException reqEx){
			reqEx.printStackTrace();
			tenantRequest.getLogger()
					.error(ErrorMessage.INVALID_REQUEST_PARAMETERS.format(tenantRequest.toString()), METHOD_GET_TENANT_INFO, reqEx);
			throw new TenantException(TenantErrorCode.INVALID_REQUEST, reqEx.getMessage(), reqEx);
		}
	}

	@PostMapping(value = "/gettenantinfo")
	public ResponseEntity<JSONObject> getTenantInfoFromSubdomainAndRegion(@RequestBody HashMap<String, String> requestMap,
																@RequestHeader(required = false) String transactionId) {

		// The tenant id is null here; the subdomain, region and plan come from the body map
		// through createTenantRequest.
		TenantRequest tenantRequest = createTenantRequest(null, requestMap, transactionId);
		JSONObject jsonObject = new JSONObject();

		try {
			Tenant tenant = tenantService.getTenantFromSubdomainAndRegion(tenantRequest);

			// If no tenant matches, the method returns 200 with an empty JSON object rather than
			// 404.
			if (tenant != null) {
				jsonObject.put("tenantId", tenant.getTenantId());
				jsonObject.put("tenantSubdomain",tenant.getTenantSubdomain());
				jsonObject.put("tenantPlan", tenant.getTenantPlan());
				jsonObject.put("tenantRegion", tenant.getRegion());
				jsonObject.put("onBoardingStatus",tenant.getOnBoardingStatus());

			}
			return new ResponseEntity<JSONObject>(jsonObject, HttpStatus.OK);

		}
		catch (Exception reqEx) {
			// Any exception also returns HTTP 200; the failure shows only as
			// TENANT_INTERNAL_SERVER_ERROR in "Code", with the empty jsonObject as ResponseObject.
			JSONObject responseObj = new JSONObject();
			reqEx.printStackTrace();
			tenantRequest.getLogger()
					.error(ErrorMessage.INVALID_REQUEST_PARAMETERS.format(tenantRequest.toString()), METHOD_DELETE_TENANT, reqEx);
			responseObj.put("Code", ResponseCode.TENANT_INTERNAL_SERVER_ERROR);
			responseObj.put("ResponseObject", jsonObject);

			return new ResponseEntity<JSONObject>(responseObj, HttpStatus.OK);
		}
	}

	
	
	@GetMapping(value = "/checkUserExistance")
	public ResponseEntity<JSONObject> checkUserByTenantSubdomain(@QueryParam("tenantSubdomain") String tenantSubdomain , @QueryParam("user_name") String user_name,
			@RequestHeader(required = false) String transactionId) {

		JSONObject jsonObject = new JSONObject();
		try {
			
			// True gives 200 with a confirmation message; false gives 400, using the
			// USER_NOT_FOUND constant's name as the error code.
			boolean response = tenantService.checkUserByTenantSubdomain(tenantSubdomain, user_name);
			if(response) {
				jsonObject.put("ResponseObject", TenantLifeCycleMessages.USER_EXIST.format(user_name, tenantSubdomain));
				return new ResponseEntity<JSONObject>(jsonObject, HttpStatus.OK);
			} else {
				jsonObject.put("ErrorMessage", ErrorMessage.USER_NOT_FOUND.format(user_name, tenantSubdomain));
				jsonObject.put("Error Code", ErrorMessage.USER_NOT_FOUND.toString());
				return new ResponseEntity<JSONObject>(jsonObject, HttpStatus.BAD_REQUEST);
			}
		

		} catch (Exception ex) {
			// Any failure returns 500 and exposes the exception's own message in the body.
			jsonObject.put("Error Code", "Internal Error");
			jsonObject.put("ErrorMessage", ex.getMessage());
			return new ResponseEntity<JSONObject>(jsonObject, HttpStatus.INTERNAL_SERVER_ERROR);
		}

	}

	

	// If no details are given, the Tenant holds only the id. Otherwise its plan, subdomain and
	// region are read from the map keys tenantPlan, tenantSubdomain and tenantRegion; a missing
	// key yields null from HashMap.get.
	private TenantRequest createTenantRequest(String tenantId, HashMap<String, String> tenantDetails, String transactionId) {
		TenantRequest tenantRequest = new TenantRequest();
		Tenant tenant = null;
		if (Objects.isNull(tenantDetails)) {
			tenant = new Tenant(tenantId);
		} else {
			tenant = new Tenant(tenantId, tenantDetails.get("tenantPlan"), tenantDetails.get("tenantSubdomain"), tenantDetails.get("tenantRegion"));
		}
		tenantRequest.setTenant(tenant);
		tenantRequest.setTransactionId(transactionId);
		tenantRequest.setLogger(createLoggerInstance(transactionId));
		return tenantRequest;
	}

	private ILogger createLoggerInstance(String transactionId) {
		// A fresh LOG4J-backed logger is created for every request and initialized with the
		// transaction id, which can be null when the header is absent.
		ILogger logger = LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
		logger.initialize(transactionId, MICROSERVICE_NAME, CONTRACT_NAME);
		return logger;
	}

	
	
	// Saves a user mapping from the body map; the header is accepted but not used.
	@PutMapping(value = "/saveUserDetails")
	public ResponseEntity<JSONObject> saveUserDetails(@RequestBody HashMap<String, String> userDetailsMap, @RequestHeader(required = false) String transactionId) throws DataAccessLayerException {

		JSONObject jsonObject = new JSONObject();

		try {
			
			// An empty map skips the service entirely and falls through to the same 400 response
			// as a false result from saveUserDetails.
			if (!userDetailsMap.isEmpty()) {
				boolean userInsertion = tenantService.saveUserDetails(userDetailsMap);
				if (userInsertion) {
					jsonObject.put("ResponseObject", TenantLifeCycleMessages.USER_DETAILS_SAVED.format());
					return new ResponseEntity<JSONObject>(jsonObject, HttpStatus.OK);
				}
			}

			// Both a rejected insert and an empty body are reported as "User Already Exist".
			jsonObject.put("Error Code", "User Already Exist");
			jsonObject.put("ErrorMessage", ErrorMessage.USER_MAPPING_ERR.format());
			
			return new ResponseEntity<JSONObject>(jsonObject, HttpStatus.BAD_REQUEST);
		} catch (Exception e) {
			// Any exception raised inside the try, including DataAccessLayerException, ends here
			// as a 500 with a fixed connection-error message rather than the exception's own text.
			jsonObject.put("Error Code", "Internal Error");
			jsonObject.put("ErrorMessage", ErrorMessage.DBMS_CONNC_ERR.format());
			return new ResponseEntity<JSONObject>(jsonObject, HttpStatus.INTERNAL_SERVER_ERROR);
		}

	}
}
