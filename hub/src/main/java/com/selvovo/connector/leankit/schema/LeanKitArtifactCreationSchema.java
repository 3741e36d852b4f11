/*
 * Defines the fields accepted when creating a card. The list is the common fields plus one type
 * field chosen by repository configuration, followed by the board's custom fields, which are
 * fetched through the injected REST client on each call.
 */
package com.selvovo.connector.leankit.schema;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.connector.leankit.LeanKitRepositorySchema;

import java.util.List;

import javax.inject.Inject;

public class LeanKitArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {
	@Inject
	private RestClient restClient;
	@Inject
	private ArtifactRepository repository;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		List<Field<?>> fields = LeanKitFields.listCommonFields();
		CustomFieldRetriever customFieldRetriever = new CustomFieldRetriever(restClient, scope);
		List<Field<?>> customFields = customFieldRetriever.getCustomFields();
		// With a specific card type the type field varies by board; otherwise a general card type
		// field is offered instead.
		if (LeanKitRepositorySchema.usesSpecificCardType(repository)) {
			fields.add(LeanKitFields.typeField().dependsOn(LeanKitFields.BOARD).create());
		} else {
			fields.add(LeanKitFields.cardTypeField().create());
		}

		// Common and type fields come first and custom fields last, in a new list.
		return Lists.newArrayList(Iterables.concat(fields, customFields));
	}

}
