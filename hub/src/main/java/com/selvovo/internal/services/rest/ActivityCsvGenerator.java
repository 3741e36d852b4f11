/*
 * Turns activities, ignored error filters or application errors into streamed CSV downloads. Each
 * item is converted to its REST form and formatted into a row by the matching export service.
 * Every public method passes a record-writing lambda to generateCSV, which only returns a
 * StreamingResponseBody. Nothing is written, and no iterable is walked, until that body is invoked
 * with the response stream. The header record always comes first, followed by one record per
 * element.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivityErrorFilter;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.internal.services.rest.converters.ActivityErrorFilterConverter;
import com.selvovo.internal.services.rest.converters.ActivityPageConverter;
import com.selvovo.services.rest.model.RestActivity;
import com.selvovo.services.rest.model.RestActivityErrorFilter;
import com.selvovo.services.rest.model.RestApplicationError;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;

import javax.inject.Inject;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

@Component
public class ActivityCsvGenerator {

	private final ActivityArchivedErrorExportService activityArchivedErrorExportService;

	private final ActivityErrorExportService activityErrorExportService;

	private final ActivityErrorFilterConverter activityErrorFilterConverter;

	private final ActivityIssueExportService activityIssueExportService;

	private final ActivityPageConverter activityPageConverter;

	@Inject
	public ActivityCsvGenerator(ActivityArchivedErrorExportService activityArchivedErrorExportService,
			ActivityErrorExportService activityErrorExportService,
			ActivityErrorFilterConverter activityErrorFilterConverter,
			ActivityIssueExportService activityIssueExportService,
			ActivityPageConverter activityPageConverter) {
		this.activityArchivedErrorExportService = activityArchivedErrorExportService;
		this.activityErrorExportService = activityErrorExportService;
		this.activityErrorFilterConverter = activityErrorFilterConverter;
		this.activityIssueExportService = activityIssueExportService;
		this.activityPageConverter = activityPageConverter;
	}

	public StreamingResponseBody generateArchivedErrors(Iterable<Activity> activities) {
		return generateCSV(printer -> {
			// printRecord throws IOException, which a Function lambda cannot declare, so the
			// writing runs inside CheckedExecutor.run; the null return satisfies
			// Function<CSVPrinter, Void>.
			CheckedExecutor.run(() -> {
				printer.printRecord(activityArchivedErrorExportService.getHeader());
				for (final Activity activity : activities) {
					final RestActivity restActivity = activityPageConverter.toRestActivity(activity);
					final List<Object> row = activityArchivedErrorExportService.getArchivedErrors(restActivity);
					printer.printRecord(row);
				}
			});
			return null;
		});
	}

	public StreamingResponseBody generateErrors(Iterable<Activity> activities) {
		return generateCSV(printer -> {
			CheckedExecutor.run(() -> {
				printer.printRecord(activityErrorExportService.getHeader());
				for (final Activity activity : activities) {
					final RestActivity restActivity = activityPageConverter.toRestActivity(activity);
					final List<Object> row = activityErrorExportService.getErrors(restActivity);
					printer.printRecord(row);
				}
			});
			return null;
		});
	}

	/**
	 * Ignored errors reuse the error export header, so getIgnoredErrors must return values in
	 * those same columns.
	 */
	public StreamingResponseBody generateIgnoredErrors(Iterable<ActivityErrorFilter> errors) {
		return generateCSV(printer -> {
			CheckedExecutor.run(() -> {
				printer.printRecord(activityErrorExportService.getHeader());
				for (final ActivityErrorFilter error : errors) {
					final RestActivityErrorFilter restActivityErrorFilter = activityErrorFilterConverter.toRest(error);
					printer.printRecord(activityErrorExportService.getIgnoredErrors(restActivityErrorFilter));
				}
			});
			return null;
		});
	}

	public StreamingResponseBody generateIssues(Iterable<RestApplicationError> errors) {
		return generateCSV(printer -> {
			CheckedExecutor.run(() -> {
				// The header depends on the whole set of errors and must be known before any row.
				// The same iterable is then looped again below, so it must allow a second pass if
				// getHeader walks it.
				final List<String> dynamicHeader = activityIssueExportService.getHeader(errors);
				printer.printRecord(dynamicHeader);
				for (final RestApplicationError error : errors) {
					// Each row is laid out against the computed header so its values line up with
					// the dynamic columns.
					printer.printRecord(activityIssueExportService.getIssues(dynamicHeader, error));
				}
			});
			return null;
		});
	}

	/**
	 * Create a response body that writes, as UTF-8 CSV, the records produced by the given generator.
	 *
	 * @param valuesGeneratorMethod
	 * @return
	 */
	private StreamingResponseBody generateCSV(final Function<CSVPrinter, Void> valuesGeneratorMethod) {
		return output -> {
			// The response bytes are UTF-8 whatever the platform default is; the buffer collects
			// records until the flush.
			final Writer writer = new BufferedWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
			try (CSVPrinter printer = new CSVPrinter(writer, CSVFormat.DEFAULT);) {
				valuesGeneratorMethod.apply(printer);
				// Flushes the buffered records explicitly before the printer is closed by the
				// try-with-resources.
				writer.flush();
				// Make sure to close all streams
			} finally {
				// Runs even when generation throws; closing the writer also closes the response
				// output stream through the OutputStreamWriter.
				writer.close();
			}
		};
	}
}
