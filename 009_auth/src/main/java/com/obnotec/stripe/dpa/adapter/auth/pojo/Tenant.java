/*
 * Mutable holder for a tenant's onboarding status string.
 */
package com.obnotec.stripe.dpa.adapter.auth.pojo;

public class Tenant {

    private String OnboardingStatus;

    public String getOnboardingStatus() {
        return OnboardingStatus;
    }

    public void setOnboardingStatus(String onboardingStatus) {
        OnboardingStatus = onboardingStatus;
    }

}
