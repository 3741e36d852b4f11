/*
 * Finds one item by its formatted ID and type, and reports it to the visitor as a partial
 * artifact. The search definition's formatted ID and type become a handle. The artifact is
 * retrieved with a profile limited to revision, formatted ID and summary, and the result is copied
 * into a builder. An unknown formatted ID produces no visit rather than an error.
 */
package com.selvovo.connector.aras.innovator.search;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactHandleSchema;
import com.selvovo.connector.aras.innovator.schema.InnovatorArtifactSchema;

import javax.inject.Inject;

public class InnovatorFormattedIdSearchArtifactOperation extends SearchArtifactOperation {

    @Inject
    private ArtifactRepository repository;

    @Inject
    private ArtifactService service;

    @Inject
    private ArtifactConnector connector;

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        try {
            Artifact artifact = retrieveArtifact(toHandle(searchDefinition));
            visitor.accept(toPartialArtifact(artifact, searchDefinition));
        } catch (ArtifactNotFoundException e) {
            // thrown when the formatted ID cannot be found.
        }
    }

    private ArtifactHandle toHandle(SearchDefinition searchDefinition) {
        // The formatted ID is placed in the handle's config ID slot, so the lookup treats it as
        // the item's configuration identifier, together with the type.
        return ArtifactHandle.builder(connector, repository)
                .setAttribute(InnovatorArtifactHandleSchema.CONFIG_ID,
                        searchDefinition.getAttribute(InnovatorArtifactSchema.FORMATTED_ID))
                .setAttribute(InnovatorArtifactHandleSchema.TYPE,
                        searchDefinition.getAttribute(ArtifactFields.TYPE)).create();
    }

    private Artifact retrieveArtifact(ArtifactHandle handle) {
        // As an allow-list, the profile requests only the three standard fields listed, plus
        // whatever the service always returns.
        ArtifactProfile profile = service.newArtifactProfileBuilder().asAllowList()
                .include(StandardFields.REVISION, StandardFields.FORMATTED_ID, StandardFields.SUMMARY).create();
        return service.retrieveArtifact(handle, profile);
    }

    private PartialArtifactBuilder toPartialArtifact(Artifact artifact, SearchDefinition searchDefinition) {
        // The builder is declared with revision, summary and formatted ID. A summary field is
        // resolved for the declaration and again when the value is set below.
        PartialArtifactBuilder builder = partialArtifactBuilder(InnovatorArtifactSchema.REVISION,
                getSummaryField(searchDefinition), InnovatorArtifactSchema.FORMATTED_ID);
        builder.setAttribute(InnovatorArtifactSchema.REVISION,
                artifact.getAttributeChecked(InnovatorArtifactSchema.REVISION));
        // Summary is copied only when the retrieved artifact's schema has one. It is read with the
        // unchecked getter because the value may be absent.
        if (artifact.getSchema().hasField(ArtifactFields.SUMMARY)) {
            builder.setAttribute(getSummaryField(searchDefinition), artifact.getAttribute(ArtifactFields.SUMMARY));
        }
        builder.setAttribute(InnovatorArtifactSchema.FORMATTED_ID,
                artifact.getAttributeChecked(InnovatorArtifactSchema.FORMATTED_ID));
        // ID and type are copied too, beyond the three fields the builder was declared with.
        builder.setAttribute(InnovatorArtifactSchema.ID, artifact.getAttributeChecked(InnovatorArtifactSchema.ID));
        builder.setAttribute(ArtifactFields.TYPE, artifact.getAttributeChecked(ArtifactFields.TYPE));
        return builder;
    }

    private Field<String> getSummaryField(SearchDefinition searchDefinition) {
        // Uses the same fallback as the collection search: a standalone string field mapped to
        // SUMMARY when the type's schema has none.
        ArtifactSchemaScope scope = service.getArtifactSchemaScope();
        scope.setAttribute(ArtifactFields.TYPE, searchDefinition.getAttributeChecked(ArtifactFields.TYPE));
        if (service.getArtifactSchema(scope).hasField(ArtifactFields.SUMMARY)) {
            return service.getArtifactSchema(scope).getFieldChecked(ArtifactFields.SUMMARY);
        }
        return Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).create();
    }

}
