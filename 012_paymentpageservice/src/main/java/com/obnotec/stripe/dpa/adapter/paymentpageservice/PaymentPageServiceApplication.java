package com.obnotec.stripe.dpa.adapter.paymentpageservice;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class PaymentPageServiceApplication {

	public static void main(String[] args) {
		SpringApplication.run(PaymentPageServiceApplication.class, args);
	}

}
