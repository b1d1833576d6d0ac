package com.obnotec.stripe.dpa.util;

import org.springframework.stereotype.Component;

/**
 * Encrypts a merchant's Stripe secret key for its database column and decrypts it back, with the
 * adapter's cipher ({@link EncryptorUtillity}). Called explicitly by the merchant repositories.
 */
@Component
public class SKConverter {

	public String convertToDatabaseColumn(String secretKey) {
		return secretKey == null ? null : EncryptorUtillity.encrypt(secretKey);
	}

	public String convertToEntityAttribute(String column) {
		return column == null ? null : EncryptorUtillity.decrypt(column);
	}
}
