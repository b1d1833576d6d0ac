/*
 * Starts the post advice service as a Spring Boot application.
 */
package com.obnotec.stripe.dpa.adapter.postAdvice;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;

/**
 * Component and entity scanning cover the whole shared base package, so beans and entities of
 * shared modules load too.
 */
@SpringBootApplication(scanBasePackages = { "com.obnotec.stripe" })
@EntityScan("com.obnotec.stripe")
public class PostAdviceApplication {

	public static void main(String[] args) {
		SpringApplication.run(PostAdviceApplication.class, args);
	}
}
