/*
 * Registers a LOG4J-backed ILogger as a prototype bean, so each lookup returns a new logger that a
 * caller can initialize with its own transaction details.
 */
package com.obnotec.stripe.dpa.adapter.auth.config.bean;

import com.common.logging.ILogger;
import com.common.logging.SupportedLoggerImplementations;
import com.common.logging.impl.LoggerFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * This class defines the Application context of our bean.
 *
 */
@Configuration
public class BeanConfiguration {

  /**
   * Bean for logger.
   */
  @Bean
  @Scope("prototype")
  public ILogger getLogger() {
    // Controllers call getLogger() directly; the Spring configuration proxy still applies the
    // prototype scope, so they get a new instance each time.
    return LoggerFactory.getLoggerInstance(SupportedLoggerImplementations.LOG4J);
  }
}
