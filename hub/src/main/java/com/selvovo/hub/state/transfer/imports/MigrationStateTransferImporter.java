/*
 * Runs migration state files through the shared StateImporter. Upload unpacks a zip with
 * ZipInputStreamConsumer and validates the content with MigrationStateImportValidator. That
 * returns an upload id and an Integer result. The caller then passes the id to import, progress or
 * discard. Import runs a MigrationStateImporter over the stored upload.
 */
package com.selvovo.hub.state.transfer.imports;

import com.selvovo.internal.hub.state.transfer.imports.MigrationStateImportValidator;
import com.selvovo.internal.hub.state.transfer.imports.MigrationStateImporter;
import com.selvovo.internal.hub.state.transfer.imports.ZipInputStreamConsumer;

import java.io.InputStream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MigrationStateTransferImporter {

	private final StateImporter stateImporter;
	private final ZipInputStreamConsumer zipInputStreamConsumer;

	@Inject
	MigrationStateTransferImporter(StateImporter stateImporter, ZipInputStreamConsumer zipInputStreamConsumer) {
		this.stateImporter = stateImporter;
		this.zipInputStreamConsumer = zipInputStreamConsumer;
	}

	public StateImportUploadResult<Integer> uploadMigrationStateFile(InputStream importInputStream) {
		// The zip consumer receives the raw stream, and uploadStateFile is the callback that
		// handles the zipped content.
		return zipInputStreamConsumer.consumeZipContent(importInputStream, this::uploadStateFile);
	}

	public StateImportProgress importMigrationStateFile(String uploadId) {
		// A new importer is built for each call, over the stream that StateImporter reopens from
		// the stored upload.
		return stateImporter.importState(uploadId, inputStream -> new MigrationStateImporter(inputStream));
	}

	public StateImportProgress getProgress(String uploadId) {
		return stateImporter.getProgress(uploadId);
	}

	public void discardImport(String uploadId) {
		stateImporter.discardImport(uploadId);
	}

	private StateImportUploadResult<Integer> uploadStateFile(InputStream zipInputStream) {

		return stateImporter.uploadStateFile(zipInputStream,
				inputStream -> new MigrationStateImportValidator(inputStream));
	}

}
