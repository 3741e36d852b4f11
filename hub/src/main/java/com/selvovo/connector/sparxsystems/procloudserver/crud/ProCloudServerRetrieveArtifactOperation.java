/*
 * Builds an Artifact for one handle by fetching the server resource for its GUID and filling a
 * working copy whose schema depends on the resource type. retrieveArtifact fetches the resource,
 * then createWorkingCopy resolves the type, builds a typed schema scope and copies each
 * profile-selected field through one ToEntityValueConversion bound to that working copy. Further
 * REST calls are made only when needed: nested resources, associations when link fields exist,
 * tagged values when generated tag fields exist, and one features call shared by comments and
 * diagram. Every value, including those written by the link helper, goes through that same
 * conversion.
 */
package com.selvovo.connector.sparxsystems.procloudserver.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.sparxsystems.procloudserver.convert.fields.ProCloudServerFieldPropertyKeys;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerComment;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerDiagramImageDescription;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerQueryWrapper;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResource;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceFeaturesWrapper;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceProperty;
import com.selvovo.connector.sparxsystems.procloudserver.model.taggedvalue.ProCloudServerTaggedValue;
import com.selvovo.connector.sparxsystems.procloudserver.options.ProCloudServerArtifactType;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerArtifactSchemaScope;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Injected collaborators are the only state; helpers such as the resource, link and tag retrievers
 * are created fresh for each retrieval.
 */
