/*
 * Specialises the charge handler for card payments by overriding its mandatory-parameter and
 * payment-information checks. checkMissingMandatoryParameters walks the required fields in a fixed
 * order and reports only the first one missing. validatePaymentInformation chains the amount and
 * currency, payment type and payment status checks, stopping at the first that reports an error.
 * Results travel as maps keyed "A2C_ERROR_ID", "ATTRIBUTE" and "error", and the inherited
 * parameterMap translates internal names into the attribute names shown to callers. The bean is
 * prototype-scoped, so each lookup gets a new instance.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.service.handler.impl;

import com.obnotec.stripe.dpa.adapter.apigateway.logger.ErrorMessages;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.A2CErrorId;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.PaymentStatus;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.ChargeRequestHolder;
import com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo.Source;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PaymentCardChargesServiceHandler extends ChargeServiceHandler {

	/**
	 * The checks form an else-if chain, so only the first missing attribute is reported; for
	 * example a request with neither amount nor currency reports only the mapped name for
	 * "amount". An empty map means nothing is missing.
	 */
	@Override
	protected Map<String, Object> checkMissingMandatoryParameters(IPaymentRequest iPaymentRequest) {

		final Map<String, Object> validationResponse = new HashMap<>();
		// Unchecked cast: the request must be a ChargeRequestHolder.ChargeRequest, or this line
		// throws ClassCastException.
		final Source source = ((ChargeRequestHolder.ChargeRequest) iPaymentRequest).getSource();
		String missingAttr = null;
		if (Objects.isNull(iPaymentRequest.getAmount())) {
			missingAttr = parameterMap.get("amount");
		} else if (Objects.isNull(iPaymentRequest.getCurrency())) {
			missingAttr = parameterMap.get("currency");
		} else if (Objects.isNull(iPaymentRequest.getMerchant())) {
			missingAttr = parameterMap.get("Merchant");
		} else if (Objects.isNull(source)) {
			missingAttr = parameterMap.get("Source");
		} else if (Objects.isNull(source.getCard())) {
			missingAttr = parameterMap.get("Card");
		} else if (Objects.isNull(source.getCard().getPaymentCardByPaymentServiceProvider())) {
			missingAttr = parameterMap.get("PaytCardByPaytServiceProvider");
		}
		// missingAttr holds the mapped display name, not the internal key.
		if (!Objects.isNull(missingAttr)) {
			validationResponse.put("ATTRIBUTE", missingAttr);
			validationResponse.put("A2C_ERROR_ID", A2CErrorId.MISSING_MANDATORY_ATTRIBUTE);
			validationResponse.put("error", ErrorMessages.PARAMETER_NOT_PROVIDED.format(missingAttr));
			return validationResponse;
		}

		return validationResponse;
	}

	/**
	 * Runs the three checks in order and returns the first result hasError accepts; if none fails,
	 * the status check's result is returned, which is null when the status is acceptable.
	 */
	@Override
	protected Map<String, Object> validatePaymentInformation(IPaymentRequest iPaymentRequest,
			Map<String, Object> paymentInformation) {
		Map<String, Object> validationResponse = null;
		
		validationResponse = validateAmountAndCurrency(iPaymentRequest,paymentInformation);
		if (hasError(validationResponse)) {
			return validationResponse;
		}
		validationResponse = validatePaymentType(iPaymentRequest,paymentInformation);
		if (hasError(validationResponse)) {
			return validationResponse;
		}
		// The expected status passed here is not consulted by this class's validatePaymentStatus,
		// which applies its own accepted set.
		validationResponse = validatePaymentStatus(iPaymentRequest, paymentInformation,
				PaymentStatus.valueOf(PaymentStatus.SUCCEEDED.toString()));
		if (hasError(validationResponse)) {
			return validationResponse;
		}

		return validationResponse;
	}

	/**
	 * Reads the provider's "status" string from paymentInformation and resolves it through
	 * PaymentStatus.getPaymentStatus.
	 */
	@Override
	protected Map<String, Object> validatePaymentStatus(IPaymentRequest iPaymentRequest,
			Map<String, Object> paymentInformation, PaymentStatus paymentStatus) {
		Map<String, Object> paymentStatusValidationResponse = null;
		final Optional<PaymentStatus> optionalOfPaymentIntentStatus = PaymentStatus
				.getPaymentStatus(((String) paymentInformation.get("status")));

		// An unrecognised status yields INVALID_RESPONSE_FROM_PSP, and the message cites the
		// transaction id, the raw status and the authorization id.
		if (!optionalOfPaymentIntentStatus.isPresent()) {
			paymentStatusValidationResponse = new HashMap<>();
			paymentStatusValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INVALID_RESPONSE_FROM_PSP);
			paymentStatusValidationResponse.put("error",
					ErrorMessages.INVALID_PAYMET_STATUS.format(
							iPaymentRequest.getDigitalPaymentTransactionObject().getDigitalPaymentTransactionId(),
							paymentInformation.get("status"),
							iPaymentRequest.getAuthorizationId()));
			return paymentStatusValidationResponse;
		}
		// SUCCEEDED and PROCESSING both pass; any other recognised status is reported as
		// INCONSISTENT_ATTRIBUTE against the authorization id attribute.
		if(!(PaymentStatus.SUCCEEDED.equals(optionalOfPaymentIntentStatus.get())|| PaymentStatus.PROCESSING.equals(optionalOfPaymentIntentStatus.get()))){
			paymentStatusValidationResponse = new HashMap<>();
			paymentStatusValidationResponse.put("A2C_ERROR_ID", A2CErrorId.INCONSISTENT_ATTRIBUTE);
			paymentStatusValidationResponse.put("ATTRIBUTE", parameterMap.get("authorizationId"));
			paymentStatusValidationResponse.put("error", ErrorMessages.INCONSISTENT_PAYMENT_STATE.format(
					parameterMap.get("authorizationId"),iPaymentRequest.getAuthorizationId()));	
		}

		// Null signals success here, whereas checkMissingMandatoryParameters returns an empty map.
		return paymentStatusValidationResponse;
	}

}
