/*
 * Forwards a payment-page request to the configured service and, when that service answers with an
 * error status, translates its error JSON into an AdapterToCoreException serialised for the
 * caller. handleRequest parses the payload into a PaymentPageRequest before the call so the error
 * path can use it, and on success returns the downstream response unchanged. On
 * HttpStatusCodeException the body is read as a string map, and its "error_code" is matched
 * against PaymentPageErrorCodes and mapped to an A2CErrorId. The STRIPE_ERROR case is delegated to
 * the base class's processStripeIOException. The constructor's entries in the inherited
 * parameterMap set how attribute names appear in these errors.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.exception.AdapterToCoreException;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.A2CErrorId;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.AbstractExternalPaymentServiceHandler;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.DPAPaymentProcessingStatus;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.DigitalPaymentTransactionResultCode;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.PaymentPageRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.pojo.AdapterServiceRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.util.PaymentPageErrorCodes;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

@Service("PaymentPageRequestHandler")
public class PaymentPageRequestHandler extends AbstractExternalPaymentServiceHandler<PaymentPageRequest, AdapterToCoreException> {

    private static final String INVALID_REQUEST_PARAMETER = "INVALID_REQUEST_PARAMETER";

    private static final String MISSING_MANDATORY_PARAMETER = "MISSING_MANDATORY_PARAMETER";

    private static final String MERCHANT_NOT_ONBOARDED = "MERCHANT_NOT_ONBOARDED";
    
    private static final String STRIPE_ERROR = "STRIPE_ERROR";
    
    private static final String FETCH_MERCHANT_ERROR = "FETCH_MERCHANT_ERROR";
    
    private static final String FETCH_PI_ERROR = "FETCH_PI_ERROR";
    
    private static final String CREATE_PM_ERROR = "CREATE_PM_ERROR";
    
    private static final String CREATE_PI_ERROR = "CREATE_PI_ERROR";
    
    /**
     * Display name used for the amount attribute in error messages.
     */
    private static final String PARAMETER_AMOUNT = "AmountInTransactionCurrency";

    /**
     * Fills the inherited parameterMap per instance, so "amount" and "Merchant" appear under these
     * names in errors built by this handler.
     */
    public PaymentPageRequestHandler() {
         parameterMap.put("amount",PARAMETER_AMOUNT);
         parameterMap.put("Merchant", "MerchantAccount");
    }

    @Autowired
    private Gson gson;
    
    @Autowired
    private RestTemplate restTemplate;

    @Override
    public ResponseEntity<String> handleRequest(final AdapterServiceRequest adapterServiceRequest) {
        
        // Get Service information
        final String serviceUrl = adapterServiceRequest.getServiceInfo().getServiceurl();
        final HttpMethod httpMethod = adapterServiceRequest.getHttpMethod();
        final HttpHeaders headers = adapterServiceRequest.getHttpRequestHeaders();
        final HttpEntity<String> httpEntity = new HttpEntity<>(adapterServiceRequest.getRequestPayload(), headers);
        
        // Parsed before the call because the error path needs it; a payload that is not valid JSON
        // makes Gson throw before any request is sent.
        PaymentPageRequest paymentPageRequest = gson.fromJson(adapterServiceRequest.getRequestPayload(), PaymentPageRequest.class);
        

        ResponseEntity<String> responseEntityForCustomConfigurationRequest = null;
        try {
             // A success response is returned with its status, headers and body as received.
             responseEntityForCustomConfigurationRequest = restTemplate.exchange(serviceUrl, httpMethod, httpEntity, String.class);
             return responseEntityForCustomConfigurationRequest;
        }catch(HttpStatusCodeException e) {
            // The downstream error body is expected to be a JSON object with fields such as
            // error_code, error and PARAMETER_NAME.
            Map<String,String> errorResponseForCustomRequest = gson.fromJson(e.getResponseBodyAsString(), Map.class);
            // Every downstream error status, 4xx or 5xx, reaches the caller as 400 with the
            // translated JSON as body.
            return ResponseEntity.badRequest().body(processPaymentPageErrorResponse(paymentPageRequest,errorResponseForCustomRequest));
        }
    }

    /**
     * Builds the caller-facing error from the downstream fields: error_code chooses the
     * A2CErrorId, "error" becomes the message and PARAMETER_NAME the attribute.
     */
    private String processPaymentPageErrorResponse(PaymentPageRequest payRequest, Map<String, String> errorResponseForCustomRequest) {
        String originalErrorCode = errorResponseForCustomRequest.get("error_code");
        String errorMessage = errorResponseForCustomRequest.get("error");
        String parameter = errorResponseForCustomRequest.get("PARAMETER_NAME");
        AdapterToCoreException adapterToCoreException = null;
        // With no error_code the result is INTERNAL_ERROR, carrying whatever message and parameter
        // were sent.
        if(Objects.isNull(originalErrorCode)) {
            adapterToCoreException = createAdapterToCoreException(payRequest,A2CErrorId.INTERNAL_ERROR,parameter,errorMessage,null);
            return gson.toJson(adapterToCoreException);
        }
        // valueOf needs an exact constant name; any other code throws IllegalArgumentException out
        // of this method.
        PaymentPageErrorCodes paymentPageErrorCodes = PaymentPageErrorCodes.valueOf(originalErrorCode);
        switch(paymentPageErrorCodes) {
            // MERCHANT_NOT_ONBOARDED maps to MISSING_CONFIGURATION.
            case MERCHANT_NOT_ONBOARDED :
                adapterToCoreException = createAdapterToCoreException(payRequest,A2CErrorId.MISSING_CONFIGURATION,parameter,errorMessage,null);
                break;
            case INVALID_REQUEST_PARAMETER :
                adapterToCoreException = createAdapterToCoreException(payRequest,A2CErrorId.INVALID_ATTRIBUTE,parameter,errorMessage,null);
                break;
            case MISSING_MANDATORY_PARAMETER :
                adapterToCoreException = createAdapterToCoreException(payRequest,A2CErrorId.MISSING_MANDATORY_ATTRIBUTE,parameter,errorMessage,null);
                break;
            // FETCH_MERCHANT_ERROR, CREATE_PM_ERROR and CREATE_PI_ERROR all map to
            // MISSING_MANDATORY_ATTRIBUTE, while FETCH_PI_ERROR maps to INVALID_ATTRIBUTE, as
            // INVALID_REQUEST_PARAMETER does.
            case FETCH_MERCHANT_ERROR :
                adapterToCoreException = createAdapterToCoreException(payRequest,A2CErrorId.MISSING_MANDATORY_ATTRIBUTE,parameter,errorMessage,null);
                break;
            case FETCH_PI_ERROR :
                adapterToCoreException = createAdapterToCoreException(payRequest,A2CErrorId.INVALID_ATTRIBUTE,parameter,errorMessage,null);
                break;
            case CREATE_PM_ERROR :
                adapterToCoreException = createAdapterToCoreException(payRequest,A2CErrorId.MISSING_MANDATORY_ATTRIBUTE,parameter,errorMessage,null);
                break;
            case CREATE_PI_ERROR :
                adapterToCoreException = createAdapterToCoreException(payRequest,A2CErrorId.MISSING_MANDATORY_ATTRIBUTE,parameter,errorMessage,null);
               break;
            case STRIPE_ERROR :
                // The stripeError value is a JSON string nested inside the error body, so it is
                // parsed a second time into a map before the base class converts it.
                Map<String,Object> stripeErrorObject = gson.fromJson(errorResponseForCustomRequest.get("stripeError"), Map.class);
                adapterToCoreException = processStripeIOException(payRequest, stripeErrorObject);
                break;
            default :
                adapterToCoreException = createAdapterToCoreException(payRequest,A2CErrorId.INTERNAL_ERROR,parameter,errorMessage,null);
                break;
          
        }
        
        
        // The exception object is serialised with Gson rather than thrown, so it becomes the body
        // of the 400 response.
        return gson.toJson(adapterToCoreException);
    }
    
    

	/**
	 * Base-class hook for failure results; the result code and processing status arguments are
	 * ignored here, and only the error id, missing attribute, message and provider request reach
	 * the exception.
	 */
	@Override
	protected AdapterToCoreException createFailureResponse(PaymentPageRequest t,
			DigitalPaymentTransactionResultCode digitalPaymentTransactionResultCode, String errorMessage,
			A2CErrorId a2cErrorId, DPAPaymentProcessingStatus paymenProcessingStatus, String missingAttribute,String requestByPaytSrvcPrvdr) {
		// A missing error id defaults to INTERNAL_ERROR.
		if(Objects.isNull(a2cErrorId)) {
			a2cErrorId = A2CErrorId.INTERNAL_ERROR;
		}
		return createAdapterToCoreException(t,a2cErrorId,missingAttribute,errorMessage,requestByPaytSrvcPrvdr);
	}
}
