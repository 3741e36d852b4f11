/*
 * Checks at startup that the default temp directory accepts a new file, an append and a delete.
 * Any failure becomes an IllegalStateException that names the configured java.io.tmpdir path.
 */
package com.selvovo.internal.services;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.text.MessageFormat;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Verifies that the Hub environment is suitable
 */
@Component
public class EnvironmentVerification {

	private static final SystemPropertyKey<File> JAVA_IO_TMPDIR = SystemPropertyKey.fileProperty("java.io.tmpdir");

	private final SystemProperties systemProperties;

	@Inject
	public EnvironmentVerification(SystemProperties systemProperties) {
		this.systemProperties = Preconditions.checkNotNull(systemProperties);
	}

	public void verify() {
		verifyWriteableTempDirectory();
	}

	/**
	 * The finally block deletes the file even when the write fails. A failed delete raises from
	 * checkState, and the catch below wraps that too, so every failure ends as the same
	 * IllegalStateException.
	 */
	void verifyWriteableTempDirectory() {
		try {
			Path file = File.createTempFile(EnvironmentVerification.class.getSimpleName(), ".tmp").toPath();
			try {
				writeFile(file);
			} finally {
				Preconditions.checkState(file.toFile().delete(), "Cannot delete temp file");
			}
		} catch (Exception e) {
			throw new IllegalStateException(MessageFormat
					.format("A writeable temp directory is required. Temp directory is not writeable: \"{0}\"",
							systemProperties.getPropertyChecked(JAVA_IO_TMPDIR).getAbsolutePath()), e);
		}

	}

	/**
	 * Package-private so the write step can be replaced; it appends the text "test" in UTF-8 to
	 * the new file.
	 */
	void writeFile(Path file) throws IOException {
		Files.asCharSink(file.toFile(), Charsets.UTF_8, FileWriteMode.APPEND).write("test");
	}
}
