/*
 * Turns one URI into a list holding a single web link, labelled with the source entity's summary
 * when it has one and with the URI text otherwise. The transform reads the source entity from the
 * context and flattens its summary to plain text. It then builds the link with the context-aware
 * builder factory and lets the label populator write the label only where the link schema has a
 * label field. Finally it passes the list to the logical links merger bound to the same context.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.hub.richtext.RichTextToPlainTextService;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.transform.links.LogicalWebLinksMerger;
import com.selvovo.hub.transform.links.ValueTransformationWebLinkBuilderFactory;
import com.selvovo.hub.type.ValueType;

import java.net.URI;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class UriToMultiWebLinkWithSummaryValueTransformation extends AbstractValueTransformation<URI, List<WebLink>> {

    private final ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory;
    private final ValueTransformationWebLinkLabelPopulator labelPopulator;
    private final RichTextToPlainTextService plainTextService;

    @Inject
    UriToMultiWebLinkWithSummaryValueTransformation(ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory,
            ValueTransformationWebLinkLabelPopulator labelPopulator, RichTextToPlainTextService plainTextService) {
        // The input type is a single URI and the output is a multi-value web link type, which is
        // why transform returns a list.
        super("uri-to-multi-web-link-with-summary", "Location to Web Link (Summary as Label)",
                ValueType.create(URI.class), ValueType.createMultiValueType(WebLink.class));
        this.webLinkBuilderFactory = webLinkBuilderFactory;
        this.labelPopulator = labelPopulator;
        this.plainTextService = plainTextService;
    }

    @Override
    public @Nullable List<WebLink> transform(ValueTransformationContext context, @Nullable URI uri)
            throws ValidationException {

        // A null URI gives an empty list rather than null.
        if (uri == null) {
            return ImmutableList.of();
        }

        // With no source context the entity is empty, so the label falls back to the URI's own
        // toString.
        Optional<Entity> entity = context.getSource().map(entityContext -> entityContext.getEntity());
        String label = getSummaryString(entity).orElse(uri.toString());
        WebLinkBuilder webLinkBuilder = webLinkBuilderFactory.newWebLinkBuilder(context);
        webLinkBuilder.setLocation(uri);
        // If the link schema has no label field, the label computed above is dropped.
        labelPopulator.populateIfPossible(webLinkBuilder, label);

        // The new link is merged with links taken from the context rather than returned alone.
        return LogicalWebLinksMerger.usingLinksFrom(context).merge(ImmutableList.of(webLinkBuilder.create()));
    }

    private Optional<String> getSummaryString(Optional<Entity> entity) {
        // Entities whose schema lacks a summary field, or whose summary is empty, are filtered out
        // before getAttributeChecked runs.
        return entity.filter(this::hasSummary).map(e -> e.getAttributeChecked(StandardFields.SUMMARY))
                .map(this::fieldValueToString);
    }

    private boolean hasSummary(Entity entity) {
        return entity.getSchema().hasField(StandardFields.SUMMARY) && !entity.isAttributeEmpty(StandardFields.SUMMARY);
    }

    private String fieldValueToString(Object fieldValue) {
        // Rich text goes through the plain-text service and any other value uses toString; the
        // orElse argument is evaluated even for rich text.
        return Optional.of(fieldValue).filter(RichText.class::isInstance).map(RichText.class::cast)
                .map(plainTextService::toString).orElse(fieldValue.toString());
    }

}
