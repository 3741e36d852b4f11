package com.selvovo.services.association;

import com.selvovo.hub.formatter.ValueFormatterService;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Helper component for use with {@link ArtifactAssociationArtifactFieldsService} that formats artifact field objects
 * for display to the end user.
 */
@Component
class ArtifactAssociationArtifactFieldsFormattingService {

	private final ValueFormatterService formatterService;

	@Inject
	ArtifactAssociationArtifactFieldsFormattingService(ValueFormatterService formatterService) {
		this.formatterService = formatterService;
	}

	public Object formatDisplayString(Object value) {
		// For a list, each element is formatted separately and a list is returned. Any other
		// value, including null, is formatted as a whole.
		if (value instanceof List<?>) {
			List<?> values = (List<?>) value;
			return values.stream().map(formatterService::format).collect(Collectors.toList());
		}

		return formatterService.format(value);
	}
}
