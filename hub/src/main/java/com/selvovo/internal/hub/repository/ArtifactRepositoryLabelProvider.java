/*
 * Produces a display label for an ArtifactRepository through a fixed order of fallbacks. It uses a
 * non-blank label first. If there is none, it uses the location attribute when the schema has that
 * field and it is set. Otherwise it uses the id attribute.
 */
package com.selvovo.internal.hub.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.hub.configuration.LabelProvider;

import org.springframework.stereotype.Component;

@Component
public class ArtifactRepositoryLabelProvider extends LabelProvider {

	@Override
	protected String createLabel(Object element) {
		// The cast throws ClassCastException for other types; supportsConfigurationType accepts
		// only ArtifactRepository and its subtypes.
		ArtifactRepository repository = (ArtifactRepository) element;

		// The API says the label is optional
		String label = repository.getLabel();
		// A label of only spaces counts as missing, so location is tried next.
		if (label != null && !label.trim().isEmpty()) {
			return label;
		}

		// Next we try location
		if (repository.getSchema().hasField(RepositoryFields.LOCATION)
				&& !repository.isAttributeEmpty(RepositoryFields.LOCATION)) {
			return repository.getAttributeChecked(RepositoryFields.LOCATION).toString();
		}

		// Finally, we revert to ID
		return repository.getAttributeChecked(RepositoryFields.ID);
	}

	@Override
	public boolean supportsConfigurationType(Class<?> type) {
		return ArtifactRepository.class.isAssignableFrom(type);
	}
}
