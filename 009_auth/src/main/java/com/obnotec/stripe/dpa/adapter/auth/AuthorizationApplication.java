/*
 * Spring Boot entry point that scans components and JPA entities across the whole
 * com.obnotec.stripe package tree, not just this module's package.
 */
package com.obnotec.stripe.dpa.adapter.auth;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;

@SpringBootApplication(scanBasePackages = "com.obnotec.stripe")
@EntityScan(basePackages = "com.obnotec.stripe")
public class AuthorizationApplication {

	@SuppressWarnings("squid:S2095")
	public static void main(String[] args) {
		SpringApplication.run(AuthorizationApplication.class, args);
	}
}
