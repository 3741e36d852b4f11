/*
 * Streams an attachment's content from a repository through a pipe. Each openStream call creates a
 * FailFastPipedInputStream connected to a new AttachmentContentSink and starts a background
 * thread. That thread asks ArtifactService to write the attachment into the sink while the caller
 * reads from the returned stream. If retrieval fails, the thread passes the exception to the input
 * stream and closes the pipe's output end. A flag shared by every stream reports whether any
 * stream from this source was read.
 */
package com.selvovo.internal.hub.sync.attachments;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.types.AttachmentHandle;
import com.selvovo.hub.configuration.LabelProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AttachmentContentSource extends ContentSource {

	static class AttachmentContentSink extends ContentSink {
		private final PipedOutputStream outputStream;

		private final AtomicBoolean opened = new AtomicBoolean();

		AttachmentContentSink(PipedInputStream inputStream) throws IOException {
			outputStream = new PipedOutputStream(inputStream);
		}

		@Override
		public OutputStream openStream() throws IOException {
			// getAndSet lets only the first call succeed, atomically; a second openStream on the
			// same sink fails the state check instead of handing out the same pipe twice.
			checkState(!opened.getAndSet(true), "already opened");
			return outputStream;
		}

		public PipedOutputStream getOutputStream() {
			return outputStream;
		}

	}

	private final Logger logger;

	private final ArtifactService artifactService;

	private final AttachmentHandle attachmentHandle;

	private final LabelProvider labelProvider;

	/**
	 * Shared by every stream opened from this source; each FailFastPipedInputStream receives it in
	 * its constructor.
	 */
	private final AtomicBoolean wasAnyStreamRead = new AtomicBoolean();

	AttachmentContentSource(ArtifactService artifactService, AttachmentHandle attachmentHandle,
			LabelProvider labelProvider) {
		this(artifactService, attachmentHandle, labelProvider, LoggerFactory
				.getLogger(AttachmentContentSource.class));
	}

	AttachmentContentSource(ArtifactService artifactService, AttachmentHandle attachmentHandle,
			LabelProvider labelProvider, Logger logger) {
		this.logger = checkNotNull(logger);
		this.artifactService = checkNotNull(artifactService);
		this.attachmentHandle = checkNotNull(attachmentHandle);
		this.labelProvider = checkNotNull(labelProvider);
	}

	@Override
	public InputStream openStream() throws IOException {
		// The sink connects its output end to this input stream in its constructor, so the pipe
		// exists before the writer thread starts.
		FailFastPipedInputStream inputStream = new FailFastPipedInputStream(wasAnyStreamRead);
		AttachmentContentSink contentSink = new AttachmentContentSink(inputStream);

		Thread thread = createRetrieveAttachmentThread(inputStream, contentSink);

		// The thread runs alongside the caller, so openStream returns without waiting for
		// retrieval to finish.
		thread.start();
		return inputStream;
	}

	/**
	 * Returns whether any stream opened from this source has been read.
	 */
	public boolean wasAttachmentContentRead() {
		return wasAnyStreamRead.get();
	}

	Thread createRetrieveAttachmentThread(final FailFastPipedInputStream inputStream,
			final AttachmentContentSink contentSink) {
		// One thread per openStream call, named after the handle's toString.
		return new Thread(MessageFormat.format("AttachmentReader-{0}", attachmentHandle.toString())) {
			@Override
			public void run() {
				try {
					artifactService.retrieveAttachment(attachmentHandle, contentSink);
				} catch (AttachmentNotFoundException e) {
					// A not-found exception is passed on unchanged. Closing the output end lets
					// the reader reach the end of the pipe instead of blocking.
					inputStream.setException(e);
					closeQuietly(contentSink.getOutputStream());
				} catch (Throwable e) {
					// Any other failure, including errors, is wrapped in an exception whose
					// message names the repository label.
					inputStream.setException(new RuntimeException(MessageFormat.format(
							"Error retrieving attachment from repository {0}",
							labelProvider.getLabel(artifactService.getRepository())), e));
					closeQuietly(contentSink.getOutputStream());
				}
			}
		};
	}

	/**
	 * Close failures are logged as warnings and swallowed, so the writer thread ends without
	 * throwing.
	 */
	void closeQuietly(OutputStream stream) {
		try {
			stream.close();
		} catch (IOException e) {
			logger.warn(MessageFormat.format("Error closing output stream: {0}", e.getMessage()), e);
		}
	}

}
