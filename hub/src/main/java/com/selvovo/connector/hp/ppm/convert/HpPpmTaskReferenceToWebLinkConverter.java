/*
 * Builds a web link from a task reference. Its reference name and description go through the
 * injected conversions into the web-link builder's name and description attributes, and the link
 * is then created from that builder.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.connector.hp.ppm.model.HpPpmTaskReference;
import com.selvovo.connector.hp.ppm.schema.HpPpmWebLinkSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converter for HpPpmTaskReference to the Web Link, using the reference name and description.
 */
class HpPpmTaskReferenceToWebLinkConverter implements ToEntityValueConverter<HpPpmTaskReference, WebLink> {

    @Inject
    private WebLinkBuilder webLinkBuilder;

    @Inject
    private Conversions conversions;

    @Override
    @Nullable
    public WebLink toEntityValue(Entity entity, Field<WebLink> field, HpPpmTaskReference value) {
        // The conversion is bound to the injected builder, so each applyTo writes into that same
        // builder. Both applies must run before create for the link to contain them.
        ToEntityValueConversion conversion = conversions.forEntity(webLinkBuilder);
        conversion.convert(value.getReferenceName()).applyTo(HpPpmWebLinkSchema.NAME);
        conversion.convert(value.getDescription()).applyTo(HpPpmWebLinkSchema.DESCRIPTION);
        return webLinkBuilder.create();
    }
}
