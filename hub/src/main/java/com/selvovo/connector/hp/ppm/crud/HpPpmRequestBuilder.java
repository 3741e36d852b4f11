/*
 * Turns an artifact delta into the HpPpmRequest body used to create requests. The request type is
 * the label of the artifact's TYPE attribute. Each changed field becomes a RequestFieldValue,
 * except comment fields, which set the request's notes from the delta's new comments.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRequest;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRequestDefaultNamespaceNote;
import com.selvovo.connector.hp.ppm.model.rest.RequestFieldValue;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import java.util.Date;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmRequestBuilder {
	
	public HpPpmRequest build(ArtifactDelta delta, Conversions conversions) {
		// This conversion is built once from the artifact and reused for every non-comment field,
		// whereas comments are converted from the delta itself because they come from its comments
		// delta.
		ToModelValueConversion artifactConversion = conversions.forEntity(delta.toArtifact());
		
		HpPpmRequest hpPpmRequest = new HpPpmRequest();
		hpPpmRequest.setRequestType(delta.toArtifact().getAttributeChecked(HpPpmFields.TYPE).getLabel());
		
		// Only changed fields are sent, and each comment-typed field replaces the notes with the
		// same new comments, so several such fields leave one notes list.
		for (Field<?> field : delta.getChangedFields()) {
			if (Comment.class.equals(field.getComponentType())) {
				hpPpmRequest.setNotes(getComments(delta, conversions));
			} else {
				hpPpmRequest.addField(convertToRequestFieldValue(artifactConversion, field));
			}
		}

		return hpPpmRequest;
	}

	private List<HpPpmRequestDefaultNamespaceNote> getComments(ArtifactDelta delta,
			Conversions conversions) {
		return conversions.forEntity(delta)
				.convert(ArtifactFields.COMMENTS, delta.getCommentsDelta().getNewComments())
				.toListOf(HpPpmRequestDefaultNamespaceNote.class);
	}

	@Nullable
	private RequestFieldValue convertToRequestFieldValue(ToModelValueConversion artifactConversion, Field<?> field) {
		// Date fields are converted straight to a RequestFieldValue by the registered conversion,
		// while every other type is converted to a string value with the field identity as its
		// token.
		if (field.getType().equals(Date.class)) {
			return convertForDateFieldValue(artifactConversion, field);
		} else {
			return convertForStringFieldValue(artifactConversion, field);
		}
	}

	private RequestFieldValue convertForStringFieldValue(ToModelValueConversion artifactConversion, Field<?> field) {
		RequestFieldValue fieldValue = new RequestFieldValue();
		// The field identity is used as the token, so a field with identity REQ.DESCRIPTION is
		// sent with token REQ.DESCRIPTION and its value as a string.
		fieldValue.setToken(field.getIdentity());
		fieldValue.setStringValue(artifactConversion.convertValueOf(field).to(String.class));
		return fieldValue;
	}

	@Nullable
	private RequestFieldValue convertForDateFieldValue(ToModelValueConversion artifactConversion, Field<?> field) {
		return artifactConversion.convertValueOf(field).to(RequestFieldValue.class);
	}
}
