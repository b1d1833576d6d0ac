package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.ApiGatewayException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.StripeIOException;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ApiGwMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.A2CErrorId;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.AbstractExternalPaymentServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.DPAPaymentProcessingStatus;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.DigitalPaymentTransactionResultCode;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.PaymentStatus;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.Authorization;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PrepareAuthorizationRequests;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PrepareAuthorizationRequests.PrepareAuthorizationRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PrepareAuthorizationResponse;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PrepareAuthorizationResponses;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.google.gson.Gson;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("PrepareCardAuthorizationForFurtherUsageServiceHandler")
@Scope("prototype")
public class PrepareCardAuthorizationForFurtherUsageServiceHandler extends AbstractExternalPaymentServiceHandler<PrepareAuthorizationRequest, PrepareAuthorizationResponse> {

	// Prepare Authorization service parameter names:
	public static final String PARAMETER_AUTH_BY_PAYMENT_SRVC_PRVDR = "AuthorizationByPaytSrvcPrvdr";
	public static final String PARAMETER_MERCHANT_ACC = "MerchantAccount";
	private static final String PARAMETER_AUTH_AMT_IN_AUTHCURRCY = "AuthorizedAmountInAuthznCrcy";
	private static final String PARAMETER_AUTH_CURRENCY = "AuthorizationCurrency";
	private static final String PARAMETER_PAYMENT_TYPE = "PaymentType";
	private static final String PARAMETER_PAYMENT_CARD_BY_PSP = "PaytCardByPaytServiceProvider";

	// Methods:
	private static final String METHOD_PROCESS_AUTH_REQ = "processPrepareAuthorizationRequest()";

	@Autowired
	private Gson gson;

	/**
	 * Keys are request field names and values are the service parameter names reported back when a
	 * mandatory field is missing, e.g. a null amount is reported as AuthorizedAmountInAuthznCrcy.
	 */
	public PrepareCardAuthorizationForFurtherUsageServiceHandler() {
		// We just have to add here the parameters
		parameterMap.put("Merchant", PARAMETER_MERCHANT_ACC);
		parameterMap.put("authorizationId", PARAMETER_AUTH_BY_PAYMENT_SRVC_PRVDR);
		parameterMap.put("amount", PARAMETER_AUTH_AMT_IN_AUTHCURRCY);
		parameterMap.put("currency", PARAMETER_AUTH_CURRENCY);
		parameterMap.put(PARAMETER_PAYMENT_TYPE, PARAMETER_PAYMENT_TYPE);
		parameterMap.put(PARAMETER_PAYMENT_CARD_BY_PSP, PARAMETER_PAYMENT_CARD_BY_PSP);
		// Unlike the other entries, this maps "status" to a PaymentStatus value, not to a service
		// parameter name.
		parameterMap.put("status", PaymentStatus.REQUIRES_CAPTURE.toString());

	}

