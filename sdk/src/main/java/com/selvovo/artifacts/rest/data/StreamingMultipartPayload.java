package com.selvovo.artifacts.rest.data;

import com.selvovo.artifacts.io.ContentSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.eclipse.jdt.annotation.Nullable;

import com.google.common.io.ByteStreams;

/**
 * A multipart/form-data request body whose file parts are streamed from content sources; sent as is (not
 * serialized).
 */
public class StreamingMultipartPayload {

	private final List<Part> parts = new ArrayList<>();

	private StreamingMultipartPayload() {
	}

	public static StreamingMultipartPayload create() {
		return new StreamingMultipartPayload();
	}

	/**
	 * A text part (text/plain, UTF-8).
	 */
	public void addPart(String name, String value) {
		addPart(name, value, ContentType.create("text/plain", StandardCharsets.UTF_8).toString());
	}

	/**
	 * A text part of the given content type, e.g. application/json.
	 */
	public void addPart(String name, String value, String contentType) {
		// When the content type names no charset, UTF-8 is added, so "application/json" becomes
		// "application/json; charset=UTF-8" and the value is encoded in UTF-8.
		ContentType type = ContentType.parse(contentType);
		if (type.getCharset() == null) {
			type = type.withCharset(StandardCharsets.UTF_8);
		}
		parts.add(new Part(name, new StringBody(value, type)));
	}

	public void addPart(String name, String filename, ContentSource source) {
		// Files given without a type are sent as application/octet-stream.
		addPart(name, filename, source, ContentType.APPLICATION_OCTET_STREAM.getMimeType());
	}

	public void addPart(String name, String filename, ContentSource source, String mimeType) {
		addPart(name, filename, source, mimeType, null);
	}

	public void addPart(String name, String filename, ContentSource source, String mimeType, @Nullable Long size) {
		// A null size is passed as -1, an unknown length, which leaves the whole multipart body
		// without a known length.
		parts.add(new Part(name, new SourceBody(source, ContentType.create(mimeType), filename,
				size == null ? -1 : size)));
	}

	public HttpEntity toHttpEntity() {
		// RFC6532 mode lets part headers such as filenames carry UTF-8 text instead of being
		// limited to ASCII.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.RFC6532)
				.setCharset(StandardCharsets.UTF_8);
		// Parts are written in the order they were added; a repeated name gives several parts.
		for (Part part : parts) {
			builder.addPart(part.name, part.body);
		}
		return builder.build();
	}

	private static class Part {
		final String name;
		final ContentBody body;

		Part(String name, ContentBody body) {
			this.name = name;
			this.body = body;
		}
	}

	private static class SourceBody extends AbstractContentBody {

		private final ContentSource source;
		private final String filename;
		private final long length;

		SourceBody(ContentSource source, ContentType contentType, String filename, long length) {
			super(contentType);
			this.source = source;
			this.filename = filename;
			this.length = length;
		}

		@Override
		public String getFilename() {
			return filename;
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			// A fresh stream is opened for every write and closed afterwards, so writing the body
			// twice reads the source twice.
			try (InputStream in = source.openStream()) {
				ByteStreams.copy(in, out);
			}
		}

		@Override
		public String getTransferEncoding() {
			return "binary";
		}

		@Override
		public long getContentLength() {
			return length;
		}
	}
}
