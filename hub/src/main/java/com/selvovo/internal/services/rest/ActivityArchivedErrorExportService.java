/*
 * Builds one CSV row per archived error activity, holding integration names, source and target
 * artifacts, creation time and processing count. The values follow the order of HEADER, which
 * getHeader also exposes, so headers and rows stay aligned.
 */
package com.selvovo.internal.services.rest;

import com.google.common.collect.ImmutableList;
import com.selvovo.internal.services.rest.converters.ConfigurationElementReferenceConverter;
import com.selvovo.services.rest.model.RestActivity;

import java.util.EnumMap;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ActivityArchivedErrorExportService extends AbstractActivityExportService {

	/**
	 * Reordering this list moves header and values together; a listed column with no value put
	 * below is exported as an empty string.
	 */
	private static final List<Column> HEADER = ImmutableList.of(Column.INTEGRATION,
			Column.SOURCE_ARTIFACT,
			Column.TARGET_ARTIFACT,
			Column.DATE,
			Column.RETRIES

	);

	@Inject
	public ActivityArchivedErrorExportService(ConfigurationElementReferenceConverter converter) {
		super(converter);
	}

	public List<String> getHeader() {
		return getHeaders(HEADER);
	}

	public List<Object> getArchivedErrors(RestActivity restActivity) {
		final EnumMap<Column, Object> values = new EnumMap<>(Column.class);
		final List<ActivityElement> elements = getActivityElements(restActivity);
		values.put(Column.INTEGRATION, getIntegrationName(elements));

		// Uses the activity's artifact changes when there are any, otherwise the first and second
		// context handles.
		final ActivityArtifact activityArtifact = getActivityArtifact(restActivity);

		values.put(Column.SOURCE_ARTIFACT, joining(activityArtifact.getSourceArtifacts()));
		values.put(Column.TARGET_ARTIFACT, joining(activityArtifact.getTargetArtifacts()));
		values.put(Column.DATE, restActivity.getCreationTime());
		values.put(Column.RETRIES, restActivity.getProcessingCount());
		return getOrderedValues(HEADER, values);
	}
}
