/*
 * Converts multi-value label fields in both directions, choosing a tag path or a plain option path
 * by whether the field accepts new values. Inbound, the "data" list of string maps is handed,
 * together with the field's options for this entity, to either HpNgaTagsToEntityValueConverter or
 * HpNgaMapToValueWithLabelsConverter. Outbound, all work runs while holding a lock on the injected
 * repository. Tag fields go through one of two tag converters, chosen by repository state. Other
 * fields go back through HpNgaMapToValueWithLabelsConverter.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.ValueWithLabelFieldConstraints;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.repository.HpNgaRepositoryStateRetriever;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaMultiValueWithLabelConverter implements
		ToEntityValueConverter<Map<String, Object>, List<ValueWithLabel>>,
		ToModelValueConverter<List<ValueWithLabel>, Map<String, Object>> {

	@Inject
	private RestClient restClient;
	@Inject
	private ArtifactOptionsProvider optionsProvider;
	@Inject
	private ArtifactService artifactService;
	@Inject
	private ArtifactRepository repository;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@SuppressWarnings("unchecked")
	@Override
	@Nullable
	public List<ValueWithLabel> toEntityValue(Entity entity,
			Field<List<ValueWithLabel>> field,
			Map<String, Object> values) {
		// The cast is unchecked. A "data" entry of another shape fails only when it is read later,
		// and a missing "data" key passes null on to the chosen converter.
		List<Map<String, String>> collectionData = (List<Map<String, String>>) values.get("data");
		ArtifactOptions fieldOptions = optionsProvider.getOptions(entity, field);

		// Each call creates a fresh helper, so no conversion state is kept between calls.
		return isTagField(field) ? new HpNgaTagsToEntityValueConverter(artifactService).convert(collectionData, fieldOptions)
				: new HpNgaMapToValueWithLabelsConverter(optionsProvider).convert(collectionData, fieldOptions);
	}

    @Override
    @Nullable
    public Map<String, Object> toModelValue(Entity entity,
            Field<List<ValueWithLabel>> field,
            List<ValueWithLabel> value) {
        // NGA client should make changes to any given repository in a serial fashion
        synchronized (repository) {
            // Non-tag conversions also run inside the lock, so every outbound conversion on the
            // same repository object runs one at a time.
            if (isTagField(field)) {
                return createTagsModelValue(entity, field, value);
            }

            return new HpNgaMapToValueWithLabelsConverter(optionsProvider).convertToModelValue(entity, field, value);
        }
    }

	/**
	 * A field counts as a tag field exactly when its constraints include ACCEPTS_NEW_VALUE, so the
	 * same test decides both directions.
	 */
	private static boolean isTagField(Field<List<ValueWithLabel>> field) {
		return field.getConstraints().hasConstraint(
				ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE);
	}

	private Map<String, Object> createTagsModelValue(Entity newEntity, Field<List<ValueWithLabel>> field, List<ValueWithLabel> value) {
		// The HpNgaMapToTagsConverterWithFix variant is used only when
		// tagCaseInsensitiveAndUniquenessNotEnforced reports true for the current repository
		// state. Otherwise the plain HpNgaMapToTagsConverter handles the value.
		if (HpNgaRepositoryStateRetriever.tagCaseInsensitiveAndUniquenessNotEnforced(repositoryStateProvider)) {
			return new HpNgaMapToTagsConverterWithFix(restClient, optionsProvider, artifactService).convert(newEntity, field, value);
		}
		return new HpNgaMapToTagsConverter(restClient, optionsProvider, artifactService).convert(newEntity, field, value);
	}

}
