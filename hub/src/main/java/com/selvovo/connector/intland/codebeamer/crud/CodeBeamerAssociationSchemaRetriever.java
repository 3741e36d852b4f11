/*
 * Turns codeBeamer association types into schema fields and matches fields back to those types.
 * retrieveAssociationTypes reads /association/types through a v1 wrapper of the given client.
 * getFieldsForAssociationTypes builds two fields per type: a multi-value artifact-link field whose
 * identity is the type URI, and a web-links field whose identity is that URI plus "-external".
 * Each field carries KEY_LINK_TYPE and KEY_ASSOCIATION_TYPE_URI properties. The predicates, match
 * methods and URI getters read those same properties back, so the keys and values set during
 * building must stay in step with the ones read during matching.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.WebLinksFieldBuilder;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerObject;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;
import com.selvovo.connector.intland.codebeamer.state.CodeBeamerAssociationType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Methods associated with discovering the schema connected to associations
 */
public class CodeBeamerAssociationSchemaRetriever {

	// property keys for controlling relationship type semantics in queries
	private static final String VALUE_ASSOCIATION_INTERNAL = "association-internal";
	/**
	 * Marks web-link fields built for external associations. It pairs with the internal marker
	 * under KEY_LINK_TYPE.
	 */
	public static final String VALUE_ASSOCIATION_EXTERNAL = "association-external";
	/**
	 * Holds either the internal or the external marker, which lets the predicates below tell the
	 * two kinds of field apart.
	 */
	public static final FieldPropertyKey<String> KEY_LINK_TYPE = FieldPropertyKey.stringProperty("artifactLinkType");
	/**
	 * Holds the association type URI that a field was built from. The matchers and getters read it
	 * back.
	 */
	public static final FieldPropertyKey<String> KEY_ASSOCIATION_TYPE_URI = FieldPropertyKey.stringProperty("associationTypeUri");

	/**
	 * Keeps an external field's identity distinct from the internal field for the same type, which
	 * uses the bare URI. A type URI u gives the identity u-external.
	 */
	private static final String SUFFIX_EXTERNAL_ARM = "-external";

	/**
	 * Selects fields by the KEY_LINK_TYPE value, so only fields built by
	 * processInternalAssociationFields match.
	 */
	static FieldPredicate isAssociationTypeInternal() {
		return FieldPredicates.withPropertyValue(KEY_LINK_TYPE, VALUE_ASSOCIATION_INTERNAL);
	}

	public static FieldPredicate isAssociationTypeExternal() {
		return FieldPredicates.withPropertyValue(KEY_LINK_TYPE, VALUE_ASSOCIATION_EXTERNAL);
	}

	/**
	 * The component type and the stored URI must both match. An ArtifactLink field for the same
	 * type, or a WebLink field for another type, is rejected.
	 */
	public boolean isMatchForExternalAssociation(Field<?> field, String associationTypeUri) {
		return Objects.equals(WebLink.class, field.getComponentType())
				&& Objects.equals(field.getProperty(KEY_ASSOCIATION_TYPE_URI), associationTypeUri);
	}

	boolean isMatchForInternalAssociation(Field<?> field, String associationTypeUri) {
		return Objects.equals(ArtifactLink.class, field.getComponentType())
				&& Objects.equals(field.getProperty(KEY_ASSOCIATION_TYPE_URI), associationTypeUri);
	}

	public String getExternalAssociationTypeUri(Field<WebLink> field) {
		return getAssociationTypeUriFromFieldProperty(field);
	}

	public String getInternalAssociationTypeUri(Field<ArtifactLink> field) {
		return getAssociationTypeUriFromFieldProperty(field);
	}

	/**
	 * Throws ConnectorException when the property is absent, for example on a field that was not
	 * built with KEY_ASSOCIATION_TYPE_URI.
	 */
	String getAssociationTypeUriFromFieldProperty(Field<?> field) {
		String returnValue = field.getProperty(KEY_ASSOCIATION_TYPE_URI);
		if (returnValue == null) {
			throw new ConnectorException(MessageFormat.format(
					"No value could be found for association type uri, key=[{0}]", KEY_ASSOCIATION_TYPE_URI));
		}
		return returnValue;
	}

	public List<CodeBeamerAssociationType> retrieveAssociationTypes(RestClient restClient) {
		// The given client is wrapped by the v1 provider before use. Each returned object becomes
		// a type built from its URI and name.
		RestClient localRestClient = new CodeBeamerV1RestClientProvider(restClient).getRestClient();
		return Arrays
				.stream(localRestClient.doGet("/association/types", CodeBeamerObject[].class))
				.map(type -> new CodeBeamerAssociationType(type.getUri(), type.getName()))
				.collect(Collectors.toList());
	}

	/**
	 * All internal fields are added before all external ones. With n types the list holds 2n
	 * fields, and the first n are artifact-link fields.
	 */
	List<Field<?>> getFieldsForAssociationTypes(List<CodeBeamerAssociationType> associationTypes) {
		List<Field<?>> returnValue = new ArrayList<>();

		processInternalAssociationFields(associationTypes, returnValue);
		processExternalAssociationFields(associationTypes, returnValue);
		return returnValue;
	}

	private void processExternalAssociationFields(List<CodeBeamerAssociationType> associationTypes,
			List<Field<?>> returnValue) {
		for (CodeBeamerAssociationType associationType : associationTypes) {
			// A type without a URI throws NullPointerException here and aborts the whole list.
			String associationTypeUri = Preconditions.checkNotNull(associationType.getUri());
			String externalAssociationIdentity = associationTypeUri + SUFFIX_EXTERNAL_ARM;
			WebLinksFieldBuilder builder = Fields.newWebLinksField()
					.identity(externalAssociationIdentity)
					.property(KEY_LINK_TYPE, VALUE_ASSOCIATION_EXTERNAL)
					.property(KEY_ASSOCIATION_TYPE_URI, associationTypeUri);

			String associationName = associationType.getName();
			// A null or blank name leaves the label unset. A name such as "Depends" gives the
			// label "Depends (external)".
			if (associationName != null && !associationName.trim().isEmpty()) {
				builder.label(associationName + " (external)");
			}
			returnValue.add(builder.create());
		}
	}

	private void processInternalAssociationFields(List<CodeBeamerAssociationType> associationTypes,
			List<Field<?>> returnValue) {
		for (CodeBeamerAssociationType associationType : associationTypes) {
			String associationTypeUri = Preconditions.checkNotNull(associationType.getUri());
			ArtifactLinkCollectionFieldBuilder builder = Fields.newMultiValueArtifactLinkField()
					.identity(associationTypeUri)
					.property(KEY_LINK_TYPE, VALUE_ASSOCIATION_INTERNAL)
					.property(KEY_ASSOCIATION_TYPE_URI, associationTypeUri);
			String associationName = associationType.getName();
			// Internal fields take the bare name as their label, with no suffix.
			if (associationName != null && !associationName.trim().isEmpty()) {
				builder.label(associationName);
			}
			returnValue.add(builder.create());
		}
	}

}
