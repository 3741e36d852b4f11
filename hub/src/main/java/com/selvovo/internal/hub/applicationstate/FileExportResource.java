package com.selvovo.internal.hub.applicationstate;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

/**
 * Encapsulates a {@link File}, exposing its contents as an {@link InputStream} at a later time, for the purposes of
 * export. Since a File may be modified after creation, the length is cached so that no more than the original length
 * is read.
 */
public class FileExportResource {

	private final File file;
	private final long originalFileLength;

	public FileExportResource(File file) {
		this.file = Preconditions.checkNotNull(file);
		this.originalFileLength = file.length();
	}

	/**
	 * The file is opened only when the stream is requested; an open failure yields empty rather
	 * than an exception.
	 */
	public Optional<InputStream> createInputStream() {
		final InputStream inputStream;
		try {
			// The limit caps reading at the length seen at construction, so bytes appended later
			// are never exported.
			inputStream = ByteStreams.limit(new FileInputStream(file), originalFileLength);
		} catch (IOException e) {
			return Optional.empty();
		}
		return Optional.of(inputStream);
	}

	public String getName() {
		return file.getName();
	}
}
