/*
 * Reauthorizes held card payments on Stripe by creating a new PaymentIntent from an existing
 * authorized one and then cancelling the old one. handleRequest parses a batch of reauthorization
 * requests from the JSON payload and sends each through processReauthorizationRequest. That method
 * validates the mandatory fields and the merchant, fetches the existing PaymentIntent, checks its
 * amount, currency and requires_capture status, creates the new PaymentIntent and cancels the old.
 * The comma-separated service URL supplies four endpoints by position: index 0 retrieves a
 * PaymentIntent, 1 validates the merchant, 2 creates a PaymentIntent and 3 cancels one.
 * Per-request state lives in instance fields, so each step relies on the earlier steps having set
 * them.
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
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.AuthorizationCancellationRequestBody;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.DigitalPaymentTransaction;
import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.InvoiceDetails;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PaymentRequestBody;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.Reauthorization;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.ReauthorizationRequestHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.ReauthorizationRequestHolder.ReauthorizationRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.ReauthorizationResponse;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.ReauthorizationResponseHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.SuccessfulDetails;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.UnsuccessfulDetails;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.util.Utilities;
import com.google.gson.Gson;

import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Prototype scope gives each lookup of this bean a fresh instance. The fields holding per-request
 * state (adapterServiceRequest, paymentInformation, newPaymentIntent) depend on this, since a
 * shared instance would mix data between concurrent requests.
 */
@Scope("prototype")
@Service(value="ReauthorizationServiceHandler")
public class ReauthorizationServiceHandler<T> extends AbstractExternalPaymentServiceHandler<ReauthorizationRequest, ReauthorizationResponse> {

	/**
	 * External attribute names, stored as values in parameterMap and reported in validation error
	 * maps.
	 */
	public static final String PARAMETER_AUTH_BY_PAYMENT_SRVC_PRVDR="AuthorizationByPaytSrvcPrvdr";
	public static final String PARAMETER_MERCHANT_ACC="MerchantAccount";
	
	@Autowired
	private RestTemplate restTemplate;

	
	@Autowired
	private Gson gson;
    /**
     * The original PaymentIntent as returned by the retrieval endpoint. It is set in
     * processReauthorizationRequest and read by createPIForReauthorizationForCard and
     * createRequestForPaymentIntent, so those two must run only after retrieval.
     */
    private Map<String, Object> paymentInformation;
	/**
	 * Body returned by the create endpoint. createSuccessResponse reads its PaymentIntentId and
	 * payment_intent_creation_datetime, so it must be set before a success response is built.
	 */
	private Map<String, Object> newPaymentIntent;

	
	private static final String PARAMETER_AUTH_AMT_IN_AUTHCURRCY="AuthorizedAmountInAuthznCrcy";
	private static final String PARAMETER_AUTH_CURRENCY="AuthorizationCurrency";
	
	/**
	 * Labels passed as the second argument of logger calls to tag which step wrote the entry.
	 */
	private static final String METHOD_PROCESS_REAUTH_REQ = "processPrepareReauthorizationRequest()";
	private static final String METHOD_REAUTHORIZATION_CANCEL_REQ = "cancelPaymentIntent";
	
	/**
	 * Fills the inherited parameterMap, which translates request-side keys into the external
	 * attribute names used in errors; for example, a missing amount is reported as
	 * AuthorizedAmountInAuthznCrcy.
	 */
	public ReauthorizationServiceHandler(){
		parameterMap.put("Merchant", PARAMETER_MERCHANT_ACC);
		parameterMap.put("authorizationId", PARAMETER_AUTH_BY_PAYMENT_SRVC_PRVDR);
		parameterMap.put("amount", PARAMETER_AUTH_AMT_IN_AUTHCURRCY);
		parameterMap.put("currency", PARAMETER_AUTH_CURRENCY);
	}
	
