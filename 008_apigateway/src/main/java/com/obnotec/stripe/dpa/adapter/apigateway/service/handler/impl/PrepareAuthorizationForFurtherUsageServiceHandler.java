/*
 * Processes a batch of prepare-authorization requests for a payment service provider: the JSON
 * payload is parsed with Gson, each request is handled in turn, and the per-request results are
 * serialized back as one response list. For each request, mandatory parameters are checked, the
 * merchant is validated to get a secret API key, and the payment intent is fetched with that key.
 * For wallet payment types, the payment method is also fetched and its wallet type must match the
 * request; then the inherited validatePaymentInformation checks the intent, and the
 * validatePaymentStatus override here accepts only requires_capture. A failed step produces a
 * failure response for that request alone. handleRequest stores the current AdapterServiceRequest
 * in an inherited field that later steps read, so it must run before
 * processPrepareAuthorizationRequest.
 */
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
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PrepareAuthorizationResponse;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PrepareAuthorizationResponses;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.obnotec.stripe.dpa.adapter.apigateway.util.WalletEnum;
import com.google.gson.Gson;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection point a new handler, which matters because handleRequest
 * overwrites the instance field adapterServiceRequest.
 */
@Service("PrepareAuthorizationForFurtherUsageServiceHandler")
@Scope("prototype")
public class PrepareAuthorizationForFurtherUsageServiceHandler extends AbstractExternalPaymentServiceHandler<PrepareAuthorizationRequests.PrepareAuthorizationRequest,PrepareAuthorizationResponse> {

	// Parameters
	public static final String PARAMETER_AUTH_BY_PAYMENT_SRVC_PRVDR = "AuthorizationByPaytSrvcPrvdr";
	/**
	 * These external attribute names are reported in error responses through the inherited
	 * parameterMap, keyed by the request field names.
	 */
	public static final String PARAMETER_MERCHANT_ACC = "MerchantAccount";
	private static final String PARAMETER_AUTH_AMT_IN_AUTHCURRCY = "AuthorizedAmountInAuthznCrcy";
	private static final String PARAMETER_AUTH_CURRENCY = "AuthorizationCurrency";
	private static final String PARAMETER_PAYMENT_TYPE = "PaymentType";

	// Log methods
	private static final String METHOD_PROCESS_AUTH_REQ = "processPrepareAuthorizationRequest()";

	/**
	 * The same Gson instance parses the incoming payload and serializes every response and log
	 * payload.
	 */
	@Autowired
	private Gson gson;

	/**
	 * The constructor fills the inherited parameterMap, mapping request field names to the
	 * attribute names used in errors. For example, the lookup "authorizationId" yields
	 * "AuthorizationByPaytSrvcPrvdr". The "status" entry maps to the REQUIRES_CAPTURE text instead
	 * of an attribute name.
	 */
	public PrepareAuthorizationForFurtherUsageServiceHandler() {
        	parameterMap.put("Merchant", PARAMETER_MERCHANT_ACC);
        	parameterMap.put("authorizationId", PARAMETER_AUTH_BY_PAYMENT_SRVC_PRVDR);
        	parameterMap.put("amount", PARAMETER_AUTH_AMT_IN_AUTHCURRCY);
        	parameterMap.put("currency", PARAMETER_AUTH_CURRENCY);
        	parameterMap.put("PaymentType", PARAMETER_PAYMENT_TYPE);
        	parameterMap.put("status", PaymentStatus.REQUIRES_CAPTURE.toString());
	}

