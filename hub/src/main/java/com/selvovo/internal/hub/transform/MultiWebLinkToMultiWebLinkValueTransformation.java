/*
 * Replaces the target's web links with converted copies of the source links, then merges logical
 * duplicates using links taken from the context. Each source link gets its own builder from the
 * factory and is field-mapped onto it by the entity transformer. A label is derived from the
 * location only when a location was set. Null or empty input returns an empty list without
 * touching any collaborator.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.EntityTransformer;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.transform.links.LogicalWebLinksMerger;
import com.selvovo.hub.transform.links.ValueTransformationWebLinkBuilderFactory;
import com.selvovo.hub.type.ValueType;

import java.net.URI;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiWebLinkToMultiWebLinkValueTransformation extends
        AbstractValueTransformation<List<WebLink>, List<WebLink>> {

    private final EntityTransformer entityTransformer;
    private final ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory;
    private final ValueTransformationWebLinkLabelPopulator labelPopulator;

    @Inject
    MultiWebLinkToMultiWebLinkValueTransformation(EntityTransformer entityTransformer,
            ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory,
            ValueTransformationWebLinkLabelPopulator labelPopulator) {
        super("copy-multi-weblink", "Copy", ValueType.createMultiValueType(WebLink.class), ValueType
                .createMultiValueType(WebLink.class));
        this.entityTransformer = entityTransformer;
        this.webLinkBuilderFactory = webLinkBuilderFactory;
        this.labelPopulator = labelPopulator;
    }

    @Override
    @Nullable
    public List<WebLink> transform(ValueTransformationContext context, @Nullable List<WebLink> source)
            throws ValidationException {

        // Null or empty input returns an empty list directly, so no builder is created and the
        // merge step is skipped.
        if (source == null || source.isEmpty()) {
            return ImmutableList.of();
        }

        ImmutableList.Builder<WebLink> target = ImmutableList.builder();

        for (WebLink sourceWebLink : source) {
            // A new builder per source link keeps attribute values from one link out of the next.
            WebLinkBuilder webLinkBuilder = webLinkBuilderFactory.newWebLinkBuilder(context);
            entityTransformer.transform(context, webLinkBuilder, sourceWebLink);
            // A label is only derived when the entity transformer set a location; a link without
            // one is still added, just without a label from this step.
            if (!webLinkBuilder.isAttributeEmpty(StandardFields.LOCATION)) {
                labelPopulator.populateIfRequired(webLinkBuilder, webLinkBuilder.getAttributeChecked(
                        StandardFields.LOCATION, URI.class));
            }
            target.add(webLinkBuilder.create());
        }

        // Merging runs once on the full converted list, e.g. two source links mapping to the same
        // logical link can be combined here.
        return LogicalWebLinksMerger.usingLinksFrom(context).merge(target.build());
    }
}
