/*
 * Handles a batch of card authorization requests for a fraud check. handleRequest keeps the
 * incoming adapter request, parses its JSON payload with Gson and passes the list to
 * processListOfAuthorizationRequests, which runs processAuthorizationRequest on each entry. Each
 * entry is checked for mandatory fields, its merchant account is validated against the second
 * entry of the comma-separated service URL, and the payment is then looked up with the first entry
 * and the merchant's secret key. Results become success or failure responses that keep the request
 * order. The stored adapter request is shared state, so handleRequest must run before the
 * per-request methods.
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
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.Authorization;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.CardAuthorizationRequestsHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.CardAuthorizationRequestsHolder.CardAuthorizationRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.CardAuthorizationResponse;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.CardAuthorizationResponses;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

/**
 * class generates adapter response by creating request to external service
 * ( Stripe ) and process the response
 *
 * @implNote all the validations and parsing for the request and responses
 * happen in this class.
 *
 */
@Service("AuthorizationForFraudCheck")
@Scope("prototype")
public class AuthorizationForFraudCheck extends
		AbstractExternalPaymentServiceHandler<CardAuthorizationRequestsHolder.CardAuthorizationRequest, CardAuthorizationResponse> {

	/**
	 * the request parameters for the authorize payment.
	 */
	public static final String PARAMETER_AUTH_BY_PAYMENT_SRVC_PRVDR = "AuthorizationByPaytSrvcPrvdr";

	/**
	 * the request parameter of the merchant account
	 */
	private static final String PARAMETER_MERCHANT_ACC = "Account";

	/**
	 * Method name passed to the logger and to processStripeIOException to tag messages from this
	 * flow.
	 */
	private static final String METHOD_PROCESS_AUTHORIZATION_REQ = "processAuthorizationForFraudCheckRequest()";
	/**
	 * Read by createAuthorizationObject, where only a non-null negative value replaces the
	 * request's amount in the built Authorization.
	 */
	private BigDecimal amount;

	/**
	 * Reads the request payload and writes every JSON body this handler returns.
	 */
	@Autowired
	private Gson gson;

	/**
	 * registers the names reported for missing mandatory parameters
	 */
	public AuthorizationForFraudCheck() {
		// Maps lookup keys to the names reported in missing-parameter errors. The key "Merchant"
		// reports as "Account", so a request without a merchant account gets an error naming
		// Account.
		parameterMap.put(PARAMETER_AUTH_BY_PAYMENT_SRVC_PRVDR, PARAMETER_AUTH_BY_PAYMENT_SRVC_PRVDR);
		parameterMap.put("Merchant", PARAMETER_MERCHANT_ACC);
	}

	@Override
	public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest)
			throws ApiGatewayException {
		// Kept in the inherited field because processAuthorizationRequest and
		// authorizationRetrieve read the service info, tenant, tid and logger from it.
		this.adapterServiceRequest = adapterServiceRequest;

		// Without a payload there is nothing to parse, so the caller gets HTTP 500 with a JSON
		// object holding a single error entry instead of a batch response.
		if (Objects.isNull(adapterServiceRequest.getRequestPayload())) {
			Map<String, String> responseMap = new HashMap<>();
			responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
			return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
		}

		CardAuthorizationRequestsHolder cardAuthorizationRequests = gson
				.fromJson(adapterServiceRequest.getRequestPayload(), CardAuthorizationRequestsHolder.class);

		return processListOfAuthorizationRequests(cardAuthorizationRequests.getListOfAuthorizationRequest());
	}

	/**
	 * method is loop through the list of requests, process the each request, and
	 * return the responses in the same order
	 * 
	 * @param listOfAuthorizationRequest requests for processing
	 * @return list of responses for all the requests
	 */
	private ResponseEntity<String> processListOfAuthorizationRequests(
			List<CardAuthorizationRequest> listOfAuthorizationRequest) {
		CardAuthorizationResponses cardAuthorizationResponses = new CardAuthorizationResponses();

		List<CardAuthorizationResponse> listOfAuthorizationResponse = new ArrayList<>(listOfAuthorizationRequest.size());

		// The index loop adds responses in request order, so the response list has the same length
		// and order as the request list.
		for (int index = 0; index < listOfAuthorizationRequest.size(); index++) {
			CardAuthorizationRequest authorizationRequest = listOfAuthorizationRequest.get(index);
			CardAuthorizationResponse cardAuthorizationResponse = null;
			try {
				cardAuthorizationResponse = processAuthorizationRequest(authorizationRequest);
			} catch (ApiGatewayException ex) {
				ex.printStackTrace();
				cardAuthorizationResponse = createFailureResponse(authorizationRequest,
						DigitalPaymentTransactionResultCode.FAIL, ex.getMessage());
			}
			listOfAuthorizationResponse.add(cardAuthorizationResponse);
		}

		cardAuthorizationResponses.setListOfAuthorizationResponse(listOfAuthorizationResponse);

		return ResponseEntity.ok(gson.toJson(cardAuthorizationResponses));
	}

	/**
	 * the process for one payment request. validate the received request and create
	 * success/failure response based on the status of the process
	 * 
	 * @param authorizationRequest the payment request
	 * @return the response for the payment request
	 */
	public CardAuthorizationResponse processAuthorizationRequest(CardAuthorizationRequest authorizationRequest) {

		// The checks run in order and stop at the first map that hasError flags: missing fields,
		// then merchant validation, then the payment lookup.
		Map<String, Object> requestParametersValidationResponse = checkMissingMandatoryParameters(authorizationRequest);

		if (hasError(requestParametersValidationResponse)) {
			return createFailureResponse(authorizationRequest, requestParametersValidationResponse);
		}

		// Index 1 of the comma-separated service URL is used for merchant validation. The returned
		// map also carries the secretApiKey that authorizationRetrieve needs.
		Map<String, Object> merchantValidationResponse = validateMerchantDetails(
				adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1],
				authorizationRequest.getMerchant1().getAccount(), adapterServiceRequest.getTenantId(),
				adapterServiceRequest.getTid());

		if (hasError(merchantValidationResponse)) {
			return createFailureResponse(authorizationRequest, merchantValidationResponse);
		}

		Map<String, Object> authorizationInformation = null;

		try {
			authorizationInformation = authorizationRetrieve(authorizationRequest, merchantValidationResponse);
		} catch (StripeIOException ex) {
			return processStripeIOException(authorizationRequest, ex.getStripeErrorInfo(),
					METHOD_PROCESS_AUTHORIZATION_REQ);
		}

		if (hasError(authorizationInformation)) {
			return createFailureResponse(authorizationRequest, authorizationInformation);
		}

		adapterServiceRequest.getLogger().info(
				ApiGwMessages.SUCCESS_AUTHORIZATION.format(
						authorizationRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
						authorizationRequest.getAuthorizationByPaytSrvcPrvdr(), null),
				METHOD_PROCESS_AUTHORIZATION_REQ);

		return createSuccessResponse(authorizationRequest, authorizationInformation);
	}

	/**
	 * method is to perform get authorization information from Stripe
	 * 
	 * @param authorizationRequest     request details for authorization
	 * @param merchantValidationResponse merchant response details
	 * @return details of the authorization
	 */
	private Map<String, Object> authorizationRetrieve(CardAuthorizationRequest authorizationRequest,
			Map<String, Object> merchantValidationResponse) {
		// Index 0 of the comma-separated service URL is the payment lookup endpoint. The request's
		// provider authorization id and the merchant's secret key select the payment.
		Map<String, Object> paymentIntentResult = retrievePaymentInformation(
				adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0],
				authorizationRequest.getAuthorizationByPaytSrvcPrvdr(),
				(String) merchantValidationResponse.get("secretApiKey"), adapterServiceRequest.getTid());

		Map responseMap = paymentIntentResult;

		// A null lookup result is raised as a PaymentProcessingException instead of being
		// returned.
		if (Objects.isNull(responseMap)) {
			throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_GET_AUTHORIZATION_INFORMATION.format(responseMap));
		}
		return responseMap;
	}

	/**
	 * method is to create success response for the performed authorization
	 * 
	 * @param authorizationRequest request details
	 * @param paymentResponse      response details
	 * @return success response created for the authorization
	 */
	private CardAuthorizationResponse createSuccessResponse(CardAuthorizationRequest authorizationRequest,
			Map<String, Object> paymentResponse) {
		CardAuthorizationResponse cardAuthorizationResponse = new CardAuthorizationResponse();

		cardAuthorizationResponse.setDigitalPaymentTransactionObject(createDigitalPaymentResponseObject(
				authorizationRequest, DigitalPaymentTransactionResultCode.SUCCESS, null));

		Authorization authorization = createAuthorizationObject(authorizationRequest,
				DPAPaymentProcessingStatus.SUCCESS, DPAPaymentProcessingStatus.SUCCESS.getDescription());

		// Values from the payment lookup override the defaults that createAuthorizationObject
		// copied from the request. The provider id set here is replaced further down by the
		// request's own id.
		authorization.setAuthorizationByPaytSrvcPrvdr((String) paymentResponse.get("PaymentIntentId"));
		authorization.setAuthorizationDateTime(Utilities.getDateTime(paymentResponse.get("payment_intent_creation_datetime")));
		// Expiration is fixed at seven days after the authorization time; for example, an
		// authorization created at noon on day 1 expires at noon on day 8.
		authorization.setAuthorizationExpirationDateTme(Utilities.addTimeToExistingDate(authorization.getAuthorizationDateTime(), 7, ChronoUnit.DAYS));
		authorization.setRequestByPaytSrvcPrvdr((String) paymentResponse.get("requestByPaytSrvcPrvdr"));
		// Maps the provider risk level to the response fraud-risk code: normal to NONE, elevated
		// to ELEVATED, highest to SEVERE, not_assessed_risk_level to NOT_DETERMINED and unknown to
		// ERRONEOUS. Any other value leaves the fraud risk unset.
		if(paymentResponse.get("riskLevel").equals("normal"))
		{
			authorization.setDigitalPaymentFraudRisk("NONE");

		}
		else if(paymentResponse.get("riskLevel").equals("elevated"))
		{
			authorization.setDigitalPaymentFraudRisk("ELEVATED");
			
		}
		else if(paymentResponse.get("riskLevel").equals("highest"))
		{
			authorization.setDigitalPaymentFraudRisk("SEVERE");

		}
		else if(paymentResponse.get("riskLevel").equals("not_assessed_risk_level"))
		{
			authorization.setDigitalPaymentFraudRisk("NOT_DETERMINED");

		}
		else if(paymentResponse.get("riskLevel").equals("unknown"))
		{
			authorization.setDigitalPaymentFraudRisk("ERRONEOUS");

		}
		authorization.setAuthorizedAmountInAuthznCrcy((String) paymentResponse.get("amount"));
		authorization.setAuthorizationCurrency((String) paymentResponse.get("currency"));
		// Puts back the request's provider authorization id, so the response echoes what the
		// caller sent instead of the PaymentIntentId from the lookup.
		authorization.setAuthorizationByPaytSrvcPrvdr(authorizationRequest.getAuthorizationByPaytSrvcPrvdr());
		cardAuthorizationResponse.setAuthorization(authorization);

		return cardAuthorizationResponse;
	}

	/**
	 * method is used to construct the Authorization object
	 * 
	 * @param authorizationRequest     request details
	 * @param dpaPaymentProcessingStatus the process status
	 * @param message                  description for the process status
	 * @return details of the authorization
	 */
	private Authorization createAuthorizationObject(CardAuthorizationRequest authorizationRequest,
			DPAPaymentProcessingStatus dpaPaymentProcessingStatus, String message) {
		Authorization authorization = new Authorization();
		// Starts from request values: the customer account number goes into the acquirer
		// authorization field.
		authorization.setAuthorizationByAcquirer(authorizationRequest.getCustomerAccountNumber());
		authorization.setAuthorizationCurrency(authorizationRequest.getAuthorizationCurrency());
		// For example, an amount of null or 10 keeps the request's amount string, while an amount
		// of -5 sets it to "-5".
		if (!Objects.isNull(amount) && amount.compareTo(BigDecimal.ZERO) < 0) {
			authorization.setAuthorizedAmountInAuthznCrcy(String.valueOf(amount));
		} else {
			authorization.setAuthorizedAmountInAuthznCrcy(authorizationRequest.getAmountInAuthorizationCurrency());
		}
		authorization.setDetailedAuthorizationStatus(dpaPaymentProcessingStatus.getId());
		authorization.setAuthorizationStatusName(message);

		return authorization;
	}

	@Override
	protected CardAuthorizationResponse createFailureResponse(CardAuthorizationRequest authorizationRequest,
			DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage,
			A2CErrorId a2cErrorId, DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute,
			String requestByPaytSrvcPrvdr) {
		// A null result code falls back to FAIL and a null error id falls back to INTERNAL_ERROR,
		// so the response object has both set.
		if (Objects.isNull(digitalPaymentTransactionResultCode)) {
			digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
		}
		if (Objects.isNull(a2cErrorId)) {
			a2cErrorId = A2CErrorId.INTERNAL_ERROR;
		}
		CardAuthorizationResponse failCardAuthResponse = new CardAuthorizationResponse();
		failCardAuthResponse.setDigitalPaymentTransactionObject(createDigitalPaymentResponseObject(
				authorizationRequest, digitalPaymentTransactionResultCode, errorMessage, a2cErrorId, missingAttribute,
				requestByPaytSrvcPrvdr));

		// Any code other than SUCCESS gets an empty Authorization. Only SUCCESS builds one from
		// the request, using the given processing status and message.
		if (!digitalPaymentTransactionResultCode.equals(DigitalPaymentTransactionResultCode.SUCCESS)) {
			failCardAuthResponse.setAuthorization(new Authorization());
		} else {
			failCardAuthResponse.setAuthorization(createAuthorizationObject(authorizationRequest,
					paymenProcessingStatus, errorMessage));
		}
		return failCardAuthResponse;
	}

	/**
	 * method is to validate the parameters of the authorization request
	 * mandatory fields
	 * 
	 * @param cardAuthorizationRequest request details
	 * @return the response with an error message for a missing mandatory field
	 *         of the authorization request, empty otherwise.
	 */
	protected Map<String, Object> checkMissingMandatoryParameters(CardAuthorizationRequest cardAuthorizationRequest) {
		Map<String, Object> validationResponse = new HashMap<>();
		String missingAttr = null;
		// Both checks run and the later one overwrites missingAttr, so when the provider id and
		// the merchant account are both missing, only Account is reported.
		if (Objects.isNull(cardAuthorizationRequest.getAuthorizationByPaytSrvcPrvdr())) {
			missingAttr = parameterMap.get(PARAMETER_AUTH_BY_PAYMENT_SRVC_PRVDR);
		}

		if (Objects.isNull(cardAuthorizationRequest.getMerchant1().getAccount())) {
			missingAttr = parameterMap.get("Merchant");
		}

		// The returned map is empty when nothing is missing. Otherwise it holds the attribute
		// name, the error id and the formatted message under "error".
		if (!Objects.isNull(missingAttr)) {
			validationResponse.put("ATTRIBUTE", missingAttr);
			validationResponse.put("A2C_ERROR_ID", A2CErrorId.MISSING_MANDATORY_ATTRIBUTE);
			validationResponse.put("error", ErrorMessages.PARAMETER_NOT_PROVIDED.format(missingAttr));
			return validationResponse;
		}
		return validationResponse;
	}

}
