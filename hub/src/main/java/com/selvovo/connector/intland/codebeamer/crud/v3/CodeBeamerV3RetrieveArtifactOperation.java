/*
 * Reads a codeBeamer item through the inherited V3 retrieval and then fills the schema's
 * external-association link fields from the older V1 API. convertExternalAssociations fetches the
 * item over the V1 client and gets its associations once. It then passes that same list to
 * convertExternalAssociationLink for each schema field marked as an external association type.
 * That method keeps only the associations that match the field and hands them to
 * convertAssociationFields, which writes them into the field.
 */
package com.selvovo.connector.intland.codebeamer.crud.v3;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.intland.codebeamer.CodeBeamerSupportsV3;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerAssociationRetriever;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerAssociationSchemaRetriever;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerAssociation;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerItem;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Retrieve an artifact via a REST query. Also, pull in any external associations using the V1 API.
 */
@ConditionalOperation(value = CodeBeamerSupportsV3.class)
public class CodeBeamerV3RetrieveArtifactOperation extends CodeBeamerAbstractV3RetrieveArtifactOperation {

	/**
	 * Injected; this method needs it set before it runs, because it is the only source of the V1
	 * client.
	 */
	@Inject
	private CodeBeamerV1RestClientProvider v1Provider;

	private final CodeBeamerAssociationRetriever associationRetriever = new CodeBeamerAssociationRetriever();
	private final CodeBeamerAssociationSchemaRetriever associationSchemaRetriever = new CodeBeamerAssociationSchemaRetriever();

	@Override
	protected void convertExternalAssociations(ArtifactWorkingCopy workingCopy, ToEntityValueConversion conversion) {
		// The V1 client is used for both the item fetch and the association lookup, so both reads
		// go through the same V1 endpoint.
		RestClient v1Client = v1Provider.getRestClient();
		CodeBeamerItem item = v1Client.doGet("/item/{#$formattedid}", CodeBeamerItem.class);
		// The association list is built once here and shared by every field, however many external
		// fields the schema has.
		List<CodeBeamerAssociation> associations = associationRetriever.retrieveAssociations(v1Client, item);
		FieldIterable.from(workingCopy.getSchema())
				.filter(CodeBeamerAssociationSchemaRetriever.isAssociationTypeExternal()).stream()
				.forEach(
						field -> convertExternalAssociationLink((Field<?>) field, associations,
								conversion));
	}

	/**
	 * Grab all the external associations that belong to a certain field
	 */
	private void convertExternalAssociationLink(Field<?> field, List<CodeBeamerAssociation> associations,
			ToEntityValueConversion conversion) {
		// Order matters: associations with a null or empty external URL are dropped first.
		// hasTypeUri runs before getTypeUriChecked, so the checked getter is only reached for
		// associations that have a type URI.
		List<CodeBeamerAssociation> filteredAssociations = associations.stream()
				.filter(association -> !Strings.isNullOrEmpty(association.getExternalUrlReference()))
				.filter(CodeBeamerAssociation::hasTypeUri)
				.filter(association -> associationSchemaRetriever.isMatchForExternalAssociation(field,
						association.getTypeUriChecked())).collect(Collectors.toList());
		convertAssociationFields(field, filteredAssociations, conversion);
	}

	/**
	 * Given a field and a list of associations to add, convert the external associations to a link field in the
	 * artifact.
	 */
	private void convertAssociationFields(Field<?> field, List<CodeBeamerAssociation> filteredAssociations,
			ToEntityValueConversion conversion) {
		// An empty filtered list is still converted and applied to the field.
		conversion.convert(filteredAssociations).applyTo(field);
	}
}
