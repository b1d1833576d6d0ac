package com.obnotec.stripe.dpa.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class is used to look up the messages of an enum in its resource
 * bundle (named after the enum) and format them
 *
 * @param <E> the element type
 */
public class ResourceBundleHelper<E extends Enum<E>> {

	/**
	 * Message Format.
	 */
	private static final ThreadLocal<MessageFormat> MESSAGE_FORMAT = ThreadLocal.withInitial(() -> new MessageFormat(""));

	/**
	 * Bundle.
	 */
	private final ResourceBundle bundle;

	/**
	 * Instantiates a new resource bundle helper.
	 *
	 * @param enumClass the enum class
	 * @param local     the local
	 */
	public ResourceBundleHelper(final Class<E> enumClass, final Locale local) {
		bundle = ResourceBundle.getBundle(enumClass.getName(), local != null ? local : Locale.getDefault());
	}

	/**
	 * Format.
	 *
	 * @param enumValue the enum value
	 * @param args      the args
	 * @return the string
	 * @throws java.util.MissingResourceException when the bundle has no message for the enum value
	 */
	public String format(final E enumValue, final Object... args) {
		final String pattern = bundle.getString(enumValue.toString());
		// If it has parameters, then uses the MessageFormat to format it.
		if (args == null || args.length <= 0)
			return pattern;
		else {
			final MessageFormat messageFormat = MESSAGE_FORMAT.get();
			messageFormat.setLocale(bundle.getLocale());
			messageFormat.applyPattern(pattern);
			return messageFormat.format(args);
		}
	}

	/**
	 * The Interface MessageFormatter.
	 *
	 * @param <E> the element type
	 */
	public interface MessageFormatter<E> {

		/**
		 * Format.
		 *
		 * @param args the args
		 * @return the string
		 */
		String format(Object... args);
	}

}
