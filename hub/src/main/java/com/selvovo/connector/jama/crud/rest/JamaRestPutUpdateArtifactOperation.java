/*
 * Updates an item with a full PUT and is used when the pre-8.13 predicate holds. It validates any
 * parent change, re-reads the current item without its version, and lets JamaItemBuilder apply the
 * delta's values to that fresh copy. The resulting whole item is then sent back to the item path.
 * Because the builder starts from the freshly read item, the PUT body is based on the server's
 * current state rather than on the delta alone.
 */
package com.selvovo.connector.jama.crud.rest;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.jama.condition.JamaIsPre8_13Predicate;
import com.selvovo.connector.jama.containment.JamaContainmentHierarchyHelper;
import com.selvovo.connector.jama.crud.JamaItemBuilder;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.schema.JamaFields;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ConditionalOperation(JamaIsPre8_13Predicate.class)
public class JamaRestPutUpdateArtifactOperation extends JamaRestUpdateArtifactOperation {
	private static final Logger LOGGER = LoggerFactory.getLogger(JamaRestPutUpdateArtifactOperation.class);

	@Override
	protected void updateBasicProperties(final String path, final ArtifactDelta artifactDelta) {
		// Only the changed fields are logged, not their values.
		LOGGER.debug("update, artifactDelta: {}", artifactDelta.getChangedFields());
		ToModelValueConversion conversion = getConversions().forEntity(artifactDelta);

		RestClient restClient = getRestClient();

		JamaContainmentHierarchyHelper hierarchyHelper = new JamaContainmentHierarchyHelper();
		// Validation runs before any read or write, so an invalid move sends no request.
		hierarchyHelper.validateLocationChange(artifactDelta.toArtifact(), service);

		JamaItem freshItem = retrieveItemById(artifactDelta, restClient);
		JamaItem item = createItemWithModifiedValues(artifactDelta, conversion, restClient, freshItem);

		restClient.doPut(path, Object.class, item);
	}

	private JamaItem createItemWithModifiedValues(final ArtifactDelta artifactDelta,
			final ToModelValueConversion conversion,
			final RestClient restClient,
			final JamaItem freshItem) {

		return new JamaItemBuilder(artifactDelta, conversion, restClient).buildForUpdate(freshItem, service);
	}

   private JamaItem retrieveItemById(final ArtifactDelta artifactDelta, final RestClient restClient) {
      // The item is looked up by the artifact's ID attribute and read without a version.
      return new JamaRestRetrieveItemOperation(restClient)
               .getItemByIdWithoutVersion(
                        artifactDelta.toArtifact().getAttributeChecked(JamaFields.ID));
   }
}
