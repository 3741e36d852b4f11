/*
 * Provides the general upload and import steps for state files, keyed by temporary file ids. An
 * upload creates a temporary file and wraps the incoming stream with the file's output stream. It
 * then runs the caller's process on that stream through the executor service and returns the file
 * id as the upload id. A later import reopens that file and runs its process asynchronously.
 * Progress is looked up by the same id, and discard deletes the file.
 */
package com.selvovo.hub.state.transfer.imports;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.lifecycle.TemporaryFileService;
import com.selvovo.internal.hub.state.transfer.imports.StateImportExecutorService;
import com.selvovo.internal.hub.state.transfer.imports.WritingFilterInputStream;
import com.selvovo.internal.hub.state.transfer.imports.WritingFilterInputStreamFactory;

import java.io.InputStream;
import java.util.function.Function;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * General functionality for uploading and importing state files.
 *
 */
@Component
public class StateImporter {

	private final StateImportExecutorService executorService;
	private final TemporaryFileService temporaryFileService;
	private final WritingFilterInputStreamFactory streamFactory;

	@Inject
	StateImporter(StateImportExecutorService executorService, TemporaryFileService temporaryFileService,
			WritingFilterInputStreamFactory streamFactory) {
		this.executorService = Preconditions.checkNotNull(executorService);
		this.temporaryFileService = Preconditions.checkNotNull(temporaryFileService);
		this.streamFactory = Preconditions.checkNotNull(streamFactory);
	}

	public <T> StateImportUploadResult<T> uploadStateFile(InputStream importInputStream,
			Function<InputStream, StateImportProcess<T>> fileUploadProcessProvider) {

		Preconditions.checkNotNull(importInputStream, "must provide importInputStream");
		Preconditions.checkNotNull(fileUploadProcessProvider, "must provide fileUploadProcessProvider");

		// The file's id becomes the upload id, so every later call depends on this file still
		// existing.
		TemporaryFileService.TemporaryFile file = temporaryFileService.create();

		try {
			WritingFilterInputStream inputStream = streamFactory.create(importInputStream, file.getOutputStream());
			StateImportProcess<T> uploadProcess = fileUploadProcessProvider.apply(inputStream);
			T uploadResult = executorService.process(uploadProcess);
			return new StateImportUploadResult<>(file.getId(), uploadResult);
		} catch (Exception e) {
			temporaryFileService.delete(file.getId());
			throw CheckedExecutor.propagate(e);
		}
	}

	public StateImportProgress importState(String uploadId,
			Function<InputStream, StateImportProcess<?>> importProcessProvider) {

		checkUploadId(uploadId);
		Preconditions.checkNotNull(importProcessProvider, "must provide importProcessProvider");

		try {
			// The provider gets the stored file's stream, and the returned progress comes from
			// processAsync.
			return executorService.processAsync(importProcessProvider.apply(temporaryFileService.get(uploadId)));
		} finally {
			temporaryFileService.delete(uploadId);
		}
	}

	public StateImportProgress getProgress(String uploadId) {
		checkUploadId(uploadId);
		// Progress is looked up by the upload id, not by a separate process id.
		return executorService.getProgress(uploadId);
	}

	public void discardImport(String uploadId) {
		checkUploadId(uploadId);
		temporaryFileService.delete(uploadId);
	}

	private void checkUploadId(String uploadId) {
		Preconditions.checkNotNull(uploadId, "must provide uploadId");
	}

}