	@Override
	public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest)
			throws ApiGatewayException {
		
		// This must be set before any request is processed, since the per-authorization steps read
		// the service URL, tenant, tid and logger from this field.
		this.adapterServiceRequest = adapterServiceRequest;

		// Ensuring the digital payment transaction object has been provided as part of the request, if not return an internal error	
		if (Objects.isNull(adapterServiceRequest.getRequestPayload())) {
			// A missing payload yields HTTP 500 with a single "error" entry instead of a
			// per-request response list.
			Map<String, String> responseMap = new HashMap<>();
			responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
			return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
		}
		
		PrepareAuthorizationRequests prepareAuthorizationRequests = gson.fromJson(adapterServiceRequest.getRequestPayload(), PrepareAuthorizationRequests.class);
		return processListOfPrepareAuthorizationRequests(prepareAuthorizationRequests.getListOfAuthorizationRequest());
	}

	private ResponseEntity<String> processListOfPrepareAuthorizationRequests(List<PrepareAuthorizationRequest> listOfAuthorizationRequest) {

		PrepareAuthorizationResponses prepareAuthorizationResponses = new PrepareAuthorizationResponses();
		List<PrepareAuthorizationResponse> listOfPrepareAuthorizationResponse = new ArrayList<PrepareAuthorizationResponse>(listOfAuthorizationRequest.size());

		// Each request is handled on its own, and responses keep the request order. One failing
		// entry never aborts the batch, and the HTTP status stays 200 even when every entry fails.
		for (int index = 0; index < listOfAuthorizationRequest.size(); index++) {
			PrepareAuthorizationRequest authorizationRequest = listOfAuthorizationRequest.get(index);
			PrepareAuthorizationResponse prepareAuthorizationResponse = null;
			// Only ApiGatewayException is turned into a FAIL entry; any other exception escapes
			// and aborts the whole batch.
			try {
				prepareAuthorizationResponse = processPrepareAuthorizationRequest(authorizationRequest);
			} catch (ApiGatewayException apiExcpt) {
				// Something happened producing an unexpected result, we add a failed status to continue the process
				apiExcpt.printStackTrace();
				// Creating a failure response
				prepareAuthorizationResponse = createFailureResponse(authorizationRequest, DigitalPaymentTransactionResultCode.FAIL, apiExcpt.getMessage());
			}
			// Adding the response (successful or failed) to the list
			listOfPrepareAuthorizationResponse.add(prepareAuthorizationResponse);
		}

		prepareAuthorizationResponses.setListOfPrepareAuthorizationResponse(listOfPrepareAuthorizationResponse);
		return ResponseEntity.ok(gson.toJson(prepareAuthorizationResponses));
	}

	public PrepareAuthorizationResponse processPrepareAuthorizationRequest(PrepareAuthorizationRequest authorizationRequest) {

		// Validating that all mandatory parameters have been provided, if not the specific message is produced
		Map<String, Object> requestParametersValidationResponse = checkMissingMandatoryParameters(authorizationRequest);
		if (hasError(requestParametersValidationResponse)) {
			return createFailureResponse(authorizationRequest, requestParametersValidationResponse);
		}

		// If we are here it means that all mandatory parameters have been provided so we proceed with the merchant details validation 
		// Stripe api service url for merchant authentication
		Map<String, Object> merchantValidationResponse = validateMerchantDetails(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1], authorizationRequest.getMerchantAccount(), adapterServiceRequest.getTenantId(), adapterServiceRequest.getTid());
		if (hasError(merchantValidationResponse)) {
			return createFailureResponse(authorizationRequest, merchantValidationResponse);
		}

		// If we are here it means that the merchant is valid so we proceed with retrieving the payment information
		Map<String, Object> paymentInformation = null;
		try {
			// The secret API key comes from the merchant validation result, so merchant validation
			// has to run before this call.
			paymentInformation = retrievePaymentInformation(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0], authorizationRequest.getAuthorizationId(), (String) merchantValidationResponse.get("secretApiKey"), adapterServiceRequest.getTid());
		} catch (StripeIOException stripeIOExcept) {
			// Stripe communication errors become a per-request failure response instead of
			// propagating to the batch loop.
			return processStripeIOException(authorizationRequest, stripeIOExcept.getStripeErrorInfo());
		}
		
		adapterServiceRequest.getLogger().info(ApiGwMessages.PAYMENT_INFORMATION.format(authorizationRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(), authorizationRequest.getAuthorizationId(), gson.toJson(paymentInformation)), METHOD_PROCESS_AUTH_REQ);
		
		//If we are here it means that there was no StripeException triggered so we proceed with the payment information validation
		Map<String, Object> paymentStatusValidationResult = validatePaymentInformation(authorizationRequest, paymentInformation);
		if (hasError(paymentStatusValidationResult)) {
			return createFailureResponse(authorizationRequest, paymentStatusValidationResult);
		}
		
		// The equals call cannot hit a null request value, because checkMissingMandatoryParameters
		// already rejected a missing PaytCardByPaytServiceProvider.
		Map<String, Object> paymentMethodValidationResponse = validatePaymentMethodInformation(authorizationRequest, (String)paymentInformation.get("payment_method"));
		if (hasError(paymentMethodValidationResponse)) {
			return createFailureResponse(authorizationRequest, paymentMethodValidationResponse);
		}
		
		adapterServiceRequest.getLogger().info(ApiGwMessages.SUCCESS_PREPARE_AUTHORIZATION_RESPONSE.format(authorizationRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(), authorizationRequest.getAuthorizationId(), paymentInformation.get("status")), METHOD_PROCESS_AUTH_REQ);
		
		// If we are here it means that all validations have been successful so we create the response 
		return createSuccessResponse(authorizationRequest, paymentInformation);
	}

	/**
	 * A null result code defaults to FAIL and a null error id defaults to INTERNAL_ERROR. The
	 * authorization is always an empty object, never null.
	 */
	@Override
	protected PrepareAuthorizationResponse createFailureResponse(PrepareAuthorizationRequest prepareAuthorizationRequest, DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage, A2CErrorId a2cErrorId, DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute, String requestByPaytSrvcPrvdr) {
		
		//If any of the parameters are not set we will have to set them on the fly
		if (Objects.isNull(digitalPaymentTransactionResultCode)) {
			digitalPaymentTransactionResultCode= DigitalPaymentTransactionResultCode.FAIL;
		}

		if(Objects.isNull(a2cErrorId)) {
			a2cErrorId = A2CErrorId.INTERNAL_ERROR;
		}
	
		//Creating a failure response with the parameters that have been set
		PrepareAuthorizationResponse prepareAuthorizationResponse = new PrepareAuthorizationResponse();
		prepareAuthorizationResponse.setDigitalPaymentTransactionObject(createDigitalPaymentResponseObject(prepareAuthorizationRequest, digitalPaymentTransactionResultCode, errorMessage, a2cErrorId, missingAttribute, requestByPaytSrvcPrvdr));
		Authorization authorization = new Authorization();
		prepareAuthorizationResponse.setAuthorization(authorization);

		return prepareAuthorizationResponse;
	}

	private PrepareAuthorizationResponse createSuccessResponse(PrepareAuthorizationRequest prepareAuthorizationRequest, Map<String, Object> paymentInformation) {
		
		PrepareAuthorizationResponse prepareAuthorizationResponse = new PrepareAuthorizationResponse();
		prepareAuthorizationResponse.setDigitalPaymentTransactionObject(createDigitalPaymentResponseObject(prepareAuthorizationRequest, DigitalPaymentTransactionResultCode.SUCCESS, DigitalPaymentTransactionResultCode.SUCCESS.toString()));
		prepareAuthorizationResponse.setAuthorization(createAuthorizationObject(prepareAuthorizationRequest, paymentInformation));
		return prepareAuthorizationResponse;
	}

	private Authorization createAuthorizationObject(PrepareAuthorizationRequest prepareAuthorizationRequest, Map<String, Object> paymentInformation) {
		
		Authorization authorization = new Authorization();
		// Currency and amount are copied from the request, not from the payment information
		// returned by Stripe.
		authorization.setAuthorizationCurrency(prepareAuthorizationRequest.getCurrency());
		authorization.setDetailedAuthorizationStatus(DPAPaymentProcessingStatus.SUCCESS.getId());
		authorization.setAuthorizedAmountInAuthznCrcy(prepareAuthorizationRequest.getAmount());
		
		// The authorization time is the payment intent creation time reported by Stripe.
		String creationTimeDate = Utilities.getDateTime(paymentInformation.get("payment_intent_creation_datetime"));
		authorization.setAuthorizationDateTime(creationTimeDate);
		// Authorization expires seven days after creation
		String expirationTimeDate = Utilities.addTimeToExistingDate(creationTimeDate, 604800, ChronoUnit.SECONDS);
		authorization.setAuthorizationExpirationDateTme(expirationTimeDate);
		authorization.setAuthorizationByPaytSrvcPrvdr(prepareAuthorizationRequest.getAuthorizationId());
		return authorization;
	}

	/**
	 * Fields are checked in a fixed order and only the first missing one is reported. An empty map
	 * means every mandatory field is present.
	 */
	@Override
	protected Map<String, Object> checkMissingMandatoryParameters(IPaymentRequest iPaymentRequest) {

		Map<String, Object> validationResponse = new HashMap<String, Object>();
		String missingAttr = null;

		// We check all mandatory parameters (from the request) and if one of them is not set we stop the process
		if (Objects.isNull(iPaymentRequest.getAmount())) {
			missingAttr = parameterMap.get("amount");

		} else if (Objects.isNull(iPaymentRequest.getCurrency())) {
			missingAttr = parameterMap.get("currency");

		} else if (Objects.isNull(iPaymentRequest.getAuthorizationId())) {
			missingAttr = parameterMap.get("authorizationId");

		} else if (Objects.isNull(iPaymentRequest.getMerchant())) {
			missingAttr = parameterMap.get("Merchant");

		} else if (Objects.isNull(((PrepareAuthorizationRequest) iPaymentRequest).getPaytCardByPaytServiceProvider())) {
			missingAttr = parameterMap.get(PARAMETER_PAYMENT_CARD_BY_PSP);
		}

		if (!Objects.isNull(missingAttr)) {
			// The ATTRIBUTE, A2C_ERROR_ID and error keys are what the failure response builder
			// reads from this map.
			validationResponse.put("ATTRIBUTE", missingAttr);
			validationResponse.put("A2C_ERROR_ID", A2CErrorId.MISSING_MANDATORY_ATTRIBUTE);
			validationResponse.put("error", ErrorMessages.PARAMETER_NOT_PROVIDED.format(missingAttr));
			return validationResponse;
		}

		// If we are here it means that all mandatory parameters have been provided so the returned map is empty
		return validationResponse;
	}

	/**
	 * Returns null rather than an empty map. Callers must treat null as "no error", as they
	 * already do for validatePaymentMethodInformation.
	 */
	@Override
	protected Map<String, Object> validatePaymentType(IPaymentRequest iPaymentRequest, Map<String, Object> paymentInformation) {
		// No need to validate the payment type for this API
		return null;
	}
	
	private Map<String, Object> validatePaymentMethodInformation(PrepareAuthorizationRequest pareAuthorizationRequest, String paymentMethodIdAssociatedWithPaymentIntent) {
		
		if(!pareAuthorizationRequest.getPaytCardByPaytServiceProvider().equals(paymentMethodIdAssociatedWithPaymentIntent)) {
			// The payment method of the payment intent does not match the one from the request
			Map<String, Object> validationResponse = new HashMap<String, Object>();
			validationResponse.put("A2C_ERROR_ID", A2CErrorId.CARD_AUTHORIZATION_MISMATCH);
			validationResponse.put("error", ErrorMessages.MISMATCH_PM_ID.format());
			return validationResponse;
		}
		// Null signals that the payment method matches; hasError receives it directly.
		return null;
	}
}
