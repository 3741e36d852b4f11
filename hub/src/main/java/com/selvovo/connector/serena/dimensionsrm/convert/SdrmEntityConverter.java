/*
 * Copies a remote requirement's data onto a mutable entity, using value conversions obtained for
 * that entity. Custom attributes are applied first, then the revision and, depending on the
 * partial flag, either the title or the modified time and URL. Scope attributes (database, project
 * and, when present, class) are copied separately from another entity. The custom attribute pass
 * skips those same identities, along with the modified time, so remote values never overwrite
 * them.
 */
package com.selvovo.connector.serena.dimensionsrm.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.model.NameValue;
import com.selvovo.connector.serena.dimensionsrm.model.RequirementOut;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFieldTemplates;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class SdrmEntityConverter {

	/**
	 * When true, only the revision and summary come from the standard attributes. When false, the
	 * modified time, revision and URL are set, and the summary is left untouched.
	 */
	private final boolean partial;

	private final MutableEntity entity;

	private final ToEntityValueConversion conversion;

	public SdrmEntityConverter(MutableEntity entity, boolean partial, Conversions conversions) {
		this.entity = entity;
		this.partial = partial;
		this.conversion = conversions.forEntity(entity);
	}

	public SdrmEntityConverter(MutableEntity entity, Conversions conversions) {
		this(entity, false, conversions);
	}
	
	public void convertEntityFromRequirement(RequirementOut requirement) {
		convertCustomAttributes(requirement);
		convertStandardAttributes(requirement);
	}
	
	public void copyScopeAttributes(Entity source) {
		copyScopeAttributes(entity, source);
	}

	public static void copyScopeAttributes(MutableEntity entity, Entity source) {
		entity.setAttribute(SdrmFields.DATABASE, source.getAttributeChecked(SdrmFieldTemplates.DATABASE));
		entity.setAttribute(SdrmFields.PROJECT, source.getAttributeChecked(SdrmFieldTemplates.PROJECT));
		// Class is optional in the source schema, so it is copied only when the source declares
		// that field. Database and project are always read with the checked getter.
		if (source.getSchema().getFields().contains(SdrmFields.CLASS)) {
			entity.setAttribute(SdrmFields.CLASS, source.getAttributeChecked(SdrmFields.CLASS));			
		}
	}

	private void convertStandardAttributes(RequirementOut requirement) {
		setModifiedTime(requirement.getModifiedTime().toGregorianCalendar().getTime());
		if (partial) {
			conversion.convert(requirement.getTitle()).applyTo(ArtifactFields.SUMMARY);
		} else {
			conversion.convert(requirement.getURL()).applyTo(SdrmFields.URL);
		}
	}
	
	/**
	 * A null name passes this test, since the equals calls simply return false. It is skipped
	 * later by the null check in the loop.
	 */
	private boolean updateField(@Nullable String identity) {
		return !ArtifactFields.MODIFIED.getIdentity().equals(identity)
				&& !SdrmFieldTemplates.DATABASE.getIdentity().equals(identity)
				&& !SdrmFieldTemplates.PROJECT.getIdentity().equals(identity)
				&& !SdrmFields.CLASS.getIdentity().equals(identity);
	}
	
	private void convertCustomAttributes(RequirementOut requirement) {
		List<NameValue> values = requirement.getAttrList().getItems().stream()
				.filter(value -> updateField(value.getName())).collect(Collectors.toList());
		for (NameValue value : values) {
			String nameValue = value.getName();
			if (nameValue != null) {
				Field<?> field = entity.getSchema().getFieldByIdentity(nameValue);
				if (field != null) {
					conversion.convert(value.getValue()).applyTo(field);
				}
				// The PUID attribute additionally fills the id and formatted id fields, on top of
				// any schema field that shares its identity.
				if ("PUID".equals(nameValue)) {
					conversion.convert(value.getValue()).applyTo(SdrmFieldTemplates.ID);
					conversion.convert(value.getValue()).applyTo(ArtifactFields.FORMATTED_ID);
				}
			}
		}
	}

	private void setModifiedTime(Date modifiedTime) {
		conversion.convert(modifiedTime).applyTo(ArtifactFields.REVISION);
		if (!partial) {
			conversion.convert(modifiedTime).applyTo(ArtifactFields.MODIFIED);
		}
	}
}
