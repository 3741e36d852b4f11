/*
 * Assembles an artifact schema from fixed standard fields plus what the repository server reports
 * for one class. defineSchema sends an attribute query, which names the scope's class by its
 * label, through a SOAP operation. It converts each returned attribute into zero or more fields
 * and appends them after the standard fields. Unless the retriever was built for creation, it then
 * sends a second query by numeric class id and adds one multi-value link field per link class.
 * Each call therefore makes one or two blocking SOAP round trips, with nothing cached.
 */
package com.selvovo.connector.serena.dimensionsrm.schema;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.serena.dimensionsrm.SdrmTimeZone;
import com.selvovo.connector.serena.dimensionsrm.convert.fields.SdrmAttributeToFieldConverter;
import com.selvovo.connector.serena.dimensionsrm.model.LinkClassDef;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QueryAttributesRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QueryAttributesResponse;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QueryLinkClassesRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QueryLinkClassesResponse;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmSoapOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SdrmArtifactSchemaRetriever {

	private final SoapClient client;
	private final ArtifactRepository repository;
	/**
	 * When true, defineSchema skips the link-class query, so a creation schema carries no
	 * relationship fields.
	 */
	private final boolean creation;

	public SdrmArtifactSchemaRetriever(SoapClient client, ArtifactRepository repository, boolean creation) {
		this.client = client;
		this.repository = repository;
		this.creation = creation;
	}

	/**
	 * Placed first in every result, ahead of any server-derived field; the list builder keeps
	 * duplicates, so an attribute converted to one of these identities would appear twice.
	 */
	private static final ImmutableList<Field<?>> STANDARD_FIELDS = ImmutableList.of(SdrmFields.DATABASE,
			SdrmFields.PROJECT, SdrmFields.CLASS, SdrmFields.ID, SdrmFields.REVISION, SdrmFields.URL);

	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		QueryAttributesResponse customAttributesResponse = new SdrmSoapOperation().execute(client, repository, scope,
				createRequest(scope), QueryAttributesResponse.class);

		// The order of the result is fixed: standard fields, then converted attributes in server
		// order, then relationship fields.
		ImmutableList.Builder<Field<?>> fields = new ImmutableList.Builder<Field<?>>().addAll(STANDARD_FIELDS)
				.addAll(processResponse(scope, customAttributesResponse));

		// Relationship fields are not offered when creating an artifact
		if (!creation) {
			fields.addAll(retrieveRelationshipFields(scope));
		}

		return fields.build();
	}

	public QueryAttributesRequest createRequest(ArtifactSchemaScope scope) {
		QueryAttributesRequest query = new QueryAttributesRequest();
		// The attribute query names the class by its label, whereas createQueryLinkClassesRequest
		// sends the numeric id of the same scope value.
		query.setClassName((scope.getAttributeChecked(SdrmFields.CLASS)).getLabel());
		return query;
	}

	private List<Field<?>> processResponse(final ArtifactSchemaScope scope, QueryAttributesResponse response) {
		// A single converter is shared by every attribute in the response; it receives the class,
		// the repository's time zone, the client, the repository and the scope.
		final SdrmAttributeToFieldConverter converter = new SdrmAttributeToFieldConverter(
				scope.getAttributeChecked(SdrmFields.CLASS), new SdrmTimeZone(repository).getTimeZone(), client,
				repository, scope);
		// transformAndConcat lets one attribute yield several fields or none, and it keeps the
		// server's order.
		return FluentIterable.from(response.getResult().getItems()).transformAndConcat(converter).toList();
	}

	private List<Field<List<ArtifactLink>>> retrieveRelationshipFields(final ArtifactSchemaScope scope) {
		QueryLinkClassesResponse response = new SdrmSoapOperation().execute(client, repository, scope,
				createQueryLinkClassesRequest(scope), QueryLinkClassesResponse.class);
		List<LinkClassDef> linkClassList = response.getResult().getItems();
		List<Field<List<ArtifactLink>>> linkFields = new ArrayList<Field<List<ArtifactLink>>>();

		// Link classes without an id are skipped, so the result can be shorter than the server's
		// list.
		for (LinkClassDef linkClass : linkClassList) {
			Optional<Field<List<ArtifactLink>>> relationshipField = getLinkField(linkClass);
			if (relationshipField.isPresent()) {
				linkFields.add(relationshipField.get());
			}
		}

		return linkFields;
	}

	@VisibleForTesting
	Optional<Field<List<ArtifactLink>>> getLinkField(LinkClassDef linkClass) {
		Optional<Field<List<ArtifactLink>>> returnValue;

		Long id = linkClass.getId();

		if (id != null) {
			returnValue = Optional
					.of(Fields.newMultiValueArtifactLinkField()
							.label(linkClass.getRelationName())
							.identity(linkClass.getRelationName())
							.requiresTargetAttributeValue(ArtifactFields.TYPE, Long.toString(id.longValue()))
							.create());
		} else {
			returnValue = Optional.empty();
		}

		return returnValue;
	}

	private QueryLinkClassesRequest createQueryLinkClassesRequest(ArtifactSchemaScope scope) {
		QueryLinkClassesRequest request = new QueryLinkClassesRequest();
		// The class id is held as text in the scope value; a non-numeric id, or one beyond int
		// range, makes parseInt throw NumberFormatException.
		request.setClassId(Integer.parseInt(scope.getAttributeChecked(SdrmFields.CLASS).getId()));
		return request;
	}
}
