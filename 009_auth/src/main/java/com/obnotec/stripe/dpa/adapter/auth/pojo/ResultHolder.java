/*
 * Carries the outcome of a validation step: a pass/fail flag, an optional AuthorizationException,
 * the HTTP status to answer with, and an optional output object such as a rule's extracted value.
 * Callers build it either through the constructors or through the fluent builder, which forwards
 * to the four-argument constructor. Readers wrap the exception and output in Optional, so an
 * absent value shows up as Optional.empty rather than null.
 */
package com.obnotec.stripe.dpa.adapter.auth.pojo;

import com.obnotec.stripe.dpa.adapter.auth.exception.AuthorizationException;

import java.util.Optional;

import org.springframework.http.HttpStatus;

public class ResultHolder {

    private boolean result;
    private AuthorizationException exception;
    private HttpStatus httpRespoHttpStatus;
    private Object output;

    public ResultHolder(boolean result){
        this.result = result;
    }

    public ResultHolder(boolean result, AuthorizationException exception){
        this(result);
        this.exception = exception;
    }

    public ResultHolder(boolean result, AuthorizationException exception, HttpStatus httpRespoHttpStatus){
        this(result, exception);
        this.exception = exception;
        this.httpRespoHttpStatus = httpRespoHttpStatus;
    }

    /**
     * The builder ends here, so any field the builder never set arrives as false or null.
     */
    public ResultHolder(boolean result, AuthorizationException exception, HttpStatus httpRespoHttpStatus, Object output){
        this(result, exception, httpRespoHttpStatus);
        this.exception = exception;
        this.httpRespoHttpStatus = httpRespoHttpStatus;
        this.output = output;
    }

    public static ResultHolderBuilder builder() {
        return new ResultHolderBuilder();
    }

    public boolean isValid(){
        return result;
    }

    /**
     * Returns null when no status was supplied, as with the one- and two-argument constructors.
     */
    public HttpStatus httpStatus() {
        return httpRespoHttpStatus;
    }

    public Optional<AuthorizationException> getException() {
        return Optional.ofNullable(this.exception);
    }

    public Optional<Object> getOutput() {
        return Optional.ofNullable(output);
    }

    /**
     * Holds the values until build(); unset fields keep their defaults, so a builder used with no
     * calls yields an invalid result with no exception, status or output.
     */
    public static class ResultHolderBuilder{
        private boolean result;
        private AuthorizationException exception;
        private HttpStatus httpStatus;
        private Object output;

        /**
         * The private constructor means instances come only from ResultHolder.builder().
         */
        private ResultHolderBuilder(){}

        public ResultHolderBuilder withResult(boolean result){
            this.result = result;
            return this;
        }

        public ResultHolderBuilder withException(AuthorizationException exception){
            this.exception = exception;
            return this;
        }

        public ResultHolderBuilder setHttpStatus(HttpStatus httpStatus) {
            this.httpStatus = httpStatus;
            return this;
        }

        public ResultHolderBuilder setOutput(Object output) {
            this.output = output;
            return this;
        }

        public ResultHolder build(){
            return new ResultHolder(result, exception, httpStatus, output);
        }
    }
}
