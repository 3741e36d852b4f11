/*
 * Base class for a single import run that is executed as a Callable. Subclasses read the stream in
 * consumeInput and report their progress through encounteredEntry and setFailed. During call, the
 * run holds the artifact association lock, so imports and exports never overlap. Any failure is
 * recorded as one application error and then rethrown. The atomic counters and flags let other
 * threads read progress while the run is going.
 */
package com.selvovo.hub.state.transfer.imports;

import com.google.common.base.Preconditions;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.state.transfer.ArtifactAssociationLock;
import com.selvovo.internal.hub.state.transfer.imports.StateTransferErrorType;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

public abstract class StateImportProcess<T> implements Callable<T> {
	/**
	 * Counts only what subclasses report through encounteredEntry; the base class never increments
	 * it itself.
	 */
	private final AtomicInteger encounteredEntries = new AtomicInteger();
	private final AtomicBoolean isDone = new AtomicBoolean();
	private final AtomicBoolean hasFailed = new AtomicBoolean();

	private final InputStream inputStream;

	/**
	 * Both services are set by field injection, not by the constructor, which takes only the
	 * stream.
	 */
	@Inject
	ApplicationErrorService applicationErrorService;
	@Inject
	ArtifactAssociationLock artifactAssociationLock;

	protected StateImportProcess(InputStream inputStream) {
		this.inputStream = Preconditions.checkNotNull(inputStream, "must provide inputStream");
	}

	@Override
	public T call() {
		// This clears any error left by an earlier failed import first, so at most one
		// unexpected-exception error of this type remains.
		removeDuplicatedStateTransferApplicationError();

		try {
			// Locking happens inside the try because lock can throw. The finally block then still
			// unlocks, as the lock's contract demands. For example, another run holds the count at
			// 1. This lock raises it to 2 and throws, and the finally brings it back to 1, so the
			// other holder stays locked.
			artifactAssociationLock.lock();
			T result = consumeInput(inputStream);
			// Done is set only after consumeInput returns normally.
			isDone.set(true);
			return result;
		} catch (Exception e) {
			setFailed();
			createStateTransferApplicationError(e);
			throw CheckedExecutor.propagate(e);
		} finally {
			artifactAssociationLock.unlock();
		}
	}

	protected abstract T consumeInput(InputStream inputStream) throws IOException;

	public int getEncounteredEntries() {
		return encounteredEntries.get();
	}

	public boolean isDone() {
		return isDone.get();
	}

	public boolean hasFailed() {
		return hasFailed.get();
	}

	protected void encounteredEntry() {
		encounteredEntries.incrementAndGet();
	}

	/**
	 * A failed run always reports isDone false, even if it was marked done earlier.
	 */
	protected void setFailed() {
		hasFailed.set(true);
		isDone.set(false);
	}

	private void removeDuplicatedStateTransferApplicationError() {
		applicationErrorService.removeApplicationErrors(e -> e.getCode()
				.equals(StateTransferErrorType.STATE_IMPORT_PROCESS_UNEXPECTED_EXCEPTION.getCode()));
	}

	private void createStateTransferApplicationError(Exception e) {
		ApplicationError applicationError = ApplicationError
				.builder(StateTransferErrorType.STATE_IMPORT_PROCESS_UNEXPECTED_EXCEPTION)
				.detailMessage(e.getMessage()).exception(e).create();

		applicationErrorService.createApplicationError(applicationError);
	}
}
