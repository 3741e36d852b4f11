/*
 * Migrates stored artifact handles by adding a parent test id attribute to those whose schema
 * lacks one, leaving handles that already have it untouched.
 */
package com.selvovo.connector.gurock.testrail.migration;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactHandleSchema;

import org.eclipse.jdt.annotation.NonNull;

/**
 * This sets the parentTestId attribute on all ArtifactHandle entities, which had no such attribute previously.
 */
public class TestRailMigrateArtifactHandleOperation extends MigrateEntityOperation<ArtifactHandle> {

	@Override
	protected void migrate(@NonNull ArtifactHandle oldEntity, @NonNull MutableEntity migratedEntity) {
		// Returning early keeps an existing parent test id instead of overwriting it with the
		// placeholder.
		if (oldEntity.getSchema().hasField(TestRailArtifactHandleSchema.PARENT_TEST_ID)) {
			return;
		}
		// Older handles get the fixed placeholder "NotApplicable", so each handle migrated here
		// ends up with a value for the new attribute.
		migratedEntity.setAttribute(TestRailArtifactHandleSchema.PARENT_TEST_ID, "NotApplicable");
	}

}
