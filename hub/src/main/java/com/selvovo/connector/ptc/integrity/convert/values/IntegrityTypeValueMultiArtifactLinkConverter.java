/*
 * Converts between the work items of an Integrity value and a list of artifact links. When
 * reading, each work item becomes a link through an IntegrityArtifactLinkCreator built from the
 * three injected collaborators. When writing, each link's target is asked for its
 * IntegrityFields.ID through the injected Conversions as a string, and the ids are joined with
 * commas; targets with ids 12 and 15 give "12,15".
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFields;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValueMultiArtifactLinkConverter
        implements
            ToEntityValueConverter<IntegrityTypeValue, List<ArtifactLink>>,
            ToModelValueConverter<List<ArtifactLink>, String> {

    @Inject
    private ArtifactHandleBuilder artifactHandleBuilder;

    @Inject
    private ArtifactLinkBuilder artifactLinkBuilder;

    @Inject
    private Conversions conversions;

    @Override
    public @Nullable List<ArtifactLink> toEntityValue(Entity entity, Field<List<ArtifactLink>> field,
            IntegrityTypeValue value) {
        // A new creator is built on each call from the injected builders and is used only for this
        // one value.
        IntegrityArtifactLinkCreator creator = new IntegrityArtifactLinkCreator(conversions, artifactHandleBuilder,
                artifactLinkBuilder);
        // Produces one link per work item, in order. No work items gives an empty list.
        return value.getWorkItems().stream() //
                .map(creator::toArtifactLink) //
                .collect(Collectors.toList());
    }

    @Override
    public @Nullable String toModelValue(Entity entity, Field<List<ArtifactLink>> field, List<ArtifactLink> value) {
        // An empty list of links gives an empty string.
        return value.stream() //
                .map(x -> conversions.forEntity(x.getTarget()) //
                        .convertValueOf(IntegrityFields.ID) //
                        .to(String.class)) //
                .collect(Collectors.joining(","));
    }
}
