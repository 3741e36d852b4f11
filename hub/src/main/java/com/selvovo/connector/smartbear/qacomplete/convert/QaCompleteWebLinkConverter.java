/*
 * Turns a QaCompleteFile into a WebLink value for a parent entity. It starts a fresh link builder
 * and copies the parent's project onto it. It then binds a value conversion to that builder and
 * uses it to copy the file's id, file name, title, creation date, user name, update date and
 * comments into the matching web link fields. Finally it creates the link. The injected builder
 * and conversion factory must both be present before toEntityValue is called.
 */
package com.selvovo.connector.smartbear.qacomplete.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteFile;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteWebLinkSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class QaCompleteWebLinkConverter implements ToEntityValueConverter<QaCompleteFile, WebLink> {

	@Inject
	private WebLinkBuilder webLinkBuilder;

	@Inject
	Conversions conversions;

	@Override
	public @Nullable
	WebLink toEntityValue(Entity parentEntity, Field<WebLink> sourceField, QaCompleteFile qaCompleteFile) {
		ValueWithLabel project = parentEntity.getAttributeChecked(ArtifactFields.PROJECT);
		// A new empty builder for each call, so values from one file never carry over into the
		// link built for the next.
		WebLinkBuilder result = webLinkBuilder.newEmptyBuilder();
		// The conversion is tied to this builder, so each applyTo below writes its value straight
		// into result.
		ToEntityValueConversion conversion = conversions.forEntity(result);

		result.setAttribute(ArtifactFields.PROJECT, project);
		conversion.convert(qaCompleteFile.getId()).applyTo(WebLinkFields.ID);
		conversion.convert(qaCompleteFile.getFileName()).applyTo(WebLinkFields.LOCATION);
		conversion.convert(qaCompleteFile.getTitle()).applyTo(WebLinkFields.LABEL);
		conversion.convert(qaCompleteFile.getDateCreated()).applyTo(WebLinkFields.CREATED);
		conversion.convert(qaCompleteFile.getUserName()).applyTo(QaCompleteWebLinkSchema.UPDATED_BY);
		conversion.convert(qaCompleteFile.getDateUpdated()).applyTo(QaCompleteWebLinkSchema.DATE_UPDATED);
		// Comments are converted to String first, before they go into the custom comments field.
		conversion.convert(qaCompleteFile.getComments()).as(String.class).applyTo(QaCompleteWebLinkSchema.COMMENTS);
		return result.create();
	}

}
