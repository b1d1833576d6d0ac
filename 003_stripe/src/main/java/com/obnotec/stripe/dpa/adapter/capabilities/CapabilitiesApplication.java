package com.obnotec.stripe.dpa.adapter.capabilities;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;

/**
 * SpringBootApplication will configure and run capabilities application
 * by running main method.                                                  
 */
@SpringBootApplication(scanBasePackages = "com.obnotec.stripe", exclude = {
		// These 3 lines exclude the SQL related auto configuration
		DataSourceAutoConfiguration.class, HibernateJpaAutoConfiguration.class,
		DataSourceTransactionManagerAutoConfiguration.class })
public class CapabilitiesApplication {

	// Entry point for running as a standalone process. The Lambda handler starts the same class
	// through SpringBootProxyHandlerBuilder.
	public static void main(String[] args) {
				
		SpringApplication.run(CapabilitiesApplication.class, args);

	}

}
