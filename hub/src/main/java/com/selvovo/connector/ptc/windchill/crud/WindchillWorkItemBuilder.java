/*
 * Turns an ArtifactDelta into a WindchillWorkItem for the SOAP create and update calls. Each
 * public build method goes through buildArtifact. That method reads the artifact's type id, may
 * add a default cabinet for a new item, and then maps each changed field to a name/value property
 * whose value is converted to a string. Parent-artifact fields become the cabinet property on
 * creation and are dropped on updates. The update variants wrap the same property list with a
 * ufid, and buildForUpdate also appends the stored update count.
 */
package com.selvovo.connector.ptc.windchill.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillWorkItem;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillWorkItemProperty;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactSchemaScope;
import com.selvovo.connector.ptc.windchill.schema.WindchillFieldBuilders;
import com.selvovo.connector.ptc.windchill.schema.WindchillFieldTemplates;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class WindchillWorkItemBuilder {

	private final ToModelValueConversion conversion;

	private final ArtifactDelta delta;

	public WindchillWorkItemBuilder(Conversions conversions, ArtifactDelta delta) {
		// The conversion is bound to this delta once and reused for every changed field.
		this.conversion = conversions.forEntity(delta);
		this.delta = delta;
	}

	public WindchillWorkItem buildForCreate() {
		return buildArtifact(true);
	}

	private WindchillWorkItem buildArtifact(boolean isCreation) {
		Artifact artifact = delta.toArtifact();
		List<WindchillWorkItemProperty> properties = new ArrayList<>();

		String type = artifact.<ValueWithLabel> getAttributeChecked(WindchillArtifactSchemaScope.TYPE).getId();
		// A default cabinet is added only on creation, and only when the schema has a parent
		// folder field that the artifact leaves unset. The value is the defaultCabinetRef property
		// of the required product attribute.
		if (artifact.getSchema().hasField(WindchillFieldTemplates.PARENT_FOLDER)
				&& artifact.getAttribute(WindchillFieldTemplates.PARENT_FOLDER) == null && isCreation) {
			setFolderParent(properties, artifact.<ValueWithLabel> getAttributeChecked(WindchillFieldBuilders.product()
					.required().create()));
		}

		// Only the delta's changed fields become properties, so an update sends what changed
		// rather than the whole artifact.
		for (Field<?> field : delta.getChangedFields()) {
			addProperty(isCreation, properties, field);
		}

		return new WindchillWorkItem(type, properties);
	}

	private void addProperty(boolean isCreation, List<WindchillWorkItemProperty> properties, Field<?> field) {
		FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
		String value = conversion.convertValueOf(field).to(String.class);
		WindchillWorkItemProperty property = getProperty(isCreation, field, fieldTemplate, value);
		if (property != null) {
			properties.add(property);
		}
	}

	private @Nullable WindchillWorkItemProperty getProperty(boolean isCreation, Field<?> field,
			@Nullable FieldTemplate<?> fieldTemplate, @Nullable String value) {
		WindchillWorkItemProperty property = null;
		// Example: a parent-artifact field yields folderingInfo.cabinet on create and null on
		// update, so addProperty skips it. Any other field becomes a property named by its
		// identity.
		if (isParentField(fieldTemplate) && isCreation) {
			property = new WindchillWorkItemProperty("folderingInfo.cabinet", value);
		} else if (!isParentField(fieldTemplate)) {
			property = new WindchillWorkItemProperty(field.getIdentity(), value);
		}
		return property;
	}

	private boolean isParentField(@Nullable FieldTemplate<?> fieldTemplate) {
		return fieldTemplate != null && StandardFields.PARENT_ARTIFACT.equals(fieldTemplate.getStandardField());
	}

	private void setFolderParent(List<WindchillWorkItemProperty> properties, ValueWithLabel valueWithLabel) {
		properties.add(new WindchillWorkItemProperty("folderingInfo.cabinet", valueWithLabel
				.getProperty("containerInfo.defaultCabinetRef")));
	}

	public WindchillWorkItem buildForUpdate() {
		WindchillWorkItem workItem = buildArtifact(false);
		// The ufid names the item to update, and the stored update count is appended as
		// thePersistInfo.updateCount after all changed-field properties.
		String ufid = delta.toArtifact().getAttributeChecked(WindchillFieldTemplates.UFID);
		Long updateCount = delta.toArtifact().getAttributeChecked(WindchillFieldTemplates.UPDATE_COUNT);
		WindchillWorkItemProperty updateCountProperty = new WindchillWorkItemProperty("thePersistInfo.updateCount",
				updateCount.toString());
		List<WindchillWorkItemProperty> propertiesForUpdate = new ArrayList<>(workItem.getProperties());
		propertiesForUpdate.add(updateCountProperty);
		return new WindchillWorkItem(workItem.getType(), propertiesForUpdate, ufid);
	}

	/**
	 * Uses the caller's ufid rather than the artifact's, and adds no update count property.
	 */
	public WindchillWorkItem buildForCheckedOutUpdate(String ufid) {
		final WindchillWorkItem workItem = buildArtifact(false);
		return new WindchillWorkItem(workItem.getType(), workItem.getProperties(), ufid);
	}
}
