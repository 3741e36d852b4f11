/*
 * Maps person references between a model map of "id" and "type" strings and a PersonHandle.
 * Inbound, the handle is built from the numeric id plus the shared space and workspace taken from
 * the owning entity. Outbound, a map is written with the fixed type "workspace_user" and the
 * handle's person id as a string.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaPersonHandleSchema;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaPersonHandleConverter implements
		ToEntityValueConverter<Map<String, String>, PersonHandle>,
		ToModelValueConverter<PersonHandle, Map<String, String>> {

	private static final String PERSON_TYPE = "workspace_user";
	@Inject
	private PersonHandleBuilder builder;

	@Override
	@Nullable
	public PersonHandle toEntityValue(Entity entity,
			Field<PersonHandle> field,
			Map<String, String> value) {
		// The injected builder is shared: attributes are set and then create() is called, so calls
		// must not interleave. A missing or non-numeric "id" makes Long.valueOf throw
		// NumberFormatException; "1001" becomes 1001L.
		this.builder
				.setAttribute(HpNgaPersonHandleSchema.ID, Long.valueOf(value.get("id")));
		this.builder
				.setAttribute(
						HpNgaPersonHandleSchema.SHARED_SPACE,
						entity
								.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE));
		// The handle's workspace comes from the entity's PROJECT attribute.
		this.builder.setAttribute(HpNgaPersonHandleSchema.WORKSPACE,
				entity.getAttributeChecked(ArtifactFields.PROJECT));
		return this.builder.create();
	}

	@Override
	@Nullable
	public Map<String, String> toModelValue(Entity entity,
			Field<PersonHandle> field,
			PersonHandle value) {
		Map<String, String> entry = new HashMap<>();
		entry.put("type", PERSON_TYPE);
		// getAttributeChecked is used, so the handle must carry PERSON_ID. The Long is then
		// written back in decimal, for example 1001L becomes "1001".
		Long id = value
				.getAttributeChecked(HpNgaFieldTemplates.PERSON_ID);
		entry.put("id", id.toString());
		return entry;
	}

}
