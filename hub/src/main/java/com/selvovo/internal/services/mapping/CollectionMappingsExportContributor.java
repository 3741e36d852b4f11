/*
 * Adds one text entry per repository collection to an application-state zip export, placed in the
 * mappings folder. Each entry's file name comes from the collection's label. Its content is given
 * as a supplier that builds a table of the collection's to-model and from-model mappings. A
 * runtime failure while building a table becomes the entry's text instead of being thrown.
 */
package com.selvovo.internal.services.mapping;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.applicationstate.StringZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributor;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.scripting.ScriptModelService;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class CollectionMappingsExportContributor implements ZipEntryStreamSourceContributor {

    private static final String FOLDER_NAME = "mappings";

    private final RepositoryCollectionService collectionService;
    private final LabelProvider labelProvider;
    private final ScriptModelService scriptService;
    private final RepositoryCollectionArtifactAndModelMappingService mappingService;

    @Inject
    CollectionMappingsExportContributor(RepositoryCollectionService collectionService, LabelProvider labelProvider,
            ScriptModelService scriptService,
            RepositoryCollectionArtifactAndModelMappingService mappingService) {
        this.collectionService = collectionService;
        this.labelProvider = labelProvider;
        this.scriptService = scriptService;
        this.mappingService = mappingService;
    }

    @Override
    public List<ZipEntryStreamSource> getSources() {
        // The collection list is read when getSources is called, and the returned list is
        // immutable.
        return collectionService.list().stream()
                .map(collection -> new StringZipEntryStreamSource(FOLDER_NAME, formatFilename(collection),
                        () -> getMappingsFileFor(collection)))
                .collect(ImmutableList.toImmutableList());
    }

    private String formatFilename(RepositoryCollection collection) {
        String label;
        try {
            label = labelProvider.getLabel(collection);
        } catch (IllegalArgumentException e) {
            label = collection.getName();
        }

        // The label is lower-cased with the English locale, and every character other than an
        // ASCII letter, digit or hyphen becomes a hyphen, e.g. "Orders (EU)" becomes
        // "orders--eu-.txt". Different labels can therefore produce the same file name.
        return checkNotNull(label).toLowerCase(Locale.ENGLISH).replaceAll("[^a-zA-Z0-9\\-]", "-") + ".txt";
    }

    private String getMappingsFileFor(RepositoryCollection collection) {
        try {
            Optional<ArtifactAndModelMapping> toModelMappings = mappingService.getMappingToModel(collection);
            Optional<ArtifactAndModelMapping> toCollectionMappings = mappingService.getMappingFromModel(collection);
            return new CollectionMappingsExportTableBuilder(toModelMappings, toCollectionMappings,
                    scriptService).buildTableString();
        } catch (RuntimeException e) {
            return MessageFormat.format("Unable to show mappings due to a {0}. {1}",
                    e.getClass().getSimpleName(),
                    // guava assumes a non-null return value...
                    MoreObjects.<String> firstNonNull(e.getMessage(), ""));
        }
    }

}
