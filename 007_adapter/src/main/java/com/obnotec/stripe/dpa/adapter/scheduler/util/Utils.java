package com.obnotec.stripe.dpa.adapter.scheduler.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Utils {

	private Utils() {
	}

	/**
	 * Reads a file of the classpath
	 *
	 * @param fileName the name of the file on the classpath
	 * @return the content of the file
	 * @throws IOException when the file is missing or unreadable
	 */
	public static String getResourceFileAsString(String fileName) throws IOException {
		try (InputStream stream = Utils.class.getClassLoader().getResourceAsStream(fileName)) {
			if (stream == null) {
				throw new FileNotFoundException(fileName);
			}
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
