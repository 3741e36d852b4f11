package com.selvovo.connector.qasymphony.qtestmanager.migration;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Removes the vestigial 'moduleId' property from the Project field's ValueWithLabel, keeping only its id and label.
 */
public class QaSymphonyProjectFieldMigrator<T extends Entity> {

	/**
	 * Fails, through the checked getter, if the old entity has no project attribute. When moduleId
	 * is absent, the migrated project is left untouched.
	 */
	public void removeModuleIdPropertyFromOptions(T oldEntity, MutableEntity migratedEntity) {
		
		ValueWithLabel oldProject = oldEntity.getAttributeChecked(ArtifactFields.PROJECT);
		if (oldProject.hasProperty("moduleId")) {
			// The rebuilt value keeps only the id and label, so every other property on the old
			// project is dropped along with moduleId.
			migratedEntity.setAttribute(ArtifactFields.PROJECT, ValueWithLabel.create(oldProject.getId(), oldProject.getLabel()));
		}
	}
}
