/*
 * Builds the list of fields a client may supply when creating a Blueprint artifact. defineSchema
 * creates a BlueprintSchemaRetriever from the injected REST client, the requested scope and the
 * artifact service, and gets every field of that scope from it. It then keeps only the fields that
 * the EXCLUDED_FROM_CREATION_SCHEMA predicate accepts. The predicate rejects a field whose
 * template, one of whose semantics, or whose identity appears in one of three fixed sets, so IDs,
 * revisions, traces, attachments, comments and child artifacts stay off the creation form.
 */
package com.selvovo.connector.blueprint.schema;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldSemantics;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

    @Inject
    private BlueprintRestClient blueprintRestClient;

    @Inject
    private ArtifactService service;

    /**
     * Returns true for a field to keep and false when the field matches any exclusion. The filter
     * below keeps the fields that return true. A null input throws NullPointerException from
     * checkNotNull.
     */
    private static final Predicate<Field<?>> EXCLUDED_FROM_CREATION_SCHEMA = new Predicate<Field<?>>() {

        private final Set<FieldTemplate<?>> EXCLUDED_TEMPLATES = ImmutableSet.of(BlueprintFieldTemplates.ID,
                ArtifactFields.FORMATTED_ID, ArtifactFields.REVISION, BlueprintFieldTemplates.VERSION, ArtifactFields.LOCATION, ArtifactFields.ATTACHMENTS, ArtifactFields.COMMENTS);
        @SuppressWarnings("unchecked")
        private final Set<FieldSemantics> EXCLUDED_SEMANTICS = ImmutableSet.of(StandardFieldSemantics.CHILD_ARTIFACTS);
        // These fields are compared by identity string, so a field carrying one of these
        // identities is dropped whatever its template.
        private final Set<String> EXCLUDED_IDS = ImmutableSet.of(BlueprintFields.MANUAL_TRACES_FROM.getIdentity(), BlueprintFields.MANUAL_TRACES_TO.getIdentity(), BlueprintFields.REUSE_TRACES_FROM.getIdentity(), 
                BlueprintFields.REUSE_TRACES_TO.getIdentity(), BlueprintFields.DOCUMENT_REF.getIdentity());

        @Override
        public boolean apply(@Nullable Field<?> input) {
            @SuppressWarnings("null")
            Field<?> field = Preconditions.checkNotNull(input);

            // skip the fixed fields, we shouldn't be client provided these
            return !(EXCLUDED_TEMPLATES.contains(field.getFieldTemplate())
                    // skip fields that say they are child artifacts.
                    || EXCLUDED_SEMANTICS.stream().anyMatch(field::hasSemantics)
                    // skip value with label fields that model
                    // direct/indirect traces
                    || EXCLUDED_IDS.contains(field.getIdentity()));
        }
    };

    @Blocking
    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        // A new retriever is built on each call, and this class caches nothing, so every schema
        // request fetches the fields again.
        List<Field<?>> allFields = new BlueprintSchemaRetriever(blueprintRestClient.getRestClient(), scope, service).retrieveFields();
        
        // FluentIterable.filter keeps the fields for which apply returns true, in their original
        // order, and toList returns an immutable list.
        return FluentIterable.from(allFields).filter(EXCLUDED_FROM_CREATION_SCHEMA).toList();
    }

}
