package com.selvovo.artifacts.rest.data;

import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

/**
 * Reads the whole body as a String.
 */
public class PlaintextDeserializer extends Deserializer {

	@Override
	@SuppressWarnings("unchecked")
	protected <T> T deserializeContent(Class<T> type, Reader reader) throws IOException {
		// The whole body is read into memory, even when the type is then rejected.
		String content = CharStreams.toString(reader);
		// Also true for Object and CharSequence, which then receive the String.
		if (type.isAssignableFrom(String.class)) {
			return (T) content;
		}
		throw new IllegalArgumentException("Plain text can only be read as a String, not as " + type.getName());
	}

	@Override
	public List<String> getAcceptableContentTypes() {
		return ImmutableList.of("text/plain", "*/*");
	}
}
