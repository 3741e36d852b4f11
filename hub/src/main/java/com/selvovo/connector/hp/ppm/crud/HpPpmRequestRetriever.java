/*
 * Reads one request from the repository and fills a working copy with it. retrieve GETs the
 * request, and setStandardFields then writes the id, formatted id, web location, update dates,
 * reference links, notes and comments. After that, setRequestFields maps each returned field value
 * onto the schema field that has the same identity. Every write first asks the field profile, so
 * fields the caller did not request are skipped. One ToEntityValueConversion built from the
 * working copy serves all writes, and the finished artifact is taken from the working copy.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmReference;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRequest;
import com.selvovo.connector.hp.ppm.model.rest.RequestFieldValue;
import com.selvovo.connector.hp.ppm.schema.HpPpmCommentSchema;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class HpPpmRequestRetriever {

	private final RestClient restClient;
	private final ArtifactRepository repository;
	private final Conversions conversions;
	private final ArtifactFieldProfile profile;

	/**
	 * Marks references that point at another request's detail page, and is also used to build this
	 * request's own location.
	 */
	private static final String REQUEST_LINK_URL_IDENTIFIER = "/RequestDetail.jsp?REQUEST_ID=";

	public HpPpmRequestRetriever(RestClient restClient, ArtifactRepository repository,
			ArtifactFieldProfile profile, Conversions conversions) {
		this.restClient = restClient;
		this.repository = repository;
		this.profile = profile;
		this.conversions = conversions;
	}

	public Artifact retrieve(final ArtifactHandle handle, final ArtifactWorkingCopy workingCopy) {
		HpPpmRequest request = restClient.createGet("dm/requests/{#$id}").execute(HpPpmRequest.class).getPayload();

		ToEntityValueConversion forEntity = conversions.forEntity(workingCopy);

		setStandardFields(workingCopy, handle, request, forEntity);
		setRequestFields(workingCopy, request, forEntity);

		return workingCopy.toArtifact();
	}

	private void setStandardFields(ArtifactWorkingCopy workingCopy, ArtifactHandle handle, HpPpmRequest request,
			ToEntityValueConversion forEntity) {
		// The id is taken from the handle rather than from the response, and FORMATTED_ID is its
		// decimal string, so 1234 becomes "1234".
		Long id = handle.getAttributeChecked(HpPpmFields.ID);
		String requestUrl = getRequestUrl(request);

		setFieldIfInProfile(forEntity, id, HpPpmFields.ID);
		setFieldIfInProfile(forEntity, id.toString(), ArtifactFields.FORMATTED_ID);
		setFieldIfInProfile(forEntity, requestUrl, ArtifactFields.LOCATION);

		// REVISION and MODIFIED both come from REQ.LAST_UPDATE_DATE, so any update of the request
		// also counts as a new revision.
		setFieldIfInProfile(forEntity, request.getField("REQ.LAST_UPDATE_DATE"), ArtifactFields.REVISION);
		setFieldIfInProfile(forEntity, request.getField("REQ.LAST_UPDATE_DATE"), ArtifactFields.MODIFIED);

		setFieldIfInProfile(forEntity, getArtifactLinks(request.getReferences()), HpPpmFields.REFERENCED_REQUESTS);
		setFieldIfInProfile(forEntity, getWebLinks(request.getReferences()), HpPpmFields.REQUEST_REFERENCED_URLS);
		setFieldIfInProfile(forEntity, request.getNotes(), HpPpmFields.REQUEST_NOTES);
		// This runs after the REQUEST_NOTES write above, so that when COMMENTS is in the profile
		// the sorted comments replace the unsorted notes.
		setComments(workingCopy, request, forEntity);
	}

	/**
	 * There are two overloads, for concrete fields and for field templates, and each converts and
	 * applies the value only when the profile asks for that field.
	 */
	private <M> void setFieldIfInProfile(ToEntityValueConversion forEntity, M modelValue, Field<?> field) {
		if (profile.shouldRetrieve(field)) {
			forEntity.convert(modelValue).applyTo(field);
		}
	}

	private <M> void setFieldIfInProfile(ToEntityValueConversion forEntity, M modelValue, FieldTemplate<?> fieldTemplate) {
		if (profile.shouldRetrieve(fieldTemplate)) {
			forEntity.convert(modelValue).applyTo(fieldTemplate);
		}
	}

	private void setComments(ArtifactWorkingCopy workingCopy, HpPpmRequest request, ToEntityValueConversion conversion) {
		if (profile.shouldRetrieve(ArtifactFields.COMMENTS)) {
			@SuppressWarnings("unchecked")
			List<Comment> comments = conversion.convert(request.getNotes()).toTypeOf(
					ArtifactFields.COMMENTS);
			// Comments are sorted oldest first by their CREATED attribute, and Collections.sort
			// needs the converted list to be mutable.
			Collections.sort(comments,
					Comparator.comparing(c -> c.getAttributeChecked(HpPpmCommentSchema.CREATED)));
			workingCopy.setAttribute(HpPpmFields.REQUEST_NOTES, comments);
		}
	}

	/**
	 * The empty check runs before contains, so a null URL is dropped instead of being
	 * dereferenced, and a URL containing the marker followed by REQUEST_ID=30450 is kept.
	 */
	private List<HpPpmReference> getArtifactLinks(final List<HpPpmReference> references) {
		return references.stream() //
				.filter(x -> !Strings.isNullOrEmpty(x.getReferenceUrl())) //
				.filter(x -> x.getReferenceUrl().contains(REQUEST_LINK_URL_IDENTIFIER)) //
				.collect(Collectors.toList());
	}

	/**
	 * A reference whose name equals its URL counts as a web link, and because Objects.equal treats
	 * two nulls as equal, a reference with neither a name nor a URL is kept too.
	 */
	private List<HpPpmReference> getWebLinks(final List<HpPpmReference> references) {
		return references.stream() //
				.filter(x -> Objects.equal(x.getName(), x.getReferenceUrl())) //
				.collect(Collectors.toList());
	}

	private void setRequestFields(ArtifactWorkingCopy workingCopy, HpPpmRequest request,
			ToEntityValueConversion forEntity) {
		for (RequestFieldValue fieldValue : request.getFields()) {
			// Values without a token are skipped, and checkNotNull only satisfies null analysis
			// after the check above.
			if (fieldValue.getToken() != null) {
				Field<?> field = workingCopy.getSchema().getFieldByIdentity(Preconditions.checkNotNull(fieldValue.getToken()));
				// Tokens with no matching schema field, and fields outside the profile, are
				// skipped.
				if (field != null && profile.shouldRetrieve(field)) {
					// Double, Long, Boolean, Date and ValueWithLabel fields get the whole
					// RequestFieldValue for typed conversion, and every other type gets only its
					// string value.
					if (!(field.getType().equals(Double.class) || field.getType().equals(Long.class) //
							|| field.getType().equals(Boolean.class) || field.getType().equals(Date.class) //
							|| field.getType().equals(ValueWithLabel.class))) {
						forEntity.convert(fieldValue.getStringValue()).applyTo(field);
					} else {
						forEntity.convert(fieldValue).applyTo(field);
					}
				}
			}
		}
	}

	private String getRequestUrl(HpPpmRequest request) {
		// A normalized location L and request id 30450 give L followed by
		// /itg/web/knta/crt/RequestDetail.jsp?REQUEST_ID=30450.
		return repository.getNormalizedLocation().toString() + "/itg/web/knta/crt" + REQUEST_LINK_URL_IDENTIFIER
				+ request.getId();
	}

}
