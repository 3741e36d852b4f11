/*
 * Registers this connector's value converters and null-value strategy with the value conversion
 * configuration. It also holds the helper that both artifact link converters use to turn a
 * business object into a link. That helper sets the link's artifact type from the field's target
 * constraint and its record id from the business object.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.values;

import com.google.common.collect.Iterables;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.ArtifactLinkFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LinkRequiresAttributeValue;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObject;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementFieldTemplates;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceManagementValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		// value converters
		configurable.registerConverter(ServiceManagementArtifactLinkValueConverter.class);
		configurable.registerConverter(ServiceManagementDateValueConverter.class);
		configurable.registerConverter(ServiceManagementMultiArtifactLinkValueConverter.class);
		configurable.registerConverter(ServiceManagementPersonHandleValueConverter.class);
		configurable.registerConverter(ServiceManagementRevisionValueConverter.class);
		configurable.registerConverter(ServiceManagementDoubleValueConverter.class);

		// null handlers
		configurable.registerNullValueStrategy(ServiceManagementNullValueStrategy.class);
	}

	/**
	 * Package-private and static, so the single-link and multi-link converters can share it.
	 */
	static ArtifactLink toArtifactLink(ArtifactHandleBuilder artifactHandleBuilder, BusinessObject busObj,
			Field<?> field) {
		// A fresh builder is used for each link, so attributes from earlier links are not carried
		// over.
		ArtifactHandleBuilder builder = artifactHandleBuilder.newEmptyBuilder();
		builder.setAttribute(ArtifactFields.TYPE, getArtifactLinkTargetType(field));
		// getRecordIdChecked is used, so the record id comes from the business object itself.
		builder.setAttribute(ServiceManagementFieldTemplates.RECORD_ID, busObj.getRecordIdChecked());

		return ArtifactLink.create(builder.create());
	}

	/**
	 * Given a field for an artifact link referencing a single target type, provide that type as a
	 * {@link ValueWithLabel}. Return null in the case that the artifact link does not reference a single type.
	 */
	@Nullable
	private static ValueWithLabel getArtifactLinkTargetType(Field<?> artifactLinkField) {
		@SuppressWarnings("unchecked")
		Set<String> linkTypes = ((LinkRequiresAttributeValue) artifactLinkField.getConstraints()
				.getConfiguration(ArtifactLinkFieldConstraints.TARGET_ATTRIBUTE_VALUE)).getValues();
		// Only a set with exactly one type gives a value. With an empty set or two or more types,
		// null is returned and the link's type attribute is set to null.
		if (linkTypes.size() == 1) {
			String targetTypeId = Iterables.getFirst(linkTypes, null);
			return ValueWithLabel.create(targetTypeId);
		}
		return null;
	}
}
