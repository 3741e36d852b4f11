package com.selvovo.artifacts.rest.data;

import com.google.common.io.ByteStreams;
import com.selvovo.artifacts.io.ContentSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentType;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A request body streamed from a content source as application/octet-stream, sent as is (not serialized).
 */
public class StreamingPayload {

	private final ContentSource source;
	private final long length;

	private StreamingPayload(ContentSource source, long length) {
		this.source = source;
		this.length = length;
	}

	public static StreamingPayload create(ContentSource source) {
		// -1 marks an unknown length; the body is then sent chunked.
		return new StreamingPayload(source, -1);
	}

	/**
	 * With a known length the body is sent with a Content-Length instead of chunked.
	 */
	public static StreamingPayload create(ContentSource source, @Nullable Long length) {
		return new StreamingPayload(source, length == null ? -1 : length);
	}

	public HttpEntity toHttpEntity() {
		ContentSourceEntity entity = new ContentSourceEntity(source, length);
		entity.setContentType(ContentType.APPLICATION_OCTET_STREAM.toString());
		return entity;
	}

	/**
	 * Opens the source's stream only when the body is written, so the entity can be written again on a retry.
	 */
	static class ContentSourceEntity extends AbstractHttpEntity {

		private final ContentSource source;
		private final long length;

		ContentSourceEntity(ContentSource source, long length) {
			this.source = source;
			this.length = length;
			// Any negative length means chunked. A length of 0 is a known, empty body sent with
			// Content-Length: 0.
			setChunked(length < 0);
		}

		@Override
		public boolean isRepeatable() {
			// This holds only if the source can be opened more than once, since each write opens a
			// new stream.
			return true;
		}

		@Override
		public long getContentLength() {
			return length;
		}

		@Override
		public InputStream getContent() throws IOException {
			// Every call opens a new stream, which the caller must close.
			return source.openStream();
		}

		@Override
		public void writeTo(OutputStream outStream) throws IOException {
			try (InputStream in = source.openStream()) {
				ByteStreams.copy(in, outStream);
			}
		}

		@Override
		public boolean isStreaming() {
			// No stream is held between writes, so there is nothing to consume or release.
			return false;
		}
	}
}
