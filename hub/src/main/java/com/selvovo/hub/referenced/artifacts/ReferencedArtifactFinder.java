/*
 * Resolves a text value to artifact handles within a repository collection. Both public methods
 * fetch the collection, build its search definitions and split the value into formattedId
 * candidates. They then ask the ReferencedArtifactSearcher once per candidate and definition,
 * using a scope made of the collection's repository handle and that definition. The first method
 * stops at the first hit. The second keeps one hit per distinct candidate, rejects any formattedId
 * that maps to more than one handle, and returns the distinct handles.
 */
package com.selvovo.hub.referenced.artifacts;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimaps;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.internal.hub.referenced.artifacts.RepositoryProjectSearchDefinitionFactory;
import com.selvovo.internal.hub.referenced.artifacts.StringToFormattedIdTokenizer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Finds referenced artifacts for a given {@link RepositoryCollection} and a value.
 * <p>
 * To determine the referenced artifact the value is tokenized (split) into {@code formattedId} candidates. The
 * candidates are each sequentially checked against search definitions configured for the {@code RepositoryCollection}.
 * The first candidate that resolves to an artifact is the referenced artifact or the value has no artifact that is
 * referenced by the value.
 * 
 */
@Component
public class ReferencedArtifactFinder {

    private final RepositoryProjectSearchDefinitionFactory searchDefinitionFactory;
    private final StringToFormattedIdTokenizer tokenizer;
    private final ReferencedArtifactSearcher artifactSearcher;
    private final RepositoryCollectionService repositoryCollectionService;

    @Inject
    ReferencedArtifactFinder(
            RepositoryProjectSearchDefinitionFactory searchDefinitionFactory,
            StringToFormattedIdTokenizer tokenizer,
            ReferencedArtifactSearcher artifactSearcher,
            RepositoryCollectionService repositoryCollectionService) {
        this.searchDefinitionFactory = searchDefinitionFactory;
        this.tokenizer = tokenizer;
        this.artifactSearcher = artifactSearcher;
        this.repositoryCollectionService = repositoryCollectionService;
    }

    /**
     * @return the first candidate found
     */
    public Optional<ArtifactHandle> findFirstReferencedArtifact(String collectionId, String value) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        // Candidate order decides the winner, because every definition is tried for one candidate
        // before the next candidate is tried.
        List<String> formattedIdCandidates = tokenizer.tokenize(value);
        List<SearchDefinition> searchDefinitions = searchDefinitionFactory.createSearchDefinitions(collection);
        
        // For candidates [a, b] and definitions [d1, d2] the searches run a/d1, a/d2, b/d1, b/d2
        // and stop at the first present result; no candidates or no definitions give
        // Optional.empty().
        for (String formattedIdCandidate : formattedIdCandidates) {
            for (SearchDefinition search : searchDefinitions) {
                // A new scope is built for each pair, although only the definition varies; the
                // repository handle stays the same.
                ArtifactSearchResultScope searchScope = ArtifactSearchResultScope.of(collection.getRepositoryHandle(), search);
                Optional<ArtifactHandle> handle = artifactSearcher.searchForArtifact(searchScope, formattedIdCandidate)
                        .map(ArtifactSearchResult::getArtifactHandle);
                if (handle.isPresent()) {
                    return handle;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Finds &ast;all&ast; references to artifacts. Errors are thrown when more than one artifact for a given {@code formattedId}
     * is found.
     * 
     * @return {@code ArtifactHandle} results
     * @throws ValidationException when two different artifacts share the same {@code formattedId}
     */
    public List<ArtifactHandle> findAllReferencedArtifacts(String collectionId, String value) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        List<SearchDefinition> searchDefinitions = searchDefinitionFactory.createSearchDefinitions(collection);
        
        // Dropping repeated tokens keeps the same candidate from being searched more than once.
        List<String> formattedIdCandidates = tokenizer.tokenize(value).stream()
                .distinct()
                .collect(Collectors.toList());
        
        List<ArtifactSearchResult> referencedArtifacts = findAllReferencedArtifacts(formattedIdCandidates, collection.getRepositoryHandle(), searchDefinitions);
        // This runs before the results are reduced to handles, because that reduction would lose
        // the formattedId each result was found under.
        validateNoDuplicateFormattedIds(referencedArtifacts);
        // distinct collapses one artifact found through several candidates into a single entry,
        // keeping first-seen order, and the returned list is immutable.
        return referencedArtifacts.stream().map(ArtifactSearchResult::getArtifactHandle).distinct()
                .collect(ImmutableList.toImmutableList());
    }

    private List<ArtifactSearchResult> findAllReferencedArtifacts(
            List<String> formattedIdCandidates,
            ArtifactRepositoryHandle repositoryHandle,
            List<SearchDefinition> searchDefinitions) {
        List<ArtifactSearchResult> referencedArtifacts = new ArrayList<>();
        for (String formattedIdCandidate : formattedIdCandidates) {
            for (SearchDefinition search : searchDefinitions) {
                ArtifactSearchResultScope searchScope = ArtifactSearchResultScope.of(repositoryHandle, search);
                Optional<ArtifactSearchResult> searchResult = artifactSearcher.searchForArtifact(searchScope, formattedIdCandidate);
                if (searchResult.isPresent()) {
                    referencedArtifacts.add(searchResult.get());
                    // Stops at the first definition that resolves this candidate, so each
                    // candidate adds at most one result and later definitions are not consulted.
                    break;
                }
            }
        }
        return referencedArtifacts;
    }

    private void validateNoDuplicateFormattedIds(Collection<ArtifactSearchResult> referencedArtifacts) {
        // Sized for one key per result and about two handles per key. As a set multimap it stores
        // an equal handle only once, so the same artifact found twice under one formattedId is not
        // a conflict.
        HashMultimap<String, ArtifactHandle> artifactsByFormattedId = HashMultimap.create(referencedArtifacts.size(), 2);
        referencedArtifacts.forEach(result -> artifactsByFormattedId.put(result.getFormattedId(), result.getArtifactHandle()));
        ValidationStatus status = new ValidationStatus();
        // Errors are collected across every formattedId first, so one exception reports all
        // conflicts together.
        Multimaps.asMap(artifactsByFormattedId).forEach((formattedId, handles) -> {
            if (handles.size() > 1) {
                // The doubled quotes are MessageFormat's escape for a literal quote, giving for
                // example: Found multiple artifacts with <label> 'X-1'. Found H1, H2. The label
                // comes from FORMATTED_ID, and each handle prints by its display string.
                status.addError(MessageFormat.format("Found multiple artifacts with {0} ''{1}''. Found {2}", StandardFields.FORMATTED_ID.getLabel(),
                        formattedId, handles.stream().map(ArtifactHandle::getDisplayString).collect(Collectors.joining(", "))));
            }
        });
        if (status.isError()) {
            throw new ValidationException(status);
        }
    }

}
