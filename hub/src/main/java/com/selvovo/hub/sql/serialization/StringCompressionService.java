package com.selvovo.hub.sql.serialization;

import com.google.common.io.BaseEncoding;
import com.google.common.io.CharStreams;
import com.selvovo.hub.executor.CheckedExecutor;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.springframework.stereotype.Component;

/**
 * A service for compressing strings.
 * 
 * <p>
 * This service does not deal with variably encoded character streams (e.g., UTF-16). If the encoding of the input
 * string and output string differ, note that neither the {@link #compress(String)} or {@link #decompress(String)}
 * methods make any attempt to normalize character encoding.
 * </p>
 */
@Component
public class StringCompressionService {

	/**
	 * Compress the input string. An empty input is returned unchanged.
	 * 
	 * @param input
	 *            a non-null, possibly empty string.
	 * @return An encoded, compressed, non-null string.
	 */
	public String compress(final String input) {
		// Empty input skips compression, so an empty string round-trips as an empty string rather
		// than a Base64 deflate header.
		if (input.isEmpty()) {
			return input;
		}
		return CheckedExecutor.call(() -> {
			StringWriter writer = new StringWriter();
			Deflater deflater = null;
			try {
				deflater = createDeflater();
				// Closing the writer flushes UTF-8 bytes into the deflater, which then finishes
				// and closes the Base64 stream; only after that is the StringWriter complete.
				try (DeflaterOutputStream dos = createDeflaterStream(writer, deflater);
						Writer output = new OutputStreamWriter(dos, StandardCharsets.UTF_8)) {
					CharStreams.copy(new StringReader(input), output);
				}
			} finally {
				if (deflater != null) {
					deflater.end();
				}
			}
			// Read only after the try-with-resources has closed every stream, otherwise trailing
			// deflate and Base64 padding bytes would be missing.
			return writer.toString();
		});
	}

	private DeflaterOutputStream createDeflaterStream(StringWriter writer, Deflater deflater) {
		return new DeflaterOutputStream(createEncodingStream(writer), deflater);
	}

	private OutputStream createEncodingStream(StringWriter writer) {
		return BaseEncoding.base64().encodingStream(writer);
	}

	/**
	 * Decompress the input string. An empty input is returned unchanged.
	 * 
	 * @param input
	 *            a non-null, possibly empty string.
	 * @return A decoded, decompressed, non-null string.
	 */
	public String decompress(final String input) {
		if (input.isEmpty()) {
			return input;
		}
		// Reads Base64 text, inflates it and decodes the bytes as UTF-8, the exact reverse of
		// compress.
		return CheckedExecutor.call(() -> {
			try (InflaterInputStream iis = createInflaterStream(input);
					Reader reader = new InputStreamReader(iis, StandardCharsets.UTF_8);) {
				return CharStreams.toString(reader);
			}
		});
	}

	private InflaterInputStream createInflaterStream(final String input) {
		return new InflaterInputStream(createDecodingStream(input));
	}

	private InputStream createDecodingStream(final String input) {
		return BaseEncoding.base64().decodingStream(new StringReader(input));
	}

	private Deflater createDeflater() {
		// Favors speed over ratio; decompression does not depend on the level chosen.
		return new Deflater(Deflater.BEST_SPEED);
	}
}
