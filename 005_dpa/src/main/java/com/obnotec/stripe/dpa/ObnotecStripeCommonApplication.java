/*
 * Entry point that only prints a welcome message and then exits.
 */
package com.obnotec.stripe.dpa;

public class ObnotecStripeCommonApplication {

	public static void main(String[] args) {

		System.out.println("welcome");
	}

}