	   /**
	    * Stores the request first so every later step can read the tenant, transaction id, service
	    * URLs and logger from it. A null payload short-circuits with HTTP 500 and a JSON body of
	    * the form {"error": message} before Gson is called.
	    */
	   @Override
	    public ResponseEntity<String> handleRequest(AdapterServiceRequest adapterServiceRequest) throws ApiGatewayException {
	        this.adapterServiceRequest=adapterServiceRequest;
	        if (Objects.isNull(adapterServiceRequest.getRequestPayload())) {
	        	Map<String, String> responseMap = new HashMap<>();
	        	responseMap.put("error", ErrorMessages.MISSING_DIGITAL_PAYMENT_TRANS_OBJECT.format());
	        	return ResponseEntity.internalServerError().body(gson.toJson(responseMap));
	        }
	      // The payload must be a JSON object whose reauthorizations list holds one entry per
	      // transaction.
	      ReauthorizationRequestHolder reauthorizationRequestHolder = gson.fromJson(adapterServiceRequest.getRequestPayload(),
	    		  ReauthorizationRequestHolder.class);
	      return processListOfReauthorizationRequests(reauthorizationRequestHolder.getReauthorizations());
	    }

	      /**
	       * Items are processed independently and in order, so the i-th response belongs to the
	       * i-th request. An ApiGatewayException from one item becomes a FAIL response for that
	       * item and the loop continues. The HTTP status is 200 whenever the loop finishes, even
	       * if every item failed, because each item's outcome is carried in its own result code.
	       */
	      private ResponseEntity<String> processListOfReauthorizationRequests(List<ReauthorizationRequest> listReauthorizationRequest) {
	    	  ReauthorizationResponseHolder reauthorizationResponseHolder= new ReauthorizationResponseHolder();
	    	  for(int index=0;index<listReauthorizationRequest.size();index++) {
	    		  ReauthorizationRequest reauthorizationRequest=listReauthorizationRequest.get(index);
	    		  ReauthorizationResponse reauthorizationResponse=null;
	    		  try {
		    		   reauthorizationResponse=processReauthorizationRequest(reauthorizationRequest);
	    		  }catch (ApiGatewayException ex) {
					ex.printStackTrace();
					// The exception message becomes the error text of this item's FAIL response.
					reauthorizationResponse=createFailureResponse(reauthorizationRequest, DigitalPaymentTransactionResultCode.FAIL, ex.getMessage());
				}
	    		  
				reauthorizationResponseHolder.getListOfReauthorizationReponse().add(reauthorizationResponse);
			}		
			return ResponseEntity.ok(gson.toJson(reauthorizationResponseHolder));
		}

