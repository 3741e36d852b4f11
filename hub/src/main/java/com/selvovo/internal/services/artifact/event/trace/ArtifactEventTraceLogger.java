/*
 * Turns a finished trace state into one multi-line text message and logs it. The message starts
 * with a header naming the integration id and the event, followed by each recorded trace event
 * writing itself in the order it was traced. The message always goes to the trace level of the
 * service logger. While the migration status is anything other than completed, it also goes at
 * info level to a separate migration logger.
 */
package com.selvovo.internal.services.artifact.event.trace;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.executor.ProcessStatus;
import com.selvovo.hub.migration.MigrationLifecycleController;
import com.selvovo.services.artifact.event.ArtifactEventTraceService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class ArtifactEventTraceLogger {
	private final Logger migrationLogger = LoggerFactory.getLogger("migration-event-trace");
	private final Logger logger = LoggerFactory.getLogger(ArtifactEventTraceService.class);

	private final MigrationLifecycleController migrationLifecycleController;

	@Inject
	ArtifactEventTraceLogger(MigrationLifecycleController migrationLifecycleController) {
		this.migrationLifecycleController = migrationLifecycleController;
	}

	public void log(ArtifactEventTraceState state) {
		checkNotNull(state);
		// An empty state produces no message at all, so an event with no trace entries leaves no
		// header in either log.
		if (state.isEmpty()) {
			return;
		}
		String message = createMessage(state);
		logger.trace(message);
		// The migration status is read on every call, so the extra info logging stops as soon as
		// the controller reports completion.
		if (migrationLifecycleController.getMigrationStatus() != ProcessStatus.COMPLETED) {
			migrationLogger.info(message);
		}
	}

	private String createMessage(ArtifactEventTraceState state) {
		StringWriter message = new StringWriter();

		// Try-with-resources closes the PrintWriter, which flushes it into the StringWriter before
		// toString is read below.
		try (PrintWriter writer = new PrintWriter(message)) {
			writeMessage(writer, state);
		}

		return message.toString();
	}

	private void writeMessage(PrintWriter writer, ArtifactEventTraceState state) {
		writeHeader(writer, state);
		state.getTraceEvents().forEach(event -> event.write(writer));
	}

	private void writeHeader(PrintWriter writer, ArtifactEventTraceState state) {
		writer.println("Event processing trace");
		writer.println(MessageFormat.format("Integration: {0}", state.getIntegration().getId()));
		writer.println(MessageFormat.format("Event: {0}", state.getEvent()));
	}
}
