/*
 * Copies an incoming zip stream into a temporary file, opens that file as a ZipFile, and passes
 * the stream of its single entry to a caller-supplied function, returning that function's result.
 * consumeZipContent runs the work through CheckedExecutor.call. copyToTemporaryFileAndConsume does
 * the copy, opens the zip and deletes the file afterwards. getOnlyEntryInputStream enforces the
 * one-entry rule.
 */
package com.selvovo.internal.hub.state.transfer.imports;

import com.google.common.io.ByteStreams;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.lifecycle.TemporaryFileService;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Copies a zip stream to a temporary file and provides an {@link InputStream} for the single entry of the zip.
 */
@Component
public class ZipInputStreamConsumer {
	private final TemporaryFileService temporaryFileService;

	@Inject
	ZipInputStreamConsumer(TemporaryFileService temporaryFileService) {
		this.temporaryFileService = temporaryFileService;
	}

	public <T> T consumeZipContent(InputStream zipInputStream, Function<InputStream, T> zipContentConsumer) {
		return CheckedExecutor.call(() -> {
			return copyToTemporaryFileAndConsume(zipInputStream, zipContentConsumer);
		});
	}

	private <T> T copyToTemporaryFileAndConsume(InputStream zipInputStream,
			Function<InputStream, T> zipContentConsumer) throws IOException {
		TemporaryFileService.TemporaryFile temporaryArchiveFile = temporaryFileService.create();
		try {
			// ByteStreams.copy reads the caller's stream to its end but does not close it, so
			// closing it stays with the caller.
			ByteStreams.copy(zipInputStream, temporaryArchiveFile.getOutputStream());
			// Closing the ZipFile also closes the entry stream, so the function must finish
			// reading inside apply.
			try (ZipFile zipFile = temporaryFileService.getZip(temporaryArchiveFile.getId())) {
				return zipContentConsumer.apply(getOnlyEntryInputStream(zipFile));
			}
		} finally {
			// Runs on success and on any exception, including a rejected entry count.
			temporaryFileService.delete(temporaryArchiveFile.getId());
		}
	}

	private InputStream getOnlyEntryInputStream(ZipFile zipFile) throws IOException {
		// Rejects both empty archives and archives with several entries. Directory entries count
		// too, so a zip holding one folder and one file has size 2 and fails.
		if (zipFile.size() != 1) {
			throw ValidationStatus.builder().add("Expected exactly one file in zip").toException();
		}

		return zipFile.getInputStream(zipFile.stream().findFirst().get());
	}
}
