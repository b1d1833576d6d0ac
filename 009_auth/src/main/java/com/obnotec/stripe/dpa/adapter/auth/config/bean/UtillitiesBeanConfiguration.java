package com.obnotec.stripe.dpa.adapter.auth.config.bean;

import com.auth0.jwt.interfaces.DecodedJWT;
import com.obnotec.stripe.dpa.adapter.auth.validation.KeyRotation;
import com.obnotec.stripe.dpa.adapter.auth.validation.Rule;
import com.obnotec.stripe.dpa.adapter.auth.validation.Validation;
import com.obnotec.stripe.dpa.adapter.auth.validation.ValidationFactory;
import com.obnotec.stripe.dpa.adapter.auth.validation.impl.KeyRotationImpl;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * This class defines the Application context of our bean.
 *
 */
@Configuration
public class UtillitiesBeanConfiguration {
  /**
   * Bean for ValidationFactory.
   */
  @Autowired
  private ValidationFactory validationFactory;

  /**
   * A bean for JWT validations.
   * Having a list of JWT validations.
   */
  @Bean("listOfJWTvaldations")
  public List<Validation<DecodedJWT>> getListOfValidations() {
    // The contents and order of the list come from ValidationFactory; this bean only exposes them
    // for injection by name.
    return validationFactory.getListOfJWTValidationObjects();
  }

  /**
   * Having a list of request header validations.
   */
  @Bean("listOfRequestHeaderValdations")
  public List<Validation<HttpServletRequest>> getListOfRequestHeaderValdations() {
    // Same pattern as the JWT list, but these validations run against the raw servlet request.
    return validationFactory.getListOfRequestHeaderValidationObjects();
  }

  /**
   * A bean for defining the set of rules to skip; empty by default.
   */
  @Bean("setOfRulesToSkip")
  public Set<Rule> getListOfRulesToSkip() {
    // Starts empty and is mutable; as a singleton, anything added to it is shared by every
    // consumer.
    Set<Rule> setOfRulesToSkip = new HashSet<>();
    return setOfRulesToSkip;
  }

  @Bean
  public RestTemplate getRestTemplate() {
    return new RestTemplate();
  }

  @Bean
  public Gson getGsonObject() {
    return new Gson();
  }

  @Bean
  public KeyRotation getKeyRotation() {
    return new KeyRotationImpl();
  }
}
