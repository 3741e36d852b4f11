/*
 * Rewrites the project and tracker values of a legacy entity as new option values. Each old
 * value's id is a URI such as "/project/7"; it is reduced to the formatted id "7", that id is
 * found or created among the options the migrated entity offers for the same field, and the result
 * is set on the migrated entity. Each instance serves one pair of entities. The project is
 * migrated before the tracker, so when the tracker options are looked up, the migrated entity
 * already holds its new project value.
 */
package com.selvovo.connector.intland.codebeamer.migration;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;

/**
 * The old entity is only read; every write goes to newEntity.
 */
class CodeBeamerProjectAndTypeValueMigrator {

	private final Entity oldEntity;
	private final MutableEntity newEntity;
	private final ArtifactOptionsProvider optionsProvider;

	public CodeBeamerProjectAndTypeValueMigrator(Entity oldEntity, MutableEntity newEntity,
			ArtifactOptionsProvider optionsProvider) {
		this.oldEntity = oldEntity;
		this.newEntity = newEntity;
		this.optionsProvider = optionsProvider;
	}

	/**
	 * The order matters: the project value is set before the type options are fetched from
	 * newEntity.
	 */
	public void migrate() {
		migrateProjectFieldValue();
		migrateTypeFieldValue();
	}

	private void migrateProjectFieldValue() {
		// Reads the old value's id, for example "/project/7", and strips the project prefix so
		// that "7" remains.
		String newOptionId = CodeBeamerIdRetriever.getProjectFormattedIdFromUri(oldEntity.getAttributeChecked(
				ArtifactFields.PROJECT).getId());
		migrateFieldValue(ArtifactFields.PROJECT, newOptionId);
	}

	private void migrateTypeFieldValue() {
		// Same as the project step but with the tracker prefix, so "/tracker/12" becomes "12".
		String newOptionId = CodeBeamerIdRetriever.getTrackerFormattedIdFromUri(oldEntity.getAttributeChecked(
				ArtifactFields.TYPE).getId());
		migrateFieldValue(ArtifactFields.TYPE, newOptionId);
	}

	/**
	 * Looks up the option list for the field on the migrated entity, then finds or creates the
	 * option with the formatted id, for example "12", and stores it under the same template.
	 */
	private void migrateFieldValue(FieldTemplate<ValueWithLabel> template, String newOptionId) {
		ArtifactOptions options = getOptions(template);
		ValueWithLabel newOption = options.getOrCreateById(newOptionId);
		newEntity.setAttribute(template, newOption);
	}

	/**
	 * The field is resolved against the migrated entity's schema, not the old one, so the options
	 * come from the new definitions.
	 */
	private ArtifactOptions getOptions(FieldTemplate<ValueWithLabel> template) {
		return optionsProvider.getOptions(newEntity, newEntity.getSchema().getFieldChecked(template));
	}
}
