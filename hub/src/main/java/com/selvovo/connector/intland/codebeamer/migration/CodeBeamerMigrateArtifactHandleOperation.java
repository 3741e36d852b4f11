/*
 * Migrates a legacy artifact handle by reading its internal item URI and writing the item's
 * formatted id to the migrated entity. For example, an internal id of "/item/1234" becomes the
 * formatted id "1234".
 */
package com.selvovo.connector.intland.codebeamer.migration;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerIdRetriever;

public class CodeBeamerMigrateArtifactHandleOperation extends MigrateEntityOperation<ArtifactHandle> {

	@Override
	protected void migrate(ArtifactHandle oldEntity, MutableEntity migratedEntity) {

		String uri = oldEntity.getAttributeChecked(CodeBeamerLegacyArtifactHandleSchema.INTERNAL_ITEM_ID);
		// Every "/item/" occurrence is removed from the URI, which leaves only the numeric part of
		// an item URI.
		String id = CodeBeamerIdRetriever.getItemFormattedIdFromUri(uri);

		// Only the formatted id is set here; any other attribute on the migrated entity is left as
		// it is.
		migratedEntity.setAttribute(ArtifactFields.FORMATTED_ID, id);

	}

}
