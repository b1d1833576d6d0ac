/*
 * Holds settings that Spring binds from the application properties; with no prefix given, each
 * field takes the top-level property key of the same name. A field whose key is absent stays null.
 */
package com.obnotec.stripe.dpa.adapter.paymentpageservice.config;

import com.obnotec.stripe.dpa.adapter.paymentpageservice.pojo.PaymentTypeConfiuration;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties
public class PaymentPageServiceConfig {

    /**
     * String-to-string map bound from the serviceurls key.
     */
    private Map<String, String> serviceurls;

    /**
     * Per-type settings; when this map is handed to the factory, its keys must match the codes the
     * factory switches on.
     */
    private Map<String, PaymentTypeConfiuration> paymentTypeConfigurtion;

    /**
     * Boxed Long, so it is null rather than zero when the property is missing.
     */
    private Long sessionTimeoutInMinutes;

    public Map<String, String> getServiceurls() {
        return serviceurls;
    }

    public void setServiceurls(Map<String, String> serviceurls) {
        this.serviceurls = serviceurls;
    }

    public Map<String, PaymentTypeConfiuration> getPaymentTypeConfigurtion() {
        return paymentTypeConfigurtion;
    }

    public void setPaymentTypeConfigurtion(Map<String, PaymentTypeConfiuration> paymentTypeConfigurtion) {
        this.paymentTypeConfigurtion = paymentTypeConfigurtion;
    }

    public Long getSessionTimeoutInMinutes() {
        return sessionTimeoutInMinutes;
    }

    public void setSessionTimeoutInMinutes(Long sessionTimeoutInMinutes) {
        this.sessionTimeoutInMinutes = sessionTimeoutInMinutes;
    }

}