	@Override
    public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest) throws ApiGatewayException {
		Map<String, String> responseMap = new HashMap<>();
		// This is stored before anything else because the service URLs, tenant id, tid and logger
		// used by later steps are all read from this field.
		this.adapterServiceRequest = adapterServiceRequest;

		// A missing payload ends the call with HTTP 500 and a JSON body holding only an "error"
		// key; no request is processed.
		if(Objects.isNull(adapterServiceRequest.getRequestPayload())) {
			responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
			return ResponseEntity.internalServerError()
				.body(gson.toJson(responseMap));
		}
		PrepareAuthorizationRequests prepareAuthorizationRequests = gson.fromJson(adapterServiceRequest.getRequestPayload(),
																				  PrepareAuthorizationRequests.class);
		return processListOfPrepareAuthorizationRequests(prepareAuthorizationRequests.getListOfAuthorizationRequest());
	}

	private ResponseEntity<String> processListOfPrepareAuthorizationRequests(
			List<PrepareAuthorizationRequests.PrepareAuthorizationRequest> listOfAuthorizationRequest) {
		PrepareAuthorizationResponses prepareAuthorizationResponses = new PrepareAuthorizationResponses();
		// Sized to the input, and filled in the same order, so response i always belongs to
		// request i.
		List<PrepareAuthorizationResponse> listOfPrepareAuthorizationResponse = new ArrayList<>(listOfAuthorizationRequest.size());
		for(int index = 0; index < listOfAuthorizationRequest.size(); index++) {
			// Process each prepare authorization individually
			PrepareAuthorizationRequests.PrepareAuthorizationRequest authorizationRequest = listOfAuthorizationRequest.get(index);
			PrepareAuthorizationResponse prepareAuthorizationResponse = null;
			// Only ApiGatewayException is turned into a FAIL response carrying the exception
			// message, so one bad item does not stop the rest; other exceptions leave the loop and
			// fail the whole batch.
			try {
				prepareAuthorizationResponse = processPrepareAuthorizationRequest(authorizationRequest);
			} catch (ApiGatewayException ex) {
				ex.printStackTrace();
				// In case exception class ApiGatewayException is thrown, only process the next request and not to stop the flow
				prepareAuthorizationResponse = createFailureResponse(authorizationRequest,
																	 DigitalPaymentTransactionResultCode.FAIL,
																	 ex.getMessage());
			}
			listOfPrepareAuthorizationResponse.add(prepareAuthorizationResponse);
		}
		prepareAuthorizationResponses.setListOfPrepareAuthorizationResponse(listOfPrepareAuthorizationResponse);
		// HTTP 200 is returned even when some or all items failed; each failure is reported only
		// through that item's result code.
		return ResponseEntity.ok(gson.toJson(prepareAuthorizationResponses));
	}

	/**
	 * The steps short-circuit in a fixed order: parameters, merchant, intent retrieval, wallet
	 * type, intent status. The first failing validation map becomes the failure response, so later
	 * PSP calls are never made for an invalid request.
	 */
	public PrepareAuthorizationResponse processPrepareAuthorizationRequest(PrepareAuthorizationRequests.PrepareAuthorizationRequest authorizationRequest) {
		Map<String, Object> requestParametersValidationResponse = checkMissingMandatoryParameters(authorizationRequest);
		if(hasError(requestParametersValidationResponse)) {
			return createFailureResponse(authorizationRequest, requestParametersValidationResponse);
		}
		// Validate Merchant
		Map<String, Object> merchantValidationResponse = validateMerchantDetails(
				adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1],
				authorizationRequest.getMerchantAccount(),
				adapterServiceRequest.getTenantId(),
				adapterServiceRequest.getTid());
		// On success, the merchant validation map supplies "secretApiKey", which authenticates
		// both later PSP calls.
		if(hasError(merchantValidationResponse)) {
			return createFailureResponse(authorizationRequest, merchantValidationResponse);
		}

		Map<String, Object> paymentInformation = null;
		try {
			// The service URL holds comma-separated endpoints: entry 0 is used here for intent
			// retrieval, entry 1 for merchant validation above, and entry 2 for payment-method
			// retrieval. At least two entries are needed, and three for wallet payments.
			paymentInformation = retrievePaymentInformation(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0],
					authorizationRequest.getAuthorizationId(),
					(String)merchantValidationResponse.get("secretApiKey"),
					adapterServiceRequest.getTid());
		} catch (StripeIOException ex) {
			// PSP I/O errors are turned into a per-request response from the provider's error info
			// rather than being rethrown, so the batch continues.
			return processStripeIOException(authorizationRequest, ex.getStripeErrorInfo());
		}
		// Logs the full retrieved payment information as JSON, keyed by the transaction id and the
		// authorization id.
		adapterServiceRequest.getLogger().info(ApiGwMessages.PAYMENT_INFORMATION.format(authorizationRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
														  										authorizationRequest.getAuthorizationId(),
														  										gson.toJson(paymentInformation)),
			 								   METHOD_PROCESS_AUTH_REQ);

		// The extra payment-method lookup runs only when the request's PaymentType maps to a
		// WalletEnum value. It needs a "payment_method" id and a non-empty list under the
		// "PaymentType" key in the retrieved intent, and uses the first element of that list.
		if(WalletEnum.getWalletTypeFromDPACode(authorizationRequest.getPaymentType()).isPresent()) {
			Map<String, Object> paymentMethodInformation = retrievePaymentMethodInformation(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[2],
																							paymentInformation.get("payment_method").toString(),
																							((ArrayList)paymentInformation.get(PARAMETER_PAYMENT_TYPE)).get(0).toString(),
																							(String)merchantValidationResponse.get("secretApiKey"),
																							adapterServiceRequest.getTid());
			// validateWalletPaymentType repeats the wallet check itself, so it returns an empty
			// map for non-wallet types when called directly.
			Map<String, Object> paymentTypeValidationResponse =  validateWalletPaymentType(authorizationRequest, paymentInformation, paymentMethodInformation);

			if(hasError(paymentTypeValidationResponse)) {
				return createFailureResponse(authorizationRequest, paymentTypeValidationResponse);
			}
		}

		// Validate the status of the retrieved payment intent
		Map<String, Object> paymentStatusValidationResult = validatePaymentInformation(authorizationRequest, paymentInformation);
		// The status check runs after the wallet check, so a wallet mismatch is reported instead
		// of a wrong status when both apply.
		if (hasError(paymentStatusValidationResult)) {
			return createFailureResponse(authorizationRequest, paymentStatusValidationResult);
		}

		adapterServiceRequest.getLogger().info(ApiGwMessages.SUCCESS_PREPARE_AUTHORIZATION_RESPONSE.format(authorizationRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
																									  		authorizationRequest.getAuthorizationId(),
																									  		paymentInformation.get("status")),
			 								   METHOD_PROCESS_AUTH_REQ
		);
		return createSuccessResponse(authorizationRequest, paymentInformation);
	}

	/**
	 * This reads the "card" object of the payment method, then its "wallet" object and its "type".
	 * The type is compared case-insensitively with the name of the WalletEnum constant for the
	 * request's code. Both error cases report INVALID_ATTRIBUTE, the attribute "PaymentType", and
	 * TEMP_PROCESSING_ERROR. An empty map means the check passed.
	 */
	protected Map<String, Object> validateWalletPaymentType(IPaymentRequest iPaymentRequest,
			Map<String, Object> paymentInformation,
			Map<String, Object> paymentMethodInformation) {
		Map<String, Object> paymentTypeValidationResponse = new HashMap<>();
		if(WalletEnum.getWalletTypeFromDPACode(iPaymentRequest.getPaymentType()).isPresent()) {
			// The payment method information must contain a "card" entry here; only its "wallet"
			// sub-object is checked for null.
			Map<String, Object> temp = (LinkedHashMap<String, Object>)paymentMethodInformation.get("Card".toLowerCase());
			if (Objects.isNull(temp.get("wallet"))) {
				paymentTypeValidationResponse.put("error", ErrorMessages.INVALID_WALLET.format());
				paymentTypeValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_ATTRIBUTE);
				paymentTypeValidationResponse.put("ATTRIBUTE", parameterMap.get("PaymentType"));
				paymentTypeValidationResponse.put("DPA_PROCESSING_STATUS", DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR);
				return paymentTypeValidationResponse;
			}
			Map<String, Object> walletMap = (LinkedHashMap<String, Object>)temp.get("wallet");
			String walletPMType = (String) walletMap.get("type");
			String requestedPMType = ((WalletEnum)WalletEnum.getWalletTypeFromDPACode(iPaymentRequest.getPaymentType()).get()).name();
			// For example, a wallet type "abc" matches a constant named ABC, because case is
			// ignored.
			if (!walletPMType.equalsIgnoreCase(requestedPMType)) {
				paymentTypeValidationResponse.put("error", ErrorMessages.INCONSISTENT_PAYMENT_PAYMENT_TYPE.format(requestedPMType, walletPMType));
				paymentTypeValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_ATTRIBUTE);
				paymentTypeValidationResponse.put("ATTRIBUTE", parameterMap.get("PaymentType"));
				paymentTypeValidationResponse.put("DPA_PROCESSING_STATUS", DPAPaymentProcessingStatus.TEMP_PROCESSING_ERROR);
				return paymentTypeValidationResponse;
			}
		}
		return paymentTypeValidationResponse;
	}

	private PrepareAuthorizationResponse createSuccessResponse(PrepareAuthorizationRequests.PrepareAuthorizationRequest prepareAuthorizationRequest,
															   Map<String, Object> paymentInformation) {
		PrepareAuthorizationResponse prepareAuthorizationResponse = new PrepareAuthorizationResponse();
		// The success message is the SUCCESS code's own string. No error id or attribute is set,
		// and "requestByPaytSrvcPrvdr" must be present in the payment information, or toString
		// fails.
		prepareAuthorizationResponse.setDigitalPaymentTransactionObject(createDigitalPaymentResponseObject(prepareAuthorizationRequest,
																										   DigitalPaymentTransactionResultCode.SUCCESS,
																										   DigitalPaymentTransactionResultCode.SUCCESS.toString(),
																										   null,
																										   null,
																										   paymentInformation.get("requestByPaytSrvcPrvdr").toString()));
		prepareAuthorizationResponse.setAuthorization(createAuthorizationObject(prepareAuthorizationRequest,
																				paymentInformation));
		return prepareAuthorizationResponse;
	}

	private Authorization createAuthorizationObject(PrepareAuthorizationRequests.PrepareAuthorizationRequest prepareAuthorizationRequest,
													Map<String, Object> paymentInformation) {
		Authorization authorization = new Authorization();
		
		// Currency and amount echo the request values, not amounts reported by the PSP.
		authorization.setAuthorizationCurrency(prepareAuthorizationRequest.getCurrency());
		authorization.setDetailedAuthorizationStatus(DPAPaymentProcessingStatus.SUCCESS.getId());
		authorization.setAuthorizedAmountInAuthznCrcy(prepareAuthorizationRequest.getAmount());
		String creationTimeDate = Utilities.getDateTime(paymentInformation.get("payment_intent_creation_datetime"));
		authorization.setAuthorizationDateTime(creationTimeDate);
		// the authorization expiration value set to 7 days after creation time
		String expirationTimeDate = Utilities.addTimeToExistingDate(creationTimeDate, 604800, ChronoUnit.SECONDS);
		authorization.setAuthorizationExpirationDateTme(expirationTimeDate);
		authorization.setAuthorizationByPaytSrvcPrvdr(prepareAuthorizationRequest.getAuthorizationId());

		return authorization;
	}

	@Override
	protected PrepareAuthorizationResponse createFailureResponse(PrepareAuthorizationRequests.PrepareAuthorizationRequest authorizationRequest,
																 DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode,
																 String errorMessage,
																 A2CErrorId a2cErrorId,
																 DPAPaymentProcessingStatus paymenProcessingStatus,
																 String missingAttribute,
																 String requestByPaytSrvcPrvdr) {
		// A null result code falls back to FAIL and a null error id to INTERNAL_ERROR, so every
		// failure response carries both.
		if(Objects.isNull(digitalPaymentTransactionResultCode)) {
			digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
		}

		if(Objects.isNull(a2cErrorId)) {
			a2cErrorId = A2CErrorId.INTERNAL_ERROR;
		}
		PrepareAuthorizationResponse prepareAuthorizationResponse = new PrepareAuthorizationResponse();
		prepareAuthorizationResponse.setDigitalPaymentTransactionObject(createDigitalPaymentResponseObject(authorizationRequest,
																										   digitalPaymentTransactionResultCode,
																										   errorMessage,
																										   a2cErrorId,
																										   missingAttribute,
																										   requestByPaytSrvcPrvdr));
		// An empty Authorization is still attached, so a serialized failure item has the same
		// shape as a success item.
		Authorization authorization = new Authorization();
		prepareAuthorizationResponse.setAuthorization(authorization);
		return prepareAuthorizationResponse;
	}

	@Override
	protected Map<String, Object> validatePaymentStatus(IPaymentRequest iPaymentRequest,
														Map<String, Object> paymentInformation,
														PaymentStatus paymentStatus) {
		// Null is returned when the status is requires_capture. An unrecognized status string
		// yields INVALID_RESPONSE_FROM_PSP. Any other recognized status yields
		// INCONSISTENT_ATTRIBUTE against "AuthorizationByPaytSrvcPrvdr".
		Map<String, Object> paymentStatusValidationResponse = null;

		// Check if PAYMENT_STATUS = requires_capture
		final Optional<PaymentStatus> optionalOfPaymentIntentStatus = PaymentStatus.getPaymentStatus((String)paymentInformation.get("status"));
		if (!optionalOfPaymentIntentStatus.isPresent()) {
			paymentStatusValidationResponse = new HashMap<String, Object>();
			paymentStatusValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_RESPONSE_FROM_PSP);
			paymentStatusValidationResponse.put("error",
					ErrorMessages.INVALID_PAYMET_STATUS.format(iPaymentRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
							paymentInformation.get("status"),
							iPaymentRequest.getAuthorizationId()));
		} else if (!PaymentStatus.REQUIRES_CAPTURE.equals(optionalOfPaymentIntentStatus.get())) {
			paymentStatusValidationResponse = new HashMap<String, Object>();
			paymentStatusValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INCONSISTENT_ATTRIBUTE);
			// parameterMap maps "authorizationId" to "AuthorizationByPaytSrvcPrvdr", so the error
			// names the external authorization attribute.
			paymentStatusValidationResponse.put("ATTRIBUTE", parameterMap.get("authorizationId"));
			paymentStatusValidationResponse.put("error",
					ErrorMessages.INCONSISTENT_PAYMENT_STATE.format(parameterMap.get("authorizationId"),
							iPaymentRequest.getAuthorizationId()));
		}
		return paymentStatusValidationResponse;
	}
}
