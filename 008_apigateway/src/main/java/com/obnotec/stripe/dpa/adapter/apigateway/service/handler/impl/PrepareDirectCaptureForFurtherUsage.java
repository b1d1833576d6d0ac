/*
 * Prepares a batch of direct-capture requests by checking each one against its payment-provider
 * charge and returns one transaction result per entry. handleRequest stores the adapter request
 * and parses the JSON payload into a list. processDirectCaptureRequest then runs four steps in
 * order for each entry: mandatory parameters, merchant account, charge retrieval, and charge
 * status. The first step that fails produces a failure transaction instead of continuing.
 * Per-request state lives in the adapterServiceRequest and chargeInformationMap fields, so
 * handleRequest must run before the private methods, which read both.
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
 * Prototype scope gives each lookup its own instance, so the per-request fields set during
 * handling are not shared with another lookup's request.
 */
@Service(value = "PrepareDirectCaptureForFurtherUsage")
@Scope("prototype")
public class PrepareDirectCaptureForFurtherUsage
		extends AbstractExternalPaymentServiceHandler<DirectCaptureRequest, DigitalPaymentTransaction> {

	// Parameters related to authorization API
	private static final String AMOUNT_PARAMETER = "AmountInPaymentCurrency";
	/**
	 * External parameter names; the constructor maps internal keys to them in parameterMap so
	 * validation results can name the attribute.
	 */
	private static final String CURRENCY_PARAMETER = "PaymentCurrency";
	private static final String AUTHORIZATION_PARAMETER = "PaymentByPaymentServicePrvdr";

	public static final String MERCHANT_ACC_PARAMETER = "MerchantAccount";

	public static final String PARAMETER_PAYMENT_TYPE = "PaymentType";

	public static final String AMOUNT_CAPTURED = "amount_captured";

	/**
	 * Method names passed to the logger so log entries show which step wrote them.
	 */
	public static final String METHOD_PROCESS_DIRECT_CAPTURE = "processDirectCaptureRequest()";
	public static final String METHOD_HANDLE_REQ = "handleRequest()";
	public static final String METHOD_PROCESS_LIST_OF_DC_REQUESTS = "processListOfDirectCaptureRequests()";

	@Autowired
	private Gson gson;

	/**
	 * Charge data for the entry currently being processed; each loop iteration overwrites it, and
	 * it is read afterwards for logging and for requestByPaytSrvcPrvdr.
	 */
	private Map<String, Object> chargeInformationMap;

	/**
	 * Fills the inherited parameterMap, mapping internal keys to external names; for example
	 * "authorizationId" maps to "PaymentByPaymentServicePrvdr", which validatePaymentStatus
	 * reports as the inconsistent ATTRIBUTE.
	 */
	public PrepareDirectCaptureForFurtherUsage() {
		parameterMap.put("amount", AMOUNT_PARAMETER);
		parameterMap.put("currency", CURRENCY_PARAMETER);
		parameterMap.put("Merchant", MERCHANT_ACC_PARAMETER);
		parameterMap.put("authorizationId", AUTHORIZATION_PARAMETER);
		parameterMap.put(PARAMETER_PAYMENT_TYPE, PARAMETER_PAYMENT_TYPE);
		parameterMap.put("status", PaymentStatus.SUCCEEDED.toString());
	}

	@Override
	public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest)
			throws ApiGatewayException {
		Map<String, String> responseMap = new HashMap<>();

		// Stored first because the processing methods take the logger, service URL, tenant id and
		// tid from this field rather than from parameters.
		this.adapterServiceRequest = adapterServiceRequest;

		// Without a payload nothing is parsed and a 500 is returned whose body is a JSON object
		// with a single "error" key.
		if (Objects.isNull(adapterServiceRequest.getRequestPayload())) {
			adapterServiceRequest.getLogger().error(ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format(), METHOD_HANDLE_REQ,
					new PaymentProcessingException(ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format()));
			responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
			return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
		}

		PrepareDirectCaptureRequest prepareDirectCaptureRequest = gson.fromJson(adapterServiceRequest.getRequestPayload(),
				PrepareDirectCaptureRequest.class);
		return this
				.processListOfDirectCaptureRequests(prepareDirectCaptureRequest.getListOfDirectCaptureRequests());
	}

	/**
	 * Processes multiple DirectCapture requests. Returns single ResponseEntity object with all
	 * the prepareDirectCapture responses appended.
	 */
	private ResponseEntity<String> processListOfDirectCaptureRequests(
			List<DirectCaptureRequest> listOfDirectCaptureRequests) {
		// Results are appended in input order, so the nth response belongs to the nth request.
		List<DigitalPaymentTransaction> listOfDirectCaptureResponse =
				new ArrayList<>(listOfDirectCaptureRequests.size());

		// Processes single Direct Capture request
		for (int index = 0; index < listOfDirectCaptureRequests.size(); index++) {
			DirectCaptureRequest directCaptureRequest = listOfDirectCaptureRequests.get(index);

			DigitalPaymentTransaction digitalPaymentTransactionObject;
			try {
				digitalPaymentTransactionObject = this.processDirectCaptureRequest(directCaptureRequest);
			} catch (ApiGatewayException ex) {
				ex.printStackTrace();
				adapterServiceRequest.getLogger().error(ex.getMessage(), METHOD_PROCESS_LIST_OF_DC_REQUESTS, ex);
				digitalPaymentTransactionObject = this.createFailureResponse(directCaptureRequest,
						DigitalPaymentTransactionResultCode.FAIL, ex.getMessage());
			}

			listOfDirectCaptureResponse.add(digitalPaymentTransactionObject);
		}

		// Wrap each transaction under the "DigitalPaymentTransaction" key.
		Map<String, List<Map<String, DigitalPaymentTransaction>>> responseMap = new HashMap<>();
		// Builds {"DirectCaptures":[{"DigitalPaymentTransaction":{...}}, ...]}; for two requests
		// the list holds two single-key maps.
		responseMap.put("DirectCaptures", listOfDirectCaptureResponse.stream().map(element -> {
			Map<String, DigitalPaymentTransaction> digitalPaymentTransactionRespMap = new HashMap<>();
			digitalPaymentTransactionRespMap.put("DigitalPaymentTransaction", element);
			return digitalPaymentTransactionRespMap;
		}).collect(Collectors.toList()));

		// The status is 200 whenever the loop finishes, even if every entry failed; each entry's
		// outcome is carried in its own transaction result code.
		return ResponseEntity.ok(gson.toJson(responseMap));
	}

	/**
	 * Process single Direct Capture request.
	 */
	private DigitalPaymentTransaction processDirectCaptureRequest(
			DirectCaptureRequest directCaptureRequest) {
		// Check for mandatory parameters
		Map<String, Object> requestParametersValidationResponse =
				this.checkMissingMandatoryParameters(directCaptureRequest);

		// Parameters are checked before the merchant lookup, so the lookup never runs with a
		// missing merchant account.
		if (this.hasError(requestParametersValidationResponse)) {
			return this.createFailureResponse(directCaptureRequest, requestParametersValidationResponse);
		}

		// Validate merchant details
		Map<String, Object> merchantValidationResponse =
				this.validateMerchantDetails(adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1],
						directCaptureRequest.getMerchantAccount(), adapterServiceRequest.getTenantId(),
						adapterServiceRequest.getTid());

		// A successful merchant validation map also carries "secretApiKey", which the charge
		// retrieval below uses.
		if (this.hasError(merchantValidationResponse)) {
			return this.createFailureResponse(directCaptureRequest, merchantValidationResponse);
		}

		/**
		 * Retrieves charge information using authorizationId(ChargeId). A StripeIOException
		 * is turned into a failure response.
		 */
		try {
			// The service URL is a comma-separated pair: element 0 is used for charge retrieval
			// and element 1 for merchant validation, so for "a,b" the charge comes from "a".
			chargeInformationMap = this.retrievePaymentInformation(
					adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0],
					directCaptureRequest.getAuthorizationId(), (String) merchantValidationResponse.get("secretApiKey"),
					adapterServiceRequest.getTid());
		} catch (StripeIOException e) {
			// The provider error info from the exception is converted into a failure transaction
			// for this entry only.
			return processStripeIOException(directCaptureRequest, e.getStripeErrorInfo());
		}

		adapterServiceRequest.getLogger().info(
				ApiGwMessages.PAYMENT_INFORMATION.format(directCaptureRequest.getDigitalPaymentTransactionObject()
						.getDigitalPaymentTransactionId(), directCaptureRequest.getAuthorizationId(),
						gson.toJson(chargeInformationMap)),
				METHOD_PROCESS_DIRECT_CAPTURE);

		// Validate service provider response.
		Map<String, Object> paymentStatusValidationResult = this.validatePaymentInformation(directCaptureRequest,
				chargeInformationMap);

		// A non-empty validation result ends this entry with a failure built from that map.
		if (this.hasError(paymentStatusValidationResult)) {
			return this.createFailureResponse(directCaptureRequest, paymentStatusValidationResult);
		}

		// Logs the result if record is successfully captured.
		adapterServiceRequest.getLogger().info(
				ApiGwMessages.SUCCESS_PREPARE_AUTHORIZATION_RESPONSE
						.format(directCaptureRequest.getDigitalPaymentTransactionObject()
								.getDigitalPaymentTransactionId(), directCaptureRequest.getAuthorizationId(),
								chargeInformationMap.get("status")),
				METHOD_PROCESS_DIRECT_CAPTURE);

		// On success the result code is SUCCESS, the message is its string form, no error id or
		// missing attribute is set, and the provider reference comes from the retrieved charge.
		return createDigitalPaymentResponseObject(directCaptureRequest,
				DigitalPaymentTransactionResultCode.SUCCESS, DigitalPaymentTransactionResultCode.SUCCESS.toString(), null,
				null, this.chargeInformationMap.get("requestByPaytSrvcPrvdr").toString());
	}

	/**
	 * Fills in defaults before building the object: a null result code becomes FAIL and a null
	 * error id becomes INTERNAL_ERROR.
	 */
	@Override
	protected DigitalPaymentTransaction createFailureResponse(DirectCaptureRequest directCaptureRequest,
			DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage,
			A2CErrorId a2cErrorId, DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute,
			String requestByPaytSrvcPrvdr) {
		if (Objects.isNull(digitalPaymentTransactionResultCode)) {
			digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
		}

		if (Objects.isNull(a2cErrorId)) {
			a2cErrorId = A2CErrorId.INTERNAL_ERROR;
		}

		return this.createDigitalPaymentResponseObject(directCaptureRequest, digitalPaymentTransactionResultCode,
				errorMessage, a2cErrorId, missingAttribute, requestByPaytSrvcPrvdr);
	}

	/**
	 * Returns null when the charge status is SUCCEEDED or CHARGE_PENDING; otherwise it returns a
	 * map with A2C_ERROR_ID and "error" entries.
	 */
	@Override
	protected Map<String, Object> validatePaymentStatus(IPaymentRequest iPaymentRequest,
			Map<String, Object> paymentInformation, PaymentStatus paymentStatus) {
		Map<String, Object> paymentStatusValidationResponse = null;

		final Optional<PaymentStatus> optionalOfPaymentIntentStatus =
				PaymentStatus.getPaymentStatus((String) paymentInformation.get("status"));

		// A status string that PaymentStatus.getPaymentStatus does not recognise is treated as an
		// invalid provider response.
		if (!optionalOfPaymentIntentStatus.isPresent()) {
			/**
			 * Status returned from service provider is invalid.
			 */
			paymentStatusValidationResponse = new HashMap<>();
			paymentStatusValidationResponse.put("A2C_ERROR_ID",
					A2CErrorId.INVALID_RESPONSE_FROM_PSP);
			paymentStatusValidationResponse.put("error",
					ErrorMessages.INVALID_PAYMET_STATUS.format(
							iPaymentRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
							paymentInformation.get("status"),
							iPaymentRequest.getAuthorizationId()));
			return paymentStatusValidationResponse;
		}

		// A recognised status other than succeeded or pending is reported as
		// INCONSISTENT_ATTRIBUTE, and ATTRIBUTE names the authorization parameter.
		if (!PaymentStatus.SUCCEEDED.equals(optionalOfPaymentIntentStatus.get())
				&& !PaymentStatus.CHARGE_PENDING.equals(optionalOfPaymentIntentStatus.get())) {
			// Payment status returned from service provider is neither succeeded nor pending.
			paymentStatusValidationResponse = new HashMap<>();
			paymentStatusValidationResponse.put("A2C_ERROR_ID",
					A2CErrorId.INCONSISTENT_ATTRIBUTE);
			paymentStatusValidationResponse.put("ATTRIBUTE",
					this.parameterMap.get("authorizationId"));
			paymentStatusValidationResponse.put("error", ErrorMessages.INCONSISTENT_PAYMENT_STATE.format(
					this.parameterMap.get("authorizationId"), iPaymentRequest.getAuthorizationId()));
		}
		// Null here means the status passed the check.
		return paymentStatusValidationResponse;
	}
}
