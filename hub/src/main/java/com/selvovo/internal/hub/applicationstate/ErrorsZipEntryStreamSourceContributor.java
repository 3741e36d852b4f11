/*
 * Contributes one zip entry, activity/issues.json, holding every error the error service lists,
 * each rendered by the serializer and joined into a JSON-style array. Because the content is
 * passed as a method reference, serializeAllErrors runs only when that supplier is invoked, not
 * when getSources is called.
 */
package com.selvovo.internal.hub.applicationstate;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.applicationstate.StringZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributor;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.serialization.ApplicationErrorSerializer;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ErrorsZipEntryStreamSourceContributor implements ZipEntryStreamSourceContributor {

	private final ApplicationErrorService errorService;
	private final ApplicationErrorSerializer serializer;

	@Inject
	ErrorsZipEntryStreamSourceContributor(ApplicationErrorService errorService, ApplicationErrorSerializer serializer) {
		this.errorService = errorService;
		this.serializer = serializer;
	}

	@Override
	public List<ZipEntryStreamSource> getSources() {
		return ImmutableList.of(new StringZipEntryStreamSource("activity", "issues.json", this::serializeAllErrors));
	}

	private String serializeAllErrors() {
		// Two errors A and B give "[\nA,\nB\n]"; an empty error list still gives "[\n\n]", so the
		// entry always holds brackets.
		return errorService.listApplicationErrors().stream().map(serializer::serialize)
				.collect(Collectors.joining(",\n", "[\n", "\n]"));
	}

}
