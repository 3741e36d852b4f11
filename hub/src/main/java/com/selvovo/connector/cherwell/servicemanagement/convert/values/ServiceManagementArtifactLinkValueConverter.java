/*
 * Reads a list of business objects as one artifact link built from the first object. The link's
 * type and record id come from the shared helper in the value conversion configurator.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.values;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObject;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converter that ensures that a field value between a {@link List} of {@link BusinessObject business objects} is
 * retrieve as a single {@link ArtifactLink}.
 */
public class ServiceManagementArtifactLinkValueConverter
		implements ToEntityValueConverter<List<BusinessObject>, ArtifactLink> {

	@Inject
	private ArtifactHandleBuilder artifactHandleBuilder;

	@Override
	@Nullable
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, List<BusinessObject> value) {
		// Only the first element is used. A list of three objects yields a link to the first one,
		// and an empty list yields null.
		Optional<BusinessObject> optionalBusObj = value.stream().findFirst();
		if (optionalBusObj.isPresent()) {
			return ServiceManagementValueConversionConfigurator.toArtifactLink(artifactHandleBuilder,
					optionalBusObj.get(), field);
		}
		return null;
	}
}
