/*
 * Wraps a raw token string unchanged; BEARER holds the Bearer authorization-scheme prefix.
 */
package com.obnotec.stripe.dpa.adapter.auth.pojo;

public class JwtToken {
    public static final String BEARER = "Bearer ";
    private final String value;

    public JwtToken(String token) {
        this.value = token;
    }

    public String getValueAsString(){
        return value;
    }
}
