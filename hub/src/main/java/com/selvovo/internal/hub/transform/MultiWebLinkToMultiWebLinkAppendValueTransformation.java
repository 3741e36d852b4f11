/*
 * Converts incoming web links into target web links and hands the conversion to
 * ListAppendValueTransformer, then merges logical duplicates against links taken from the context.
 * Each source link gets its own builder from the factory, is field-mapped onto it by the entity
 * transformer, and then has a label filled from its location by the label populator when required.
 * transformWebLinks is the callback ListAppendValueTransformer uses to convert the source list.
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
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiWebLinkToMultiWebLinkAppendValueTransformation extends
        AbstractValueTransformation<List<WebLink>, List<WebLink>> {

    /**
     * All three collaborators are injected once and shared by every call; the class keeps no state
     * between calls.
     */
    private final EntityTransformer entityTransformer;
    private final ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory;
    private final ValueTransformationWebLinkLabelPopulator labelPopulator;

    @Inject
    MultiWebLinkToMultiWebLinkAppendValueTransformation(EntityTransformer entityTransformer,
            ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory,
            ValueTransformationWebLinkLabelPopulator labelPopulator) {
        super("append-multi-weblink", "Append", ValueType.createMultiValueType(WebLink.class), ValueType
                .createMultiValueType(WebLink.class));
        this.entityTransformer = entityTransformer;
        this.webLinkBuilderFactory = webLinkBuilderFactory;
        this.labelPopulator = labelPopulator;
    }

    @Override
    @Nullable
    public List<WebLink> transform(ValueTransformationContext context, @Nullable List<WebLink> source)
            throws ValidationException {
        // ListAppendValueTransformer receives transformWebLinks as the function that converts the
        // source list; how the converted links are combined with the target's existing value is
        // decided there.
        List<WebLink> links = new ListAppendValueTransformer<>().transform(context, source,
                this::transformWebLinks);
        // Merging runs on the combined list returned by the append step, so duplicates between
        // existing and newly converted links are handled in one pass.
        return LogicalWebLinksMerger.usingLinksFrom(context).merge(links);
    }

    private List<WebLink> transformWebLinks(ValueTransformationContext context, @Nullable List<WebLink> source) {
        // A null source converts to an empty list, so the append step adds nothing.
        if (source == null) {
            return ImmutableList.of();
        }
        return source.stream().map(sourceWebLink -> {
            // A fresh builder per link keeps attributes set for one link from carrying over into
            // the next.
            WebLinkBuilder webLinkBuilder = webLinkBuilderFactory.newWebLinkBuilder(context);
            entityTransformer.transform(context, webLinkBuilder, sourceWebLink);
            // The location the entity transformer set on the builder is read as a URI and passed
            // to the label populator, which may derive the link's label from it.
            labelPopulator.populateIfRequired(webLinkBuilder, webLinkBuilder.getAttributeChecked(
                    StandardFields.LOCATION, URI.class));
            return webLinkBuilder.create();
        }).collect(Collectors.toList());
    }
}
