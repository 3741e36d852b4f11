package com.selvovo.hub.state.transfer.export;

import com.google.common.io.ByteStreams;
import com.selvovo.hub.lifecycle.TemporaryFileService;
import com.selvovo.internal.hub.state.transfer.export.MigrationStateTransferExportFileContentGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;

import lombok.SneakyThrows;

import org.springframework.stereotype.Component;

/**
 * Writes Hub state as a zip holding one JSON entry named after FILE_NAME, staging the JSON in a
 * temporary file first.
 */
@Component
public class MigrationStateTransferExporter {

	/** The name of the exported migration state file, without its extension. */
	public static final String FILE_NAME = "tasktop-upgrade-backup";

	private final TemporaryFileService temporaryFileService;
	private final MigrationStateTransferExportFileContentGenerator migrationStateTransferExportFileContentGenerator;

	@Inject
	MigrationStateTransferExporter(TemporaryFileService temporaryFileService,
			MigrationStateTransferExportFileContentGenerator migrationStateTransferExportFileContentGenerator) {

		this.temporaryFileService = temporaryFileService;
		this.migrationStateTransferExportFileContentGenerator = migrationStateTransferExportFileContentGenerator;
	}

	/**
	 * Serializes the state of the current Hub and writes it to the given {@link OutputStream}, as a zip file
	 * containing a single JSON file.
	 * 
	 * @param outputStream
	 *            the {@link OutputStream} to which the state should be written
	 */
	@SneakyThrows
	public void generateAndExportFile(OutputStream outputStream) {
		// The JSON is fully generated before any zip bytes are written, so a generation failure
		// leaves the output stream untouched.
		TemporaryFileService.TemporaryFile file = generateFile();
		writeFileAsZipToOutputStream(file, outputStream);
		// Runs only when writing succeeds; an exception from either step skips this delete and
		// leaves the temporary file behind.
		temporaryFileService.delete(file.getId());
	}

	private TemporaryFileService.TemporaryFile generateFile() throws IOException {
		TemporaryFileService.TemporaryFile file = temporaryFileService.create();
		// The writer is not flushed or closed here; the content generator must flush it, or
		// buffered characters never reach the file.
		OutputStreamWriter writer = new OutputStreamWriter(file.getOutputStream(), StandardCharsets.UTF_8);
		migrationStateTransferExportFileContentGenerator.generateFileContentsAndWriteTo(writer);
		return file;
	}

	private void writeFileAsZipToOutputStream(TemporaryFileService.TemporaryFile file, OutputStream outputStream)
			throws IOException {
		// Closing the zip stream also closes the caller's output stream.
		try (ZipOutputStream zipStream = new ZipOutputStream(outputStream)) {
			// Entry name is FILE_NAME plus ".json", giving "tasktop-upgrade-backup.json".
			zipStream.putNextEntry(new ZipEntry(FILE_NAME + ".json"));
			try (InputStream fileInputStream = temporaryFileService.get(file.getId())) {
				ByteStreams.copy(fileInputStream, zipStream);
			}
		}
	}
}
