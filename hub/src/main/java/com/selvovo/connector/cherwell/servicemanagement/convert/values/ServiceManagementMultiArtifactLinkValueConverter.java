package com.selvovo.connector.cherwell.servicemanagement.convert.values;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converter that ensures that field values between {@link List lists} of {@link BusinessObject business objects} is
 * retrieve as {@link List lists} of {@link ArtifactLink artifact links.}.
 */
public class ServiceManagementMultiArtifactLinkValueConverter
		implements ToEntityValueConverter<List<BusinessObject>, List<ArtifactLink>> {

	@Inject
	private ArtifactHandleBuilder artifactHandleBuilder;

	@Override
	@Nullable
	public List<ArtifactLink> toEntityValue(Entity entity, Field<List<ArtifactLink>> field,
			List<BusinessObject> value) {
		List<ArtifactLink> links = new ArrayList<>();
		// One link per business object, in list order; an empty list gives an empty list, not
		// null.
		for (BusinessObject busObj : value) {
			links.add(ServiceManagementValueConversionConfigurator.toArtifactLink(artifactHandleBuilder, busObj, field));
		}
		return links;
	}

}
