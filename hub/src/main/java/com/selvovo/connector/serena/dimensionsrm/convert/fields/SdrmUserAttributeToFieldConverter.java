/*
 * Turns Serena attributes of type User into person-handle fields. The type name goes to the parent
 * constructor. createBaseFieldBuilder builds a fresh person field each call, then checks the
 * attribute name against a small table to map three known names onto standard artifact templates.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDef;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * {@code SdrmUserAttributeToFieldConverter} converts attribute of type {@value #ATTRIBUTE_TYPE_NAME} to person fields.
 * 
 */
public class SdrmUserAttributeToFieldConverter
		extends SdrmAbstractAttributeToFieldConverter<PersonHandle, DefaultFieldBuilder<PersonHandle>> {

	/**
	 * Keys are lower case because the lookup lowercases the attribute name first; for example
	 * RTM_Owner becomes rtm_owner and maps to ASSIGNEE.
	 */
	private static final Map<String, FieldTemplate<PersonHandle>> TEMPLATE_MAP = ImmutableMap
			.<String, FieldTemplate<PersonHandle>> builder().put("rtm_owner",
					ArtifactFields.ASSIGNEE)
			.put("created_by", ArtifactFields.CREATOR)
			.put("modified_by", ArtifactFields.MODIFIED_BY).build();
	private static final String ATTRIBUTE_TYPE_NAME = "User";

	public SdrmUserAttributeToFieldConverter() {
		super(ATTRIBUTE_TYPE_NAME);
	}

	@Override
	public DefaultFieldBuilder<PersonHandle> createBaseFieldBuilder(AttributeDef attr) {
		DefaultFieldBuilder<PersonHandle> builder = Fields.newPersonHandleField();
		addMappingIfPresentInTemplateMap(builder, attr);
		return builder;
	}

	/**
	 * A null name leaves the builder unmapped, as does any name missing from the table.
	 * Lowercasing with the English locale keeps the result the same whatever the default locale
	 * is.
	 */
	private void addMappingIfPresentInTemplateMap(DefaultFieldBuilder<PersonHandle> builder, AttributeDef attr) {
		Optional<String> sName = Optional.ofNullable(attr.getName());
		if (sName.isPresent()) {
			String systemName = sName.get().toLowerCase(Locale.ENGLISH);
			if (SdrmUserAttributeToFieldConverter.TEMPLATE_MAP.containsKey(systemName)) {
				builder.mapsTo(SdrmUserAttributeToFieldConverter.TEMPLATE_MAP.get(systemName));
			}
		}
	}

}
