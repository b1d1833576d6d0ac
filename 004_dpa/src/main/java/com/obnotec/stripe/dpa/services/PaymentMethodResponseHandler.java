/*
 * Turns a ResultHolder into the HTTP response for a payment-method request. For a valid result it
 * reads the PaymentMethod from the holder's output and builds a flat map of its id and type. When
 * the type matches a BankDebitTypeEnum name, the map also gets the bank-debit details. It adds the
 * provider request id, card, billing name and email, and customer, each only when non-null. For an
 * invalid result it builds an error map from the holder's exception, or from an INTERNAL_ERROR
 * exception naming authId when none is held, and sends it with the holder's HTTP status.
 */
package com.obnotec.stripe.dpa.services;

import com.obnotec.stripe.dpa.exception.customexceptions.ErrorMessage;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodErrorCode;
import com.obnotec.stripe.dpa.exception.customexceptions.PaymentMethodException;
import com.obnotec.stripe.dpa.pojo.ResultHolder;
import com.obnotec.stripe.dpa.util.BankDebitTypeEnum;
import com.stripe.model.PaymentMethod;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class PaymentMethodResponseHandler {

    public ResponseEntity<Map<String, Object>> sendResponse(ResultHolder validationResult, String authId) {
        if (validationResult.isValid()) {
            Map<String, Object> outputmap = new HashMap<>();
            // The output is read and cast to PaymentMethod each time it is used, so a valid holder
            // is expected to carry a PaymentMethod output; both get and the cast fail otherwise.
            outputmap.put("paymentMethodId", ((PaymentMethod) validationResult.getOutput().get()).getId());
            // Under the key PaymentMethod the response holds the type string, for example
            // sepa_debit, not the object.
            outputmap.put("PaymentMethod", ((PaymentMethod) validationResult.getOutput().get()).getType());
            // Enum names are compared with the type ignoring case; on the first match the details
            // are stored under the type string itself, for example sepa_debit mapped to the SEPA
            // debit object, and the loop stops.
            for (BankDebitTypeEnum pmType : BankDebitTypeEnum.values()) {
                if (pmType.name()
                        .equalsIgnoreCase(((PaymentMethod) validationResult.getOutput().get()).getType())) {
                    outputmap.put(((PaymentMethod) validationResult.getOutput().get()).getType(),
                            verifyBankDebits(validationResult));
                    break;
                }
            }
            // Both the last response and its request id are null-checked before the request id
            // from the Stripe response is added under requestByPaytSrvcPrvdr.
            if (((PaymentMethod) validationResult.getOutput().get()).getLastResponse() != null
                    && ((PaymentMethod) validationResult.getOutput().get()).getLastResponse()
                            .requestId() != null) {
                outputmap.put("requestByPaytSrvcPrvdr",
                        ((PaymentMethod) validationResult.getOutput().get()).getLastResponse()
                                .requestId());
            }
            if (((PaymentMethod) validationResult.getOutput().get()).getCard() != null) {
                outputmap.put("card", ((PaymentMethod) validationResult.getOutput().get()).getCard());
            }
            // Billing details are read without a null check, so the output is expected to have
            // them; name and email each appear only when set.
            if (((PaymentMethod) validationResult.getOutput().get()).getBillingDetails()
                    .getName() != null) {
                outputmap.put("Name",
                        ((PaymentMethod) validationResult.getOutput().get()).getBillingDetails()
                                .getName());
            }
            if (((PaymentMethod) validationResult.getOutput().get()).getBillingDetails()
                    .getEmail() != null) {
                outputmap.put("Email",
                        ((PaymentMethod) validationResult.getOutput().get()).getBillingDetails()
                                .getEmail());
            }
            if (((PaymentMethod) validationResult.getOutput().get()).getCustomer() != null) {
                outputmap.put("Customer", ((PaymentMethod) validationResult.getOutput().get()).getCustomer());
            }
            return ResponseEntity.status(HttpStatus.OK)
                    .body(outputmap);

        }
        // The held exception is expected to be a PaymentMethodException; when none is held, a
        // fallback INTERNAL_ERROR exception is built with authId formatted into
        // INVALID_REQUEST_MSG.
        Map<String, Object> errorJson = createErrorBody((PaymentMethodException) validationResult.getException()
                .orElse(new PaymentMethodException(PaymentMethodErrorCode.INTERNAL_ERROR,
                        ErrorMessage.INVALID_REQUEST_MSG.format(authId))),
                validationResult.httpStatus());
        return ResponseEntity.status(validationResult.httpStatus())
                .body(errorJson);
    }

    /**
     * Returns the type-specific details object for the five bank-debit types handled below, and
     * the type string itself for any other type.
     */
    private Object verifyBankDebits(ResultHolder validationResult) {
        String paymentMethodType = ((PaymentMethod) validationResult.getOutput()
                .get()).getType();

        switch (paymentMethodType) {
            case "us_bank_account":
                return ((PaymentMethod) validationResult.getOutput()
                        .get()).getUsBankAccount();
            case "acss_debit":
                return ((PaymentMethod) validationResult.getOutput()
                        .get()).getAcssDebit();
            case "bacs_debit":
                return ((PaymentMethod) validationResult.getOutput()
                        .get()).getBacsDebit();
            case "au_becs_debit":
                return ((PaymentMethod) validationResult.getOutput()
                        .get()).getAuBecsDebit();
            case "sepa_debit":
                return ((PaymentMethod) validationResult.getOutput()
                        .get()).getSepaDebit();

            default:

                return paymentMethodType;
        }
    }

    /**
     * The success field carries the numeric HTTP status, for example 400 for BAD_REQUEST;
     * timestamp is the current instant as ISO-8601 text, and PARAMETER_NAME comes from the
     * exception's missing attribute.
     */
    private Map<String, Object> createErrorBody(PaymentMethodException exception, HttpStatus httpStatus) {
        Map<String, Object> exceptionMessage = new HashMap<String, Object>();
        exceptionMessage.put("error_code", exception.getPaymentMethodErrorCode());
        exceptionMessage.put("success", httpStatus.value());
        exceptionMessage.put("timestamp", Instant.now()
                .toString());
        exceptionMessage.put("message", exception.getLocalizedMessage());
        exceptionMessage.put("PARAMETER_NAME", exception.getMissingAttribute());
        return exceptionMessage;

    }

}
