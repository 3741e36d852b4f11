package com.selvovo.artifacts.rest.data;

import com.selvovo.artifacts.exceptions.ConnectorException;

import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.List;

/**
 * Reads a response body into an object of the expected type.
 */
public abstract class Deserializer {

	/**
	 * Reads the content; failures of reading or parsing become a {@link ConnectorException}.
	 */
	public <T> T deserialize(Class<T> type, Reader reader) {
		try {
			return deserializeContent(type, reader);
		} catch (IOException | RuntimeException e) {
			// A ConnectorException raised while reading passes through unchanged instead of being
			// wrapped a second time.
			if (e instanceof ConnectorException) {
				throw (ConnectorException) e;
			}
			throw new ConnectorException(
					MessageFormat.format("Cannot read the response as {0}: {1}", type.getSimpleName(), e.getMessage()),
					e);
		}
	}

	/**
	 * May throw IOException or any runtime exception; deserialize turns both into a
	 * ConnectorException.
	 */
	protected abstract <T> T deserializeContent(Class<T> type, Reader reader) throws IOException;

	/**
	 * The media types sent in the Accept header of requests whose responses this deserializer reads.
	 */
	public abstract List<String> getAcceptableContentTypes();
}