		/**
		 * Each validation step returns an error map. The first map that hasError flags is turned
		 * into a failure response, and the later steps are skipped, including every call that
		 * changes PaymentIntents. A StripeIOException from retrieval, creation or cancellation is
		 * passed to processStripeIOException together with the provider error details the
		 * exception carries.
		 */
		public ReauthorizationResponse processReauthorizationRequest(ReauthorizationRequest reauthorizationRequest) {
			// Only the first missing field is reported, even when several are absent.
			Map<String, Object> requestParametersValidationResponse = checkMissingMandatoryParameters(reauthorizationRequest);
			if (hasError(requestParametersValidationResponse)) {
				return createFailureResponse(reauthorizationRequest, requestParametersValidationResponse);
			}


			//retrieve merchant info
			final Map<String, Object> merchantValidationResponse = validateMerchantDetails(
					adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[1], reauthorizationRequest.getSource().getMerchantAccount(),
					adapterServiceRequest.getTenantId(), adapterServiceRequest.getTid());

			// The merchant validation above uses endpoint index 1 of the service URL. On success
			// it supplies the secretApiKey that authenticates every later call.
			if (hasError(merchantValidationResponse)) {
				return createFailureResponse(reauthorizationRequest, merchantValidationResponse);
			}

			// the merchant's secret API key is masked in the log
			adapterServiceRequest.getLogger().info(
					ApiGwMessages.MERCHANT_RESPONSE.format("****"),
					METHOD_PROCESS_REAUTH_REQ);
			
			// The retrieval below uses endpoint index 0 with the flag "true" and stores its result
			// in the paymentInformation field for the following steps.
			try {
			
			//retrieve payment intent
			 paymentInformation = retrievePaymentInformation(
					adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[0], reauthorizationRequest.getAuthorizationId(),
					(String) merchantValidationResponse.get("secretApiKey"), adapterServiceRequest.getTid(), "true");
			
			adapterServiceRequest.getLogger().info(ApiGwMessages.PAYMENT_INFORMATION.format(
					reauthorizationRequest.getDigitalPaymentTransaction(), reauthorizationRequest.getAuthorizationId(),
					gson.toJson(paymentInformation)), METHOD_PROCESS_REAUTH_REQ);


			//validate payment intent
			final Map<String, Object> statusValidationMap = checkReauthorizationPaymentIntentStatus(reauthorizationRequest,
					paymentInformation);

			// Stops before any write call when the PaymentIntent status is unknown, its amount or
			// currency differs from the request, or it is not in requires_capture.
			if (hasError(statusValidationMap)) {
				return createFailureResponse(reauthorizationRequest, statusValidationMap);
			}
			
			// adding log to print payment information
			adapterServiceRequest.getLogger().info(ApiGwMessages.PAYMENT_INFORMATION_STATUS.format(paymentInformation.get("status")), METHOD_PROCESS_REAUTH_REQ);

	
			  	// prepare a PaymentIntent request based on the payment type
				String paymentMethodType = retrievePaymentType(paymentInformation);
	            // The payment type is the first entry of the PaymentType list in the retrieved
	            // data.
	            adapterServiceRequest.getLogger().info("PaymentType"+paymentMethodType, METHOD_PROCESS_REAUTH_REQ);

				// The secret API key is passed here, and to the cancellation below, as the
				// merchant value of the request bodies.
				this.newPaymentIntent = createPIForReauthorizationForCard(
							paymentMethodType,merchantValidationResponse.get("secretApiKey").toString());

			// the earlier PI is cancelled only once the new one exists
			final Map<String, Object> cancelPaymentIntentResponse= cancelPaymentIntent(reauthorizationRequest,(String) merchantValidationResponse.get("secretApiKey"));
			// After a successful cancellation the map is null; HTTP errors from the cancel
			// endpoint arrive as exceptions instead.
			if (hasError(cancelPaymentIntentResponse)) {
				return createFailureResponse(reauthorizationRequest, cancelPaymentIntentResponse);
			}
			}catch(StripeIOException ex) {
				return processStripeIOException(reauthorizationRequest, ex.getStripeErrorInfo());
			}
			 // Logs the new PaymentIntent under the same transaction and authorization id that
			 // were logged for the original.
			 adapterServiceRequest.getLogger().info(ApiGwMessages.PAYMENT_INFORMATION.format(reauthorizationRequest.getDigitalPaymentTransaction(), 
						reauthorizationRequest.getAuthorizationId(),
						gson.toJson(newPaymentIntent)), METHOD_PROCESS_REAUTH_REQ);
			return createSuccessResponse(reauthorizationRequest);
		}


		
		/**
		 * this method is used to create Payment intent for card reauthorization
		 * 
		 * @param paymentMethodType
		 * @param secretKey
		 * @return the data of the new PaymentIntent
		 * @throws ApiGatewayException
		 */
		private Map<String, Object> createPIForReauthorizationForCard(String paymentMethodType, String secretKey) {
			
			// The original data is copied rather than modified, so the paymentInformation field
			// keeps its retrieved state. The two keys added to the copy are the ones
			// createRequestForPaymentIntent reads.
			Map<String, Object> newPaymentIntentData = new HashMap<>();
			Map<String, Object> dataOfNewPaymentIntent = null;

			newPaymentIntentData.putAll(paymentInformation);
			newPaymentIntentData.put("PaymentType",paymentMethodType );
            // paymentMethodId takes the same value as payment_method, so both branches of
            // createRequestForPaymentIntent send the original payment method.
            newPaymentIntentData.put("paymentMethodId",newPaymentIntentData.get("payment_method"));
			// prepare the request to create a PaymentIntent
			String paymentIntentJson = createRequestForPaymentIntent(newPaymentIntentData,secretKey);

			// create PaymentIntent
			dataOfNewPaymentIntent = createNewPaymentIntent(paymentIntentJson);

			// The create endpoint's body must carry PaymentIntentId and a non-null status, because
			// toString is called on status here.
			adapterServiceRequest.getLogger().info(ApiGwMessages.NEW_PAYMENT_INFORMATION.format(
					dataOfNewPaymentIntent.get("PaymentIntentId"),dataOfNewPaymentIntent.get("status").toString()),
					METHOD_PROCESS_REAUTH_REQ);
			
             
			// Only requires_capture, meaning the new PaymentIntent is authorized but not yet
			// captured, gets an extra log entry. Any status is returned unchanged without further
			// checks.
			Object newPIStatus=dataOfNewPaymentIntent.get("status");
			if(newPIStatus.toString().equalsIgnoreCase("requires_capture")) {
				adapterServiceRequest.getLogger().info("3des card reauthorization status"+newPIStatus, METHOD_PROCESS_REAUTH_REQ);
			}
			

			return dataOfNewPaymentIntent;


		}
		
