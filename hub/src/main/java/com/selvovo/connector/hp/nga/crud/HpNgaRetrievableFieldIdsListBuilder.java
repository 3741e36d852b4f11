/*
 * Builds the list of field identities to request from the server, keeping the schema's field
 * order. Fields marked synthetic are dropped first, then any field the profile does not ask to
 * retrieve.
 */
package com.selvovo.connector.hp.nga.crud;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;

import java.util.List;
import java.util.stream.Collectors;

public class HpNgaRetrievableFieldIdsListBuilder {

	public static List<String> buildListOfFieldIdsToSelect(Schema schema,
			ArtifactFieldProfile artifactFieldProfile) {
		// Example: schema fields a, b (synthetic) and c, where the profile declines c, give the
		// list [a].
		return schema.getFields()
				.stream()
				.filter((field) -> !field.hasProperty(HpNgaFieldProperties.PROP_IS_SYNTHETIC))
				.filter(artifactFieldProfile::shouldRetrieve)
				.map(Field::getIdentity)
				.collect(Collectors.toList());
	}
}
