/*
 * Creates temporary files in a configurable folder and tracks each one by a random UUID, so later
 * calls can reopen, unzip or delete it by id. The folder comes from the hub.temporary.directory
 * property, falls back to java.io.tmpdir, and is created on demand. create registers the file in a
 * synchronized map and returns its open output stream. get, getZip and delete look the id up and
 * throw NotFoundException for unknown ids. initialize removes leftover files that carry the shared
 * prefix and are not in the map.
 */
package com.selvovo.hub.lifecycle;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipFile;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class TemporaryFileService implements ApplicationServiceLifecycle {

	/**
	 * Pairs the open output stream with the id used for later lookups; nothing in this class
	 * closes the stream, so the caller must.
	 */
	public static class TemporaryFile {
		private final OutputStream outputStream;
		private final String id;

		public TemporaryFile(OutputStream outputStream, String id) {
			super();
			this.id = id;
			this.outputStream = outputStream;
		}

		public OutputStream getOutputStream() {
			return outputStream;
		}

		public String getId() {
			return id;
		}
	}

	private static final SystemPropertyKey<File> TEMPORARY_FILES_DIRECTORY = SystemPropertyKey
			.fileProperty("hub.temporary.directory");
	private static final SystemPropertyKey<File> JAVA_IO_TMPDIR = SystemPropertyKey.fileProperty("java.io.tmpdir");

	private static final String PREFIX = "hub.temp";

	/**
	 * No method removes entries, so after delete an id still resolves to a file that is no longer
	 * on disk.
	 */
	private final Map<String, File> files = Collections.synchronizedMap(new HashMap<>());
	private final SystemProperties systemProperties;

	@Inject
	public TemporaryFileService(SystemProperties systemProperties) {
		this.systemProperties = checkNotNull(systemProperties);
	}

	public TemporaryFile create() {
		final String id = UUID.randomUUID().toString();
		return CheckedExecutor.call(() -> {
			// An empty suffix, unlike null, adds no .tmp extension, and the prefix is what
			// initialize matches when cleaning up.
			File file = File.createTempFile(PREFIX, "", getOrCreateTemporaryFolder());
			FileOutputStream outputStream = new FileOutputStream(file);
			// The file is registered only after its stream opens, so a failure to open leaves no
			// id behind, only a prefixed file that a later initialize deletes.
			files.put(id, file);
			return new TemporaryFile(outputStream, id);
		});
	}

	public InputStream get(String id) {
		checkNotNull(id);
		return CheckedExecutor.call(() -> new FileInputStream(getFile(id)));
	}

	public ZipFile getZip(String id) {
		checkNotNull(id);
		return CheckedExecutor.call(() -> new ZipFile(getFile(id)));
	}

	public void delete(String id) {
		checkNotNull(id);
		// The boolean result of File.delete is ignored, so a deletion that fails goes unreported.
		getFile(id).delete();
	}

	/**
	 * Skipping files that are still in the map keeps files created before initialize runs from
	 * being deleted.
	 */
	@Override
	public void initialize() {
		// delete any existing temporary files
		Arrays.stream(getOrCreateTemporaryFolder().listFiles()).filter(f -> f.getName().startsWith(PREFIX))
				.filter(f -> !files.containsValue(f)).forEach(f -> f.delete());
	}

	private File getOrCreateTemporaryFolder() {
		File temporaryFolder = systemProperties.getProperty(TEMPORARY_FILES_DIRECTORY)
				.orElseGet(() -> systemProperties.getPropertyChecked(JAVA_IO_TMPDIR));

		// mkdirs also creates missing parent folders; if it fails, checkState throws
		// IllegalStateException.
		if (!temporaryFolder.exists()) {
			checkState(temporaryFolder.mkdirs(),
					MessageFormat.format("Unable to create temporary folder {0}.", temporaryFolder.getAbsolutePath()));
		}
		// Rejects a path that already exists as a plain file rather than a folder.
		checkState(temporaryFolder.isDirectory(),
				MessageFormat.format("Temporary folder {0} must be a directory.", temporaryFolder.getAbsolutePath()));
		return temporaryFolder;
	}

	private File getFile(String id) {
		File file = files.get(id);
		if (file == null) {
			throw new NotFoundException(MessageFormat.format("No temporary file with id \"{0}\" found", id));
		}
		return file;
	}
}
