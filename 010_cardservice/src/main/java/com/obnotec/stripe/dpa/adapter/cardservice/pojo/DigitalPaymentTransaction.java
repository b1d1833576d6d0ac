package com.obnotec.stripe.dpa.adapter.cardservice.pojo;

/**
 * The transaction of SAP Digital Payments that a card request belongs to
 */
public class DigitalPaymentTransaction {

}
