package com.selvovo.connector.ptc.integrity.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.Transition;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Transition ids name the source and the target state, each URL-encoded and joined by "/", so that a state
 * name holding "/" cannot be confused with the separator; for example "Open/In+Progress".
 */
public class IntegrityTransitionIdGenerator {

	private static final String SEPARATOR = "/";

	private IntegrityTransitionIdGenerator() {
	}

	public static String generateId(String sourceStateId, String targetStateId) {
		// URLEncoder turns "/" into "%2F" and a space into "+". "Open" and "In Progress" give
		// "Open/In+Progress", so this separator is the only "/" in the id.
		return encode(sourceStateId) + SEPARATOR + encode(targetStateId);
	}

	/**
	 * The target state of a transition whose id was made by generateId.
	 */
	public static String getTargetStateValue(Transition transition) {
		String id = Preconditions.checkNotNull(transition.getId(), "Transition has no id");
		// The first "/" is the separator, because neither encoded part can contain one.
		int separator = id.indexOf(SEPARATOR);
		Preconditions.checkArgument(separator >= 0, "Not an Integrity transition id: %s", id);
		// Decoding reverses encode, so "In+Progress" gives back "In Progress".
		return decode(id.substring(separator + 1));
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this cannot happen in practice.
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
