/*
 * Builds a person handle from an ID string, copying the project from the entity so the handle is
 * tied to the same project.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;

class QaSymphonyPersonHandleCreator {

	static PersonHandle toPersonHandle(Entity entity, String value, PersonHandleBuilder handleBuilder) {
		return handleBuilder.setAttribute(PersonFields.ID, value)
				.setAttribute(ArtifactFields.PROJECT,
						entity.getAttributeChecked(ArtifactFields.PROJECT))
				.create();
	}

	/**
	 * A private constructor keeps this holder of a static method from being instantiated.
	 */
	private QaSymphonyPersonHandleCreator() {
	}
}
