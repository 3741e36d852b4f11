/*
 * Builds a web link from a reference without calling any server. The reference URL becomes the
 * link name, and the creation date and description are also copied. Each value goes through
 * conversions bound to the injected web link builder, so create() at the end returns a link that
 * holds all three values.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmReference;
import com.selvovo.connector.hp.ppm.schema.HpPpmWebLinkSchema;

import javax.inject.Inject;

class HpPpmReferenceToWebLinkConverter implements ToEntityValueConverter<HpPpmReference, WebLink> {
	@Inject
	private WebLinkBuilder webLinkBuilder;

	@Inject
	private Conversions conversions;

	@Override
	public WebLink toEntityValue(Entity entity, Field<WebLink> field, HpPpmReference value) {
		// Every applyTo below writes into the injected builder. For this reason create() has to
		// run after all three conversions.
		ToEntityValueConversion forEntity = conversions.forEntity(webLinkBuilder);
		forEntity.convert(value.getReferenceUrl()).applyTo(HpPpmWebLinkSchema.NAME);
		forEntity.convert(value.getCreationDate()).applyTo(HpPpmWebLinkSchema.CREATION_DATE);
		forEntity.convert(value.getDescription()).applyTo(HpPpmWebLinkSchema.DESCRIPTION);
		return webLinkBuilder.create();
	}

}