		/* cancel the earlier PI */		
		private Map<String, Object> cancelPaymentIntent(ReauthorizationRequest reauthorizationRequest, String Merchant) {

			// Stays null on the success path; failures leave this method as exceptions.
			Map<String, Object> cancelPaymentIntentResponse = null;

			// The body names the old PaymentIntent, payment type "card" and cancel reason
			// "duplicate".
			String paymentIntentJson = createRequestForCancelPaymentIntent(reauthorizationRequest.getAuthorizationId(),Merchant);

			HttpHeaders headers = new HttpHeaders();
			// Sends the request's tid so that the cancellation carries the same transaction id as
			// the retrieval.
			headers.add("transactionId", adapterServiceRequest.getTid());
			headers.setContentType(MediaType.APPLICATION_JSON);

			HttpEntity<String> request = new HttpEntity<String>(paymentIntentJson, headers);
			// Endpoint index 3 of the comma-separated service URL.
			String url = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[3];

			try {
				// The response is only logged and is not returned.
				ResponseEntity<Map> paymentIntentCancellation = restTemplate.exchange(url, HttpMethod.POST, request,
						Map.class);

				 adapterServiceRequest.getLogger().info(ApiGwMessages.AUTHORIZATION_CANCELLATION.format(reauthorizationRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(), gson.toJson(paymentIntentCancellation)),METHOD_REAUTHORIZATION_CANCEL_REQ);
			}catch (HttpStatusCodeException e) {
				// Error handling matches createNewPaymentIntent. A response body that is not valid
				// JSON becomes a PaymentProcessingException built from the status code and the
				// exception message.
				adapterServiceRequest.getLogger().error(ErrorMessages.AUTHORIZATION_CANCELLATION_ERROR.format(reauthorizationRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),e.getResponseBodyAsString()), METHOD_REAUTHORIZATION_CANCEL_REQ, e);
	        	if (!Utilities.isValidJson(e.getResponseBodyAsString())) {
	        		throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(e.getStatusCode(), e.getMessage()), e);
	        	}
	        	Map<String, String> errorResponseBody = gson.fromJson(e.getResponseBodyAsString(), Map.class);
	        	if (!Objects.isNull(errorResponseBody)) {
	        		// Only an error_code of STRIPE_EXCEPTION yields a StripeIOException. Its
	        		// message field is itself JSON, and its stripeError entry, when that entry is
	        		// valid JSON, is replaced by the parsed map so that processStripeIOException
	        		// receives structured details.
	        		if ("STRIPE_EXCEPTION".equals(errorResponseBody.get("error_code"))) {
		        		Map<String, Object> stripeExceptionInfo = gson.fromJson(errorResponseBody.get("message"), Map.class);
		        		if (Utilities.isValidJson(stripeExceptionInfo.get("stripeError").toString())) {
		        			stripeExceptionInfo.put("stripeError", gson.fromJson((String) stripeExceptionInfo.get("stripeError"), Map.class));
		        		}
		        		throw new StripeIOException(stripeExceptionInfo, ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(e.getStatusCode(), errorResponseBody.get("message")),e);
	        		} else {
	        			// Any other error_code keeps the service's own message text.
	        			throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(e.getStatusCode(), errorResponseBody.get("message")),e);
	        		}
	        	} else {
	        		// Reached when Gson yields null for the body; the exception message is used
	        		// instead.
	        		throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(e.getStatusCode(), e.getMessage()), e);
	        	}
			}
			return cancelPaymentIntentResponse;

		}
		
		/**
		 * Builds the JSON body for the cancel endpoint. The merchant argument receives the secret
		 * API key from processReauthorizationRequest, and "Card".toLowerCase() gives "card".
		 */
		protected String createRequestForCancelPaymentIntent (String paymentIntentId, String merchant) {
			AuthorizationCancellationRequestBody authorizationCancellationRequestBody=new AuthorizationCancellationRequestBody();
			authorizationCancellationRequestBody.setMerchant(merchant);
			authorizationCancellationRequestBody.setPaymentIntentId(paymentIntentId);
			authorizationCancellationRequestBody.setPaymentType("Card".toLowerCase());
			authorizationCancellationRequestBody.setCancelReason("duplicate");
			String jsonForPaymentIntent = gson.toJson(authorizationCancellationRequestBody);
			return jsonForPaymentIntent;
			
		} 
			


		/**
		 * Returns the first payment type listed in the payment information.
		 *
		 * @param paymentInformation
		 * @return the payment type
		 */
		private String retrievePaymentType(Map<String, Object> paymentInformation) {
			
			// ApiGatewayException is thrown without a throws clause, so it is unchecked.
			// processListOfReauthorizationRequests catches it and records FAIL for the item.
			if (Objects.isNull(paymentInformation.get("PaymentType"))) {
				throw new ApiGatewayException(ErrorMessages.PAYMENT_TYPE_NOTSUPPORTED 
						.format(paymentInformation.getOrDefault("PaymentType", "Null PaymentTYpe")));
			}
			// The PaymentType entry must be a list of strings; only index 0 is used.
			List<String> listOfPaymentType=(List<String>)paymentInformation.get("PaymentType");
			return listOfPaymentType.get(0);
			
		}
		
		
		/**
		 * Posts the PaymentIntent request to the configured service URL. In case of error, the Error Response Body is also parsed
		 * and a PaymentProcessingException is thrown
		 * 
		 * @param paymentIntentJson
		 * @return
		 */
		private Map createNewPaymentIntent(String paymentIntentJson) {

			HttpHeaders headers = new HttpHeaders();	
			headers.setContentType(MediaType.APPLICATION_JSON);

			HttpEntity<String> request = new HttpEntity<String>(paymentIntentJson, headers);
			// Endpoint index 2 of the comma-separated service URL.
			String url = adapterServiceRequest.getServiceInfo().getServiceurl().split(",")[2];
			try {
				ResponseEntity<Map> newPaymentIntent = restTemplate.exchange(url, HttpMethod.POST, request,
						Map.class);
				// Returns the raw body map; callers later read PaymentIntentId, status and
				// payment_intent_creation_datetime from it.
				return newPaymentIntent.getBody();
			} catch (HttpStatusCodeException e) {
				// Same three outcomes as the cancellation: non-JSON body, STRIPE_EXCEPTION giving
				// a StripeIOException, or any other error giving a PaymentProcessingException.
				if (!Utilities.isValidJson(e.getResponseBodyAsString())) {
					throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(e.getStatusCode(), e.getMessage()), e);
				}
				Map<String, String> errorResponseBody = gson.fromJson(e.getResponseBodyAsString(), Map.class);
				if (!Objects.isNull(errorResponseBody)) {
					if ("STRIPE_EXCEPTION".equals(errorResponseBody.get("error_code"))) {
						// The message value is parsed as JSON, and a nested stripeError string is
						// parsed as well when it is valid JSON.
						Map<String, Object> stripeExceptionInfo = gson.fromJson(errorResponseBody.get("message"), Map.class);
						if (Utilities.isValidJson(stripeExceptionInfo.get("stripeError").toString())) {
							stripeExceptionInfo.put("stripeError", gson.fromJson((String) stripeExceptionInfo.get("stripeError"), Map.class));
						}
						throw new StripeIOException(stripeExceptionInfo, ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(e.getStatusCode(), errorResponseBody.get("message")), e);
					} else {
						throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(e.getStatusCode(), errorResponseBody.get("message")),e);
					}
				} else {
					throw new PaymentProcessingException(ErrorMessages.UNABLE_TO_CREATE_PAYMENT_INTENT.format(e.getStatusCode(), e.getMessage()), e);
				}
			}
		}
		
		
		/**
		 * this method is responsible of creating input parameters for PaymentIntent creation.
		 * @param newPaymentIntentData
		 * @param merchant 
		 * @return
		 */
		protected String createRequestForPaymentIntent (Map<String, Object> newPaymentIntentData, String merchant) {
			
			// Builds the create request from the copied data of the original PaymentIntent, so its
			// amount, currency and capture method carry over. The merchant argument receives the
			// secret API key.
			PaymentRequestBody paymentRequestBody = new PaymentRequestBody();
			paymentRequestBody.setPaymentType(newPaymentIntentData.get("PaymentType").toString());
			paymentRequestBody.setMerchant(merchant);
			// customer is read from the paymentInformation field rather than from the copy; both
			// hold the same data. When a customer is present it is sent together with the payment
			// method.
			Object customer=paymentInformation.get("customer");
			if(customer!=null) {
				paymentRequestBody.setCustomer(paymentInformation.get("customer").toString());
				paymentRequestBody.setPaymentMethodId(paymentInformation.get("payment_method").toString());

			}else {
				paymentRequestBody.setPaymentMethodId(newPaymentIntentData.get("paymentMethodId").toString());
			}
			// Set to the string "true" for every request.
			paymentRequestBody.setMoto("true");

			// the new PI keeps the capture method of the original one
			String captureMethod=newPaymentIntentData.get("capture_method").toString();
			// capture_method must be present. "automatic" sets capture to true, and any other
			// value, for example "manual", sets it to false.
			if(captureMethod.equals("automatic")){
				paymentRequestBody.setPaymentIsToBeCaptured(true);
			}else {
				paymentRequestBody.setPaymentIsToBeCaptured(false);

			}
			
			InvoiceDetails invoiceDetails = new InvoiceDetails();
			// Amount and currency come from the original PaymentIntent, which
			// checkReauthorizationPaymentIntentStatus has already compared with the request.
			invoiceDetails.setInvoiceGrossAmount(newPaymentIntentData.get("amount").toString());
			invoiceDetails.setInvoiceCurrency(newPaymentIntentData.get("currency").toString());
			paymentRequestBody.setInvoiceDetails(invoiceDetails);
		
			String jsonForPaymentIntent = gson.toJson(paymentRequestBody);
			return jsonForPaymentIntent;
		}


	/**
	 * This method builds the success response
	 *
	 * @param reauthorizationRequest
	 * @return
	 */
	private ReauthorizationResponse createSuccessResponse(ReauthorizationRequest reauthorizationRequest) {
		ReauthorizationResponse reauthorizationResponse = new ReauthorizationResponse();
		DigitalPaymentTransaction digitalPaymentTransaction = new DigitalPaymentTransaction();
		digitalPaymentTransaction.setDigitalPaymentTransactionId(reauthorizationRequest.getDigitalPaymentTransaction());
		reauthorizationResponse.setDigitalPaymentTransaction(digitalPaymentTransaction);
		
		// Result code SUCCESS with no error message.
		reauthorizationResponse.setDigitalPaymentTransaction(createDigitalPaymentResponseObject(reauthorizationRequest,
				DigitalPaymentTransactionResultCode.SUCCESS, null));

		// Reads the newPaymentIntent field, which is set only after a successful create call.
		reauthorizationResponse.setReauthorization(createReauthorizationObject(reauthorizationRequest, newPaymentIntent));

	
		return reauthorizationResponse;
	}


	/**
	 * This method populates the Reauthorization resource from the new PaymentIntent
	 *
	 * @param reauthorizationRequest
	 * @param retrieveNewPaymentIntent
	 * @return
	 */
	private Reauthorization createReauthorizationObject(ReauthorizationRequest reauthorizationRequest, Map<String, Object> retrieveNewPaymentIntent) {
		// Both the provider authorization id and the relation id take the new PaymentIntent's id.
		// Amount and currency echo the request.
		SuccessfulDetails successfulDetails=new SuccessfulDetails();
		successfulDetails.setAuthorizationByPaytSrvcPrvdr(retrieveNewPaymentIntent.get("PaymentIntentId").toString());
		successfulDetails.setAuthorizationRelationId(retrieveNewPaymentIntent.get("PaymentIntentId").toString());
		successfulDetails.setAuthorizationCurrency(reauthorizationRequest.getAuthCurrency());
		successfulDetails.setAuthorizedAmountInAuthznCrcy(reauthorizationRequest.getAuthorizedAmount());
		// The authorization time is the new PaymentIntent's creation datetime, converted by
		// Utilities.getDateTime.
		String creationTimeDate=Utilities.getDateTime(retrieveNewPaymentIntent.get("payment_intent_creation_datetime"));
		successfulDetails.setAuthorizationDateTime(creationTimeDate);  
		
		 // authorization expires seven days after creation
		 String expirationTimeDate = Utilities.addTimeToExistingDate(creationTimeDate, 604800, ChronoUnit.SECONDS);
		 successfulDetails.setAuthorizationExpirationDateTme(expirationTimeDate);
		 
		 Reauthorization reauthorization = new Reauthorization();
		 reauthorization.setReauthorizationResponseType("SUCCESSFUL");
		 reauthorization.setSuccessfulDetails(successfulDetails); 

		return reauthorization;
	}

	/**
	 * This helper method checks if the Payment Intent has a valid status for Reauthorization
	 * In case of error, a Map comprising the error details is built
	 *
	 * @param iPaymentRequest    :
	 * @param paymentInformation
	 * @param paymentStatus
	 * @return
	 */
	
	@Override
	protected Map<String, Object> validatePaymentStatus(IPaymentRequest iPaymentRequest,
			Map<String, Object> paymentInformation, PaymentStatus paymentStatus) {
		// A null result means the status is valid. A status that PaymentStatus.getPaymentStatus
		// does not recognise gives INVALID_RESPONSE_FROM_PSP. A recognised status other than
		// REQUIRES_CAPTURE gives INCONSISTENT_ATTRIBUTE naming AuthorizationByPaytSrvcPrvdr.
		Map<String, Object> paymentStatusValidationResponse = null;
		Optional<PaymentStatus> optionalOfPaymentIntentStatus = PaymentStatus
				.getPaymentStatus((String) paymentInformation.get("status"));

		if (optionalOfPaymentIntentStatus.isPresent()) {
			if (!PaymentStatus.REQUIRES_CAPTURE.equals(optionalOfPaymentIntentStatus.get())) {
				paymentStatusValidationResponse = new HashMap<>();
				paymentStatusValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INCONSISTENT_ATTRIBUTE);
				paymentStatusValidationResponse.put("ATTRIBUTE", parameterMap.get("authorizationId"));
				paymentStatusValidationResponse.put("error", ErrorMessages.INCONSISTENT_PAYMENT_STATE
						.format(parameterMap.get("authorizationId"),iPaymentRequest.getAuthorizationId()));
			}
		} else {
			paymentStatusValidationResponse = new HashMap<>();
			paymentStatusValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_RESPONSE_FROM_PSP);
			paymentStatusValidationResponse.put("error", ErrorMessages.INVALID_PAYMET_STATUS
					.format(iPaymentRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(), paymentInformation.get("status"),
							iPaymentRequest.getAuthorizationId()));
		}
		return paymentStatusValidationResponse;
	}
	
	/**
	 * This helper method creates a Reauthorization Response with DigitalPaymentTransaction object set
	 *
	 * @param reauthorizationRequest
	 * @param digitalPaymentTransactionResultCode
	 * @param errorMessage
	 * @param a2cErrorId
	 * @param paymenProcessingStatus
	 * @param missingAttribute
	 * @param requestByPaytSrvcPrvdr
	 * @return
	 */
	@Override
	protected ReauthorizationResponse createFailureResponse(ReauthorizationRequest reauthorizationRequest,
			DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage,
			A2CErrorId a2cErrorId, DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute, String requestByPaytSrvcPrvdr) {
		
		// A null result code defaults to FAIL and a null error id to INTERNAL_ERROR.
		if(Objects.isNull(digitalPaymentTransactionResultCode)) {
			digitalPaymentTransactionResultCode = DigitalPaymentTransactionResultCode.FAIL;
		}
		
		if(Objects.isNull(a2cErrorId)) {
			a2cErrorId = A2CErrorId.INTERNAL_ERROR;
		}
		
		ReauthorizationResponse reauthorizationResponse = new ReauthorizationResponse();

		reauthorizationResponse.setDigitalPaymentTransaction(createDigitalPaymentResponseObject(
				reauthorizationRequest, digitalPaymentTransactionResultCode,
				errorMessage, a2cErrorId, missingAttribute, requestByPaytSrvcPrvdr));
		
		// The Reauthorization section with UNSUCCESSFUL details is attached only when the result
		// code is SUCCESS. In that case paymenProcessingStatus must be non-null, because its
		// failure code and description are read. With FAIL, only the digital payment transaction
		// part is filled.
		if(digitalPaymentTransactionResultCode.equals(DigitalPaymentTransactionResultCode.SUCCESS)) {
			Reauthorization reauthorization = new Reauthorization();
			reauthorization.setReauthorizationResponseType("UNSUCCESSFUL");
			UnsuccessfulDetails unsuccessfulDetails = new UnsuccessfulDetails();
			unsuccessfulDetails.setAuthorizationFailureReasonCode(paymenProcessingStatus.getAuthorizationFailureCode());
			unsuccessfulDetails.setStatusDescription(paymenProcessingStatus.getDescription());
			
			reauthorization.setUnsuccessfulDetails(unsuccessfulDetails);
			
			reauthorizationResponse.setReauthorization(reauthorization);
		}
		
		return reauthorizationResponse;
	}
	
	/**
	 * This helper method checks if the Payment Intent has a valid status for
	 * reauthorization, together with the amount and currency validations.
	 *
	 * @param iPaymentRequest    :
	 * @param paymentInformation
	 * @return
	 */
	protected Map<String, Object> checkReauthorizationPaymentIntentStatus(ReauthorizationRequest iPaymentRequest,
			Map<String, Object> paymentInformation) {
		// Checks run in this order: unknown status, amount, currency, then requires_capture. A
		// PaymentIntent in another state that also has a different amount is therefore reported as
		// an amount error. null means every check passed.
		Map<String, Object> paymentStatusValidationResponse = null;
		Optional<PaymentStatus> optionalOfPaymentIntentStatus = PaymentStatus
				.getPaymentStatus((String) paymentInformation.get("status"));
		
		if (!optionalOfPaymentIntentStatus.isPresent()) {
			paymentStatusValidationResponse = new HashMap<>();
			paymentStatusValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_RESPONSE_FROM_PSP);
			paymentStatusValidationResponse.put("error", ErrorMessages.INVALID_PAYMET_STATUS
					.format(iPaymentRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(), paymentInformation.get("status"),
							iPaymentRequest.getAuthorizationId()));
			return paymentStatusValidationResponse;
		}
		
		// customized validations for reauthorization
		paymentStatusValidationResponse = validateAmount(iPaymentRequest, paymentInformation);
		if (hasError(paymentStatusValidationResponse)) {
			return paymentStatusValidationResponse;
		}
		
		// customized validations for reauthorization
		paymentStatusValidationResponse = validateCurrency(iPaymentRequest, paymentInformation);
		if (hasError(paymentStatusValidationResponse)) {
			return paymentStatusValidationResponse;
		}
		
		if (!PaymentStatus.REQUIRES_CAPTURE.equals(optionalOfPaymentIntentStatus
				.get())) {
			paymentStatusValidationResponse = new HashMap<>();
			paymentStatusValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INCONSISTENT_ATTRIBUTE);
			// The ATTRIBUTE is AuthorizationByPaytSrvcPrvdr. The message uses INVALID_PI_STATUS
			// with the PaymentIntent id and its actual status.
			paymentStatusValidationResponse.put("ATTRIBUTE", parameterMap.get("authorizationId"));
			paymentStatusValidationResponse.put("error",
					ErrorMessages.INVALID_PI_STATUS.format(iPaymentRequest.getAuthorizationId(),
	                  paymentInformation.get("status")));			
		} 
		return paymentStatusValidationResponse;
	}

	/**
	 * Checks amount, currency, authorizationId and merchant in that order and reports only the
	 * first null one; with amount and merchant both null, only AuthorizedAmountInAuthznCrcy is
	 * named. When all four are present it returns an empty map, never null.
	 */
	@Override
	protected Map<String, Object> checkMissingMandatoryParameters(IPaymentRequest iPaymentRequest) {
		Map<String, Object> validationResponse = new HashMap<>();
		String missingAttr = null;
		if(Objects.isNull(iPaymentRequest.getAmount())) {
			missingAttr = parameterMap.get("amount");
		} else if(Objects.isNull(iPaymentRequest.getCurrency())) {
			missingAttr = parameterMap.get("currency");
		} else if(Objects.isNull(iPaymentRequest.getAuthorizationId())) {
			missingAttr = parameterMap.get("authorizationId");
		} else if(Objects.isNull(iPaymentRequest.getMerchant())) {
			missingAttr =  parameterMap.get("Merchant");
		} 
		
		if(!Objects.isNull(missingAttr)) {
			// The error map holds the external attribute name, MISSING_MANDATORY_ATTRIBUTE and a
			// formatted message.
			validationResponse.put("ATTRIBUTE", missingAttr);
			validationResponse.put("A2C_ERROR_ID", A2CErrorId.MISSING_MANDATORY_ATTRIBUTE);
			validationResponse.put("error", ErrorMessages.PARAMETER_NOT_PROVIDED.format(missingAttr));
			return validationResponse;
		}
		
		return validationResponse;
	}
}
