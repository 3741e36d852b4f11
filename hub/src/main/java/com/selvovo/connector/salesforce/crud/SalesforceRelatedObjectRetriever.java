/*
 * Fetches the Ids of child records for each relationship-backed field of one artifact. The
 * constructor derives relationship names from the schema and field profile, and an attachments
 * field expands into up to three names (Attachment, ContentDocumentLink, EmailMessage), which are
 * also recorded in attachmentRelationshipNames. retrieveRelatedObjects turns each name into a
 * "(SELECT Id FROM name)" subquery and lets SalesforceSoqlSubQueryCollector group them into joined
 * strings. Each joined string is queried against the artifact's own record, and the relationship
 * entries of the returned row are appended to a SalesforceRelatedObjects.
 */
package com.selvovo.connector.salesforce.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.salesforce.model.SalesforceApiResponse;
import com.selvovo.connector.salesforce.model.query.SalesforceSimpleQueryResponse;
import com.selvovo.connector.salesforce.repository.SalesforceSoqlQuery;
import com.selvovo.connector.salesforce.schema.SalesforceFieldProperties;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collector;
import java.util.stream.Stream;

class SalesforceRelatedObjectRetriever {

	/**
	 * Selects fields that match ofType(List) together with one of ArtifactLink, WebLink,
	 * Attachment or Comment; only these fields are filled from child relationships.
	 */
	private static final FieldPredicate fieldValueComesFromRelationship = FieldPredicates.and(
			FieldPredicates.ofType(List.class),
			FieldPredicates.or(FieldPredicates.ofType(ArtifactLink.class),
					FieldPredicates.ofType(WebLink.class), FieldPredicates.ofType(Attachment.class),
					FieldPredicates.ofType(Comment.class)));
	private final ArtifactHandle handle;
	private final Schema artifactSchema;
	private final RestClient client;
	private final ArtifactFieldProfile profile;
	private final List<String> relationshipNames;
	/**
	 * Maps each related object name to the relationship name configured on the attachments field.
	 * The same map instance is handed to SalesforceRelatedObjects.
	 */
	private final Map<String, String> attachmentRelationshipNames = new HashMap<>();

	SalesforceRelatedObjectRetriever(ArtifactHandle handle, Schema schema, RestClient client,
			ArtifactFieldProfile profile) {
		this.handle = handle;
		this.artifactSchema = schema;
		this.client = client;
		this.profile = profile;
		// Besides returning the names, this call fills attachmentRelationshipNames, which
		// retrieveRelatedObjects later passes on.
		this.relationshipNames = getRelationshipNames();
	}

	private List<String> getRelationshipNames() {
		List<String> names = new ArrayList<>();
		for (Field<?> field : artifactSchema.getFields()) {
			if (fieldValueComesFromRelationship.accept(field) && profile.shouldRetrieve(field)) {
				// An attachments field contributes its configured relationship names instead of
				// its own identity.
				if (ArtifactFields.ATTACHMENTS.equals(field.getFieldTemplate())) {
					addAttachmentRelationshipsToList(field, names);
				} else {
					names.add(field.getIdentity());
				}
			}
		}

		return names;
	}

	private void addAttachmentRelationshipsToList(Field<?> field, List<String> relationshipNameList) {
		addAttachmentRelationshipToList(field, relationshipNameList,
				SalesforceFieldProperties.ATTACHMENT_RELATIONSHIP_NAME,
				"Attachment");
		addAttachmentRelationshipToList(field, relationshipNameList, SalesforceFieldProperties.FILE_RELATIONSHIP_NAME,
				"ContentDocumentLink");
		addAttachmentRelationshipToList(field, relationshipNameList, SalesforceFieldProperties.EMAIL_RELATIONSHIP_NAME,
				"EmailMessage");
	}

	private void addAttachmentRelationshipToList(Field<?> field, List<String> relationshipNameList,
			FieldPropertyKey<String> relationshipNamePropertyKey, String relatedObjectName) {
		// When the property is absent, that attachment kind is neither queried nor tracked, so
		// SalesforceRelatedObjects treats it as possibly having attachments.
		if (field.hasProperty(relationshipNamePropertyKey)) {
			String name = field.getPropertyChecked(relationshipNamePropertyKey);
			relationshipNameList.add(name);
			attachmentRelationshipNames.put(relatedObjectName, name);
		}
	}

	SalesforceRelatedObjects retrieveRelatedObjects() {
		SalesforceRelatedObjects relatedObjects = new SalesforceRelatedObjects(attachmentRelationshipNames);

		constructJoinedQueries()
				.flatMap(this::getQueryResultsByRelationshipName)
				.forEach(resultEntry -> relatedObjects.append(resultEntry.getKey(), resultEntry.getValue()));

		return relatedObjects;
	}

	/**
	 * For example, the names Notes and Attachments become "(SELECT Id FROM Notes)" and "(SELECT Id
	 * FROM Attachments)". The collector joins these into one or more strings, and each string
	 * becomes a separate query.
	 */
	private Stream<String> constructJoinedQueries() {
		return relationshipNames.stream()
				.map(this::constructSubQuery)
				.collect(toJoinedSubQuery())
				.stream();
	}

	private String constructSubQuery(String relationshipName) {
		return MessageFormat.format("(SELECT Id FROM {0})", relationshipName);
	}

	private Collector<String, ?, List<String>> toJoinedSubQuery() {
		return new SalesforceSoqlSubQueryCollector(newBaseQuery()).toJoinedSubQueries();
	}

	private SalesforceSoqlQuery newBaseQuery() {
		// The artifact type's id is used as the sObject name in the FROM clause.
		String artifactType = handle.getAttributeChecked(ArtifactFields.TYPE).getId();
		String artifactId = handle.getAttributeChecked(SalesforceFieldTemplates.ID);
		return new SalesforceSoqlQuery()
				.select("SystemModstamp")
				.from(artifactType)
				.whereEquals("Id", artifactId);
	}

	/**
	 * Keeps only the relationship names present in this row's attributes, including keys whose
	 * value is null. Names left out here are not appended unless another joined query returns
	 * them.
	 */
	private Stream<Map.Entry<String, Object>> getQueryResultsByRelationshipName(String joinedSubQueries) {
		Map<String, Object> queryResultByRelationshipName = new HashMap<>();
		SalesforceApiResponse response = queryForSingleResult(joinedSubQueries);
		Map<String, Object> relationshipMappings = response.getAttributes();

		for (String relationshipName : relationshipNames) {
			if (relationshipMappings.containsKey(relationshipName)) {
				Object subQueryResults = relationshipMappings.get(relationshipName);
				queryResultByRelationshipName.put(relationshipName, subQueryResults);
			}
		}

		return queryResultByRelationshipName.entrySet().stream();
	}

	private SalesforceApiResponse queryForSingleResult(String joinedSubQueries) {
		// Passes the joined subqueries to select on a fresh base query, so every query is
		// restricted to the artifact's own Id.
		String query = newBaseQuery().select(joinedSubQueries).constructQuery();
		// Only the first record is used. When the query returns no record, a ConnectorException
		// carrying the query text is thrown.
		return client.createGet("/query/?q=" + query)
				.execute(SalesforceSimpleQueryResponse.class)
				.getPayload().getRecords().stream()
				.findFirst()
				.orElseThrow(() -> new ConnectorException(MessageFormat
						.format("No results returned from query: {0}", query)));
	}
}
