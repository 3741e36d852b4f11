/*
 * Fetches the field metadata for an artifact type over REST and turns it into artifact schema
 * fields, and builds the ancestor-program link that the schema operations add. Each call to
 * retrieveFieldsForScope makes one GET. It then keeps only the fields that have a converter for
 * the scope's type and converts them for the requested schema kind. How editable the ancestor link
 * is depends on the scope's type.
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.convert.fields.ClarizenFieldConverter;
import com.selvovo.connector.clarizen.model.ClarizenField;
import com.selvovo.connector.clarizen.model.ClarizenMetadata;
import com.selvovo.connector.clarizen.model.ClarizenTypes;

import java.util.List;
import java.util.stream.Collectors;

public class ClarizenArtifactSchemaRetriever {

	public static List<Field<?>> retrieveFieldsForScope(RestClient client, ClarizenSchemaRetrievalType schemaType, ArtifactSchemaScope scope) {
		List<ClarizenField> clarizenFields = 
				getClarizenFields(client);
		
		return convertToArtifactFields(clarizenFields, schemaType, scope);
	}

	private static List<ClarizenField> getClarizenFields(RestClient client) {
		// The query carries only the "{#$type}" placeholder and no scope is passed to the client,
		// so this method does not fill it in; the checked getter expects the response to describe
		// a single entity.
		return client.doGet("/metadata/describeMetadata?typeNames={#$type}&flags=fields", ClarizenMetadata.class)
				.getSingleEntityDescriptionChecked().getFields();
	}

	private static List<Field<?>> convertToArtifactFields(List<ClarizenField> clarizenFields, ClarizenSchemaRetrievalType schemaType, ArtifactSchemaScope scope) {
		ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);
		
		return clarizenFields
				.stream()
				.filter(field -> ClarizenFieldConverter.hasConverter(field, type))
				.map(field -> ClarizenFieldConverter.convert(field, schemaType, type))
				.collect(Collectors.toList());
	}

	public static boolean needsAncestorProgramField(ArtifactSchemaScope scope) {
		return !ClarizenTypes.isProgram(scope);
	}
	
	public static Field<ContainerLink> addAncestorProgramField(ArtifactSchemaScope scope) {
		ContainerLinkFieldBuilder fieldBuilder = ClarizenFieldBuilders.ancestorProgramFieldBuilder(getType(scope));
		
		// Projects get a volatile link and milestones and tasks a read-only one; any other
		// non-program type keeps the builder's defaults.
		if (ClarizenTypes.isProject(scope)) {
			fieldBuilder.volatility(Volatility.VOLATILE);
		} else if (ClarizenTypes.isMilestone(scope) || ClarizenTypes.isTask(scope)) {
			fieldBuilder.readOnly();
		}
		
		return fieldBuilder.create();
	}

	private static ValueWithLabel getType(ArtifactSchemaScope scope) {
		return scope.getAttributeChecked(ArtifactFields.TYPE);
	}
	
}
