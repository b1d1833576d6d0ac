/*
 * Wraps a list of cancellation requests read from the CancelAuthorizations JSON key. The list has
 * no initializer and no setter, so it stays null unless Gson fills it from the JSON. Each element
 * keeps the transaction, the provider authorization, a reference document and a source. Its
 * amount, currency, authorization id, payment type and merchant accessors from IPaymentRequest
 * always return null.
 */
package com.obnotec.stripe.dpa.adapter.apigateway.payment.pojo;

import com.obnotec.stripe.dpa.adapter.apigateway.payment.IPaymentRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthorizationCancellationRequestHolder {
    @SerializedName("CancelAuthorizations")
    private List<AuthorizationCancellationRequest> listOfAuthorizationCancellationRequests;

    /**
     * Returns the held list itself, which is null when the key was absent, so callers must check
     * before iterating.
     */
    public List<AuthorizationCancellationRequest> getListOfAuthorizationCancellationRequests() {
        return listOfAuthorizationCancellationRequests;
    }

   /**
    * The class is non-static, so creating one in code needs an enclosing holder, as in holder.new
    * AuthorizationCancellationRequest().
    */
   public class AuthorizationCancellationRequest implements IPaymentRequest {
        @SerializedName("DigitalPaymentTransaction")
        private DigitalPaymentTransaction digitalPaymentTransactionObject;
        @SerializedName("AuthorizationByPaytSrvcPrvdr")
        private String authorizationByPaytSrvcPrvdr;
        @SerializedName("ReferenceDocument")
        private String referenceDocument;
        @SerializedName("Source")
        private Source source;


        /**
         * This is the only IPaymentRequest getter here that returns a stored field, so the
         * transaction object is the way to reach data from the request.
         */
        @Override
        public DigitalPaymentTransaction getDigitalPaymentTransactionObject() {
            return digitalPaymentTransactionObject;
        }

        public void setDigitalPaymentTransactionObject(DigitalPaymentTransaction digitalPaymentTransactionObject) {
            this.digitalPaymentTransactionObject = digitalPaymentTransactionObject;
        }

        public String getAuthorizationByPaytSrvcPrvdr() {
            return authorizationByPaytSrvcPrvdr;
        }

        public void setAuthorizationByPaytSrvcPrvdr(String authorizationByPaytSrvcPrvdr) {
            this.authorizationByPaytSrvcPrvdr = authorizationByPaytSrvcPrvdr;
        }

        public String getReferenceDocument() {
            return referenceDocument;
        }

        public void setReferenceDocument(String referenceDocument) {
            this.referenceDocument = referenceDocument;
        }

        public Source getSource() {
            return source;
        }

        public void setSource(Source source) {
            this.source = source;
        }

        /**
         * This and the following interface getters return null whatever the JSON held, so code
         * calling them through IPaymentRequest must handle null.
         */
        @Override
        public String getAmount() {
            return null;
        }

        @Override
        public String getCurrency() {
            return null;
        }

        @Override
        public String getAuthorizationId() {
            return null;
        }

        @Override
        public String getPaymentType() {
            return null;
        }

        @Override
        public String getMerchant() {
            return null;
        }
    }
}