public class ProCloudServerRetrieveArtifactOperation extends RetrieveArtifactOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Inject
	private Conversions conversions;

	/**
	 * Decides which fields are fetched; fields it rejects are skipped, and so are the extra REST
	 * calls that serve only them.
	 */
	@Inject
	private ArtifactFieldProfile profile;

	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
		// The identifier attribute is the GUID used in every endpoint path below.
		String guid = handle.getAttributeChecked(ProCloudServerFieldTemplates.IDENTIFIER);
		// Throws ConnectorException when the server payload holds no resource for this GUID.
		ProCloudServerResource resource = new ProCloudServerRetrieveResource(restClient).retrieveResource(guid);
		ArtifactWorkingCopy workingCopy = createWorkingCopy(resource, guid);
		return workingCopy.toArtifact();
	}

	private ArtifactWorkingCopy createWorkingCopy(ProCloudServerResource resource, String guid) {
		// The type must be known first because it selects the schema, and so the set of fields
		// copied below.
		ProCloudServerArtifactType artifactType = getArtifactType(resource, guid);
		ArtifactSchemaScope scope = newArtifactSchemaScope(artifactType);
		ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);

		// One conversion bound to the working copy is reused for every field and handed to the
		// link retriever, so all values land in this copy.
		ToEntityValueConversion conversion = conversions.forEntity(workingCopy);
		// Each schema field is looked up in the resource by its identity; apply skips fields the
		// profile excludes and properties that are missing or null.
		for (Field<?> field : workingCopy.getSchema().getFields()) {
			apply(conversion, field, resource.getProperty(field.getIdentity()));
		}
		// Stereotypes, the GUID as formatted ID and the modified value as revision are set without
		// consulting the profile.
		conversion.convert(resource.getStereotypes()).applyTo(ProCloudServerFieldTemplates.STEREOTYPE);
		conversion.convert(guid).applyTo(ArtifactFields.FORMATTED_ID);
		conversion.convert(resource.getProperty(ArtifactFields.MODIFIED.getIdentity()).getValue())
				.applyTo(ArtifactFields.REVISION);

		// hasNestedResources is checked first so resources without children cost no
		// nested-resources request.
		if (resource.hasNestedResources() && profile.shouldRetrieve(ProCloudServerFieldTemplates.NESTED_RESOURCES)) {
			conversion.convert(getNestedResourceIds(guid)).applyTo(ProCloudServerFieldTemplates.NESTED_RESOURCES);
		}

		// Associations are fetched only when the schema has at least one ArtifactLink field.
		if (hasArtifactLinkFields(workingCopy)) {
			new ProCloudServerLinkRetriever(restClient, workingCopy.getSchema(), conversion)
					.retrieveAssociations(guid);
		}

		if (hasTagFields(workingCopy)) {
			setTags(conversion, workingCopy, guid);
		}

		// Comments and diagram come from the same features endpoint, so it is called once when
		// either is wanted and each part is then applied under its own profile check.
		if (needToRetrieveResourceFeatures()) {
			ProCloudServerResourceFeaturesWrapper resourceFeaturesWrapper = restClient
					.createGet("/am/features/{guid}/", guid).execute(ProCloudServerResourceFeaturesWrapper.class)
					.getPayload();
			if (profile.shouldRetrieve(ArtifactFields.COMMENTS)) {
				setComments(conversion, workingCopy, resourceFeaturesWrapper);
			}
			if (profile.shouldRetrieve(ProCloudServerFieldTemplates.DIAGRAM)) {
				setDiagramImageFields(conversion, resourceFeaturesWrapper);
			}
		}

		return workingCopy;
	}

	/**
	 * A missing type raises ConnectorException, while a type that from rejects is rethrown as
	 * ArtifactNotFoundException with the same message, so unsupported resources surface as not
	 * found.
	 */
	private ProCloudServerArtifactType getArtifactType(ProCloudServerResource resource, String guid) {
		String resourceType = resource.getResourceType();
		if (resourceType == null) {
			throw new ConnectorException("Could not retrieve type for artifact " + guid);
		}
		try {
			return ProCloudServerArtifactType.from(resourceType, resource.getDcTermsType());
		} catch (ConnectorException e) {
			throw new ArtifactNotFoundException(e.getMessage());
		}
	}

	/**
	 * Builds the inherited base scope, then sets its TYPE attribute to the option whose ID matches
	 * the artifact type, obtained through getOrCreateById.
	 */
	private ArtifactSchemaScope newArtifactSchemaScope(ProCloudServerArtifactType artifactType) {
		ArtifactSchemaScope scope = super.newArtifactSchemaScope();
		String typeId = artifactType.toValueWithLabel().getId();

		ValueWithLabel type = optionsProvider.getOptions(scope, ProCloudServerArtifactSchemaScope.TYPE)
				.getOrCreateById(typeId);
		scope.setAttribute(ProCloudServerArtifactSchemaScope.TYPE, type);
		return scope;
	}

	private void apply(ToEntityValueConversion conversion, Field<?> field,
			@Nullable ProCloudServerResourceProperty property) {
		if (!profile.shouldRetrieve(field)) {
			return;

		}
		if (property == null) {
			return;
		}
		if (property.getValue() == null) {
			return;
		}
		conversion.convert(property.getValue()).applyTo(field);
	}

	private boolean hasArtifactLinkFields(ArtifactWorkingCopy workingCopy) {
		return !FieldIterable.from(workingCopy.getSchema()).filter(FieldPredicates.ofType(ArtifactLink.class)).fields()
				.isEmpty();
	}

	private boolean hasTagFields(ArtifactWorkingCopy workingCopy) {
		return !FieldIterable.from(workingCopy.getSchema())
				.filter(FieldPredicates.withPropertyValue(ProCloudServerFieldPropertyKeys.IS_GENERATED_TAG_FIELD, true))
				.fields().isEmpty();
	}

	private void setTags(ToEntityValueConversion conversion, ArtifactWorkingCopy workingCopy, String guid) {
		List<ProCloudServerTaggedValue> tags = new ProCloudServerTagRetriever(restClient).retrieveTags(guid);
		tags.forEach(tag -> setTagAttribute(conversion, tag, workingCopy));
	}

	private void setTagAttribute(ToEntityValueConversion conversion, ProCloudServerTaggedValue tag,
			MutableEntity workingCopy) {
		// A tag is applied only if it has a title, the schema has a field with that identity, and
		// that field is String-typed; a tag titled Owner fills field Owner only when Owner is a
		// String field. Tags sharing a title are each applied in turn to that field.
		String title = tag.getTitle();
		if (title != null) {
			Field<?> tagField = workingCopy.getSchema().getFieldByIdentity(title);
			if ((tagField != null) && String.class == tagField.getType()) {
				conversion.convert(tag).applyTo(tagField);
			}
		}
	}

	private List<String> getNestedResourceIds(String guid) {
		// Keeps only result entries that carry a resource whose type pair is supported, so
		// unsupported children are left out of the list.
		List<ProCloudServerResource> children = restClient.createGet("/am/nestedresources/{guid}/", guid)
				.execute(ProCloudServerQueryWrapper.class).getPayload().getResultList().stream()
				.filter(result -> result.getResource() != null).map(result -> result.getResource())
				.filter(resource -> ProCloudServerArtifactType.isSupported(resource.getResourceType(),
						resource.getDcTermsType()))
				.collect(Collectors.toList());

		// Each kept child contributes its identifier value, in the order the server returned them.
		return children.stream()
				.map(child -> child.getProperty(ProCloudServerFieldTemplates.IDENTIFIER.getIdentity()).getValue())
				.collect(Collectors.toList());
	}

	private boolean needToRetrieveResourceFeatures() {
		return profile.shouldRetrieve(ArtifactFields.COMMENTS)
				|| profile.shouldRetrieve(ProCloudServerFieldTemplates.DIAGRAM);
	}

	private void setComments(ToEntityValueConversion conversion, ArtifactWorkingCopy workingCopy,
			ProCloudServerResourceFeaturesWrapper resourceFeaturesWrapper) {
		// The converted list is set directly on the working copy instead of through applyTo; a
		// null conversion result leaves COMMENTS unset.
		List<ProCloudServerComment> proCloudComments = new ProCloudServerCommentExtracter().extract(resourceFeaturesWrapper);
		@SuppressWarnings("unchecked")
		List<Comment> comments = conversion.convert(proCloudComments)
				.asListOf(ProCloudServerComment.class).toTypeOf(ArtifactFields.COMMENTS);
		if (comments != null) {
			workingCopy.setAttribute(ArtifactFields.COMMENTS, comments);
		}
	}

	private void setDiagramImageFields(ToEntityValueConversion conversion,
			ProCloudServerResourceFeaturesWrapper resourceFeaturesWrapper) {
		ProCloudServerDiagramImageDescription diagramImageDescription = resourceFeaturesWrapper
				.getDiagramImageDescription();
		// Resources without a diagram image description leave the DIAGRAM field untouched.
		if (diagramImageDescription != null) {
			conversion.convert(diagramImageDescription).applyTo(ProCloudServerFieldTemplates.DIAGRAM);
		}
	}
}
