/*
 * Handles a batch request that checks card authorizations made earlier with a payment service
 * provider before a direct capture; it does not capture anything itself. handleRequest parses the
 * JSON payload and passes each DirectCaptureRequest through processDirectCaptureRequest. That
 * method runs a fixed chain: mandatory fields, merchant details, charge lookup, charge status,
 * then the payment method on the charge. The first failing step turns into a failure
 * DigitalPaymentTransaction for that request only, so the other requests in the batch still run.
 * The request stored by handleRequest is kept in an instance field that every later step reads,
 * which is why the bean is prototype-scoped.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.ApiGatewayException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.PaymentProcessingException;
import com.obnotec.stripe.dpa.adapter.apigateway.exception.StripeIOException;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ApiGwMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.logger.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.A2CErrorId;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.AbstractExternalPaymentServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.DPAPaymentProcessingStatus;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.DigitalPaymentTransactionResultCode;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.PaymentStatus;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.DigitalPaymentTransaction;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PrepareDirectCaptureRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PrepareDirectCaptureRequest.DirectCaptureRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance, so the adapterServiceRequest field set
 * in handleRequest is not shared with another lookup's handler.
 */
@Service("PrepareCardDirectCaptureForFurtherUsageServiceHandler")
@Scope("prototype")
public class PrepareCardDirectCaptureForFurtherUsageServiceHandler
		extends AbstractExternalPaymentServiceHandler<DirectCaptureRequest, DigitalPaymentTransaction> {
	/**
	 * External attribute names that the constructor puts into parameterMap; they appear in
	 * missing-attribute and inconsistency error responses.
	 */
	private static final String AMOUNT_PARAMETER = "AmountInPaymentCurrency";
	private static final String CURRENCY_PARAMETER = "PaymentCurrency";
	private static final String AUTHORIZATION_PARAMETER = "PaymentByPaymentServicePrvdr";
	public static final String MERCHANT_ACC_PARAMETER = "MerchantAccount";
	private static final String PARAMETER_PAYMENT_CARD_BY_PSP = "PaytCardByPaytServiceProvider";

	public static final String AMOUNT_CAPTURED = "amount_captured";
	/**
	 * Method labels passed to the logger alongside messages.
	 */
	public static final String METHOD_PROCESS_DIRECT_CAPTURE = "processDirectCaptureRequest()";
	public static final String METHOD_PROCESS_LIST_OF_DC_REQUESTS = "processListOfDirectCaptureRequests()";
	private static final String METHOD_HANDLE_REQUEST = "handleRequest()";

	/**
	 * Injected JSON mapper, used to parse the payload, serialize responses and log the retrieved
	 * charge.
	 */
	@Autowired
	private Gson gson;

	/**
	 * Maps request-side keys to external attribute names, e.g. "currency" to "PaymentCurrency", so
	 * validation can report the outside name of a missing field.
	 */
	public PrepareCardDirectCaptureForFurtherUsageServiceHandler() {
		/*
		 * Initialize parameter mapping.
		 */
		parameterMap.put("amount", AMOUNT_PARAMETER);
		parameterMap.put("currency", CURRENCY_PARAMETER);
		parameterMap.put("Merchant", MERCHANT_ACC_PARAMETER);
		parameterMap.put("authorizationId", AUTHORIZATION_PARAMETER);
		parameterMap.put(PARAMETER_PAYMENT_CARD_BY_PSP, PARAMETER_PAYMENT_CARD_BY_PSP);
		parameterMap.put("status", PaymentStatus.SUCCEEDED.toString());
	}

	@Override
	public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest)
			throws ApiGatewayException {
		// Must be set before anything else, because the validation and logging steps read the
		// service info, tenant, tid and logger from this field.
		this.adapterServiceRequest = adapterServiceRequest;
		/*
		 * If request body is not provided, fail the request processing.
		 */
		if (Objects.isNull(adapterServiceRequest.getRequestPayload())) {
			Map<String, String> responseMap = new HashMap<>();
			adapterServiceRequest.getLogger().error(ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format(),
					METHOD_HANDLE_REQUEST, new PaymentProcessingException(
							ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format()));
			responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
			return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
		}
		/*
		 * Parse the request payload.
		 */
		PrepareDirectCaptureRequest prepareDirectCaptureRequest = gson.fromJson(adapterServiceRequest.getRequestPayload(),
				PrepareDirectCaptureRequest.class);
		/*
		 * Process list of "DirectCapture" objects and return the response.
		 */
		return processListOfDirectCaptureRequests(prepareDirectCaptureRequest.getListOfDirectCaptureRequests());
	}

	/*
	 * This method executes a list of "DirectCapture" requests.
	 */
	private ResponseEntity<String> processListOfDirectCaptureRequests(
			List<DirectCaptureRequest> listOfDirectCaptureRequests) {
		List<DigitalPaymentTransaction> listOfDirectCaptureResponse = new ArrayList<>(listOfDirectCaptureRequests.size());
		/*
		 * Process each request in the list of "DirectCapture" objects.
		 */
		for (int index = 0; index < listOfDirectCaptureRequests.size(); index++) {
			DirectCaptureRequest directCaptureRequest = listOfDirectCaptureRequests.get(index);
			DigitalPaymentTransaction digitalPaymentTransactionObject;
			try {
				// Any ApiGatewayException from one request is logged and turned into a FAIL entry
				// carrying the exception message, so one bad request does not abort the rest of
				// the batch.
				digitalPaymentTransactionObject = processDirectCaptureRequest(directCaptureRequest);
			} catch (ApiGatewayException ex) {
				ex.printStackTrace();
				adapterServiceRequest.getLogger().error(ex.getMessage(), METHOD_PROCESS_LIST_OF_DC_REQUESTS, ex);
				digitalPaymentTransactionObject = createFailureResponse(directCaptureRequest,
						DigitalPaymentTransactionResultCode.FAIL, ex.getMessage());
			}
			listOfDirectCaptureResponse.add(digitalPaymentTransactionObject);
		}

		// Builds {"DirectCaptures":[{"DigitalPaymentTransaction":{...}}, ...]}, wrapping each
		// result in its own single-key map.
		Map<String, List<Map<String, DigitalPaymentTransaction>>> responseMap = new HashMap<>();
		responseMap.put("DirectCaptures", listOfDirectCaptureResponse.stream().map(element -> {
			Map<String, DigitalPaymentTransaction> digitalPaymentTransactionRespMap = new HashMap<>();
			digitalPaymentTransactionRespMap.put("DigitalPaymentTransaction", element);
			return digitalPaymentTransactionRespMap;
		}).collect(Collectors.toList()));
		// HTTP 200 is returned even when some or all entries report failure; per-request outcomes
		// live in each transaction's result code.
		return ResponseEntity.ok(gson.toJson(responseMap));
	}

	/*
	 * This method executes single "DirectCapture" request and returns the response.
	 * This response is wrapped up in "DirectCapture" response that contains several
	 * "DirectCapture" response objects.
	 */
	private DigitalPaymentTransaction processDirectCaptureRequest(DirectCaptureRequest directCaptureRequest){
		/*
		 * Check presence of all required parameter values in the request.
		 */
		Map<String, Object> requestParametersValidationResponse = checkMissingMandatoryParameters(directCaptureRequest);
		// Each check below returns early with a failure object, so later checks assume the earlier
		// ones passed, e.g. the card comparison relies on the card id being non-null.
		if (hasError(requestParametersValidationResponse)) {
			return createFailureResponse(directCaptureRequest, requestParametersValidationResponse);
		}
		
		/*
		 * Validate merchant details.
		 */
		Map<String, Object> merchantValidationResponse = validateMerchantDetails(
				adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1], directCaptureRequest.getMerchantAccount(), adapterServiceRequest.getTenantId(),
				adapterServiceRequest.getTid());
		if (hasError(merchantValidationResponse)) {
			return createFailureResponse(directCaptureRequest, merchantValidationResponse);
		}

		/*
		 * Get payment information
		 */
		Map<String, Object> chargeInformationMap = null;
		try {
			// The secret API key comes from the merchant validation response, so this lookup has
			// to run after merchant validation succeeds.
			chargeInformationMap = retrievePaymentInformation(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0],
					directCaptureRequest.getAuthorizationId(), (String) merchantValidationResponse.get("secretApiKey"),
					adapterServiceRequest.getTid());
		} catch (StripeIOException e) {
			// A provider I/O failure is converted from its Stripe error info into a failure
			// transaction rather than rethrown.
			return processStripeIOException(directCaptureRequest, e.getStripeErrorInfo());
		}

		adapterServiceRequest.getLogger().info(ApiGwMessages.PAYMENT_INFORMATION.format(
				directCaptureRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
				directCaptureRequest.getAuthorizationId(), gson.toJson(chargeInformationMap)),
				METHOD_PROCESS_DIRECT_CAPTURE);

		Map<String, Object> paymentStatusValidationResult = validatePaymentInformation(directCaptureRequest, chargeInformationMap);
		if (hasError(paymentStatusValidationResult)) {
			return createFailureResponse(directCaptureRequest, paymentStatusValidationResult);
		}
		
		// Compares the "payment_method" of the retrieved charge with the card id sent in the
		// request.
		Map<String, Object> paymentMethodValidationResponse = validatePaymentMethodInformation(directCaptureRequest, (String)chargeInformationMap.get("payment_method"));
		if (hasError(paymentMethodValidationResponse)) {
			return createFailureResponse(directCaptureRequest, paymentMethodValidationResponse);
		}
		
		adapterServiceRequest.getLogger().info(ApiGwMessages.SUCCESS_PREPARE_AUTHORIZATION_RESPONSE.format(
				directCaptureRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
				directCaptureRequest.getAuthorizationId(), chargeInformationMap.get("status")),
				METHOD_PROCESS_DIRECT_CAPTURE);
		// On success the message is simply the SUCCESS code's string form.
		return createDigitalPaymentResponseObject(directCaptureRequest,
				DigitalPaymentTransactionResultCode.SUCCESS, DigitalPaymentTransactionResultCode.SUCCESS.toString());
	}

	@Override
	protected DigitalPaymentTransaction createFailureResponse(
			DirectCaptureRequest directCaptureRequest,
			DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage,
			A2CErrorId a2cErrorId, DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute,
			String requestByPaytSrvcPrvdr) {
		// Null result codes default to FAIL and null error ids to INTERNAL_ERROR, so every failure
		// response carries both values.
		if (Objects.isNull(digitalPaymentTransactionResultCode)) {
			digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
		}
		if (Objects.isNull(a2cErrorId)) {
			a2cErrorId = A2CErrorId.INTERNAL_ERROR;
		}
		return createDigitalPaymentResponseObject(directCaptureRequest, digitalPaymentTransactionResultCode,
				errorMessage, a2cErrorId, missingAttribute, requestByPaytSrvcPrvdr);
	}

	@Override
	protected Map<String, Object> checkMissingMandatoryParameters(IPaymentRequest iPaymentRequest) {
		/*
		 * Validate all parameter attributes of DirectCapture request.
		 */
		Map<String, Object> validationResponse = new HashMap<>();
		// Checks run in a fixed order and only the first missing field is reported; e.g. amount
		// present and currency null gives ATTRIBUTE "PaymentCurrency" and stops there.
		String missingAttr = null;
		if (Objects.isNull(iPaymentRequest.getAmount())) {
			missingAttr = parameterMap.get("amount");
		} else if (Objects.isNull(iPaymentRequest.getCurrency())) {
			missingAttr = parameterMap.get("currency");
		} else if (Objects.isNull(iPaymentRequest.getAuthorizationId())) {
			missingAttr = parameterMap.get("authorizationId");
		} else if (Objects.isNull(iPaymentRequest.getMerchant())) {
			missingAttr = parameterMap.get("Merchant");
		} else if (Objects.isNull(((DirectCaptureRequest)iPaymentRequest).getPaytCardByPaytServiceProvider())) {
			missingAttr = parameterMap.get(PARAMETER_PAYMENT_CARD_BY_PSP);
		}
		// A missing field yields ATTRIBUTE, A2C_ERROR_ID MISSING_MANDATORY_ATTRIBUTE and a
		// formatted error; when every field is present the returned map is empty.
		if (!Objects.isNull(missingAttr)) {
			validationResponse.put("ATTRIBUTE", missingAttr);
			validationResponse.put("A2C_ERROR_ID", A2CErrorId.MISSING_MANDATORY_ATTRIBUTE);
			validationResponse.put("error", ErrorMessages.PARAMETER_NOT_PROVIDED.format(missingAttr));
			return validationResponse;
		}
		return validationResponse;
	}

	@Override
	protected Map<String, Object> validatePaymentType(IPaymentRequest iPaymentRequest, Map<String, Object> paymentInformation) {
		return null;
	}

	@Override
	protected Map<String, Object> validatePaymentStatus(IPaymentRequest iPaymentRequest, Map<String, Object> paymentInformation, PaymentStatus paymentStatus) {
		/*
		 * Only succeeded or pending charges are accepted.
		 */
		Map<String, Object> paymentStatusValidationResponse = null;
		// The charge "status" string is mapped to a PaymentStatus; an empty Optional means the
		// provider sent a status this enum does not know.
		Optional<PaymentStatus> optionalOfPaymentIntentStatus = PaymentStatus
				.getPaymentStatus((String) paymentInformation.get("status"));
		// An unrecognised status is reported as an invalid provider response, with the transaction
		// id, the raw status and the authorization id in the message.
		if (!optionalOfPaymentIntentStatus.isPresent()) {
			paymentStatusValidationResponse = new HashMap<>();
			paymentStatusValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_RESPONSE_FROM_PSP);
			paymentStatusValidationResponse.put("error",
					ErrorMessages.INVALID_PAYMET_STATUS.format(
							iPaymentRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
							paymentInformation.get("status"), iPaymentRequest.getAuthorizationId()));
			return paymentStatusValidationResponse;
		}
		// A known status other than SUCCEEDED or CHARGE_PENDING, e.g. one marking a failed charge,
		// is reported as inconsistent against the "PaymentByPaymentServicePrvdr" attribute.
		if (!PaymentStatus.SUCCEEDED.equals(optionalOfPaymentIntentStatus.get()) && !PaymentStatus.CHARGE_PENDING.equals(optionalOfPaymentIntentStatus.get())) {
			paymentStatusValidationResponse = new HashMap<>();
			paymentStatusValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INCONSISTENT_ATTRIBUTE);
			paymentStatusValidationResponse.put("ATTRIBUTE", parameterMap.get("authorizationId"));
			paymentStatusValidationResponse.put("error",
					ErrorMessages.INCONSISTENT_PAYMENT_STATE.format(parameterMap.get("authorizationId"),
							iPaymentRequest.getAuthorizationId()));
		}
		// Returns null when the status is accepted and a populated map when it is rejected.
		return paymentStatusValidationResponse;
	}

	
	/**
	 * Returns null when the request's card id equals the charge's payment method id; otherwise it
	 * returns a CARD_AUTHORIZATION_MISMATCH error map.
	 */
	private Map<String, Object> validatePaymentMethodInformation(DirectCaptureRequest directCaptureRequest,  String paymentMethodIdAssociatedWithAuthorization) {
		// The request's card id is known to be non-null from the mandatory check; a null payment
		// method on the charge compares unequal and is reported as a mismatch.
		if (!directCaptureRequest.getPaytCardByPaytServiceProvider().equals(paymentMethodIdAssociatedWithAuthorization)) {
			Map<String, Object> validationResponse = new HashMap<>();
			validationResponse.put("A2C_ERROR_ID", A2CErrorId.CARD_AUTHORIZATION_MISMATCH);
			validationResponse.put("error", ErrorMessages.MISMATCH_PM_ID.format());
			return validationResponse;
		}
		return null;
	}
}
