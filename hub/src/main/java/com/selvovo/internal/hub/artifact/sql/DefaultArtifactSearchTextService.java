/*
 * Builds the lower-case search text stored for an artifact from its label and formatted id, and
 * falls back to the handle's formatted attribute values when no stored artifact is found. Texts
 * are collected in an ImmutableSet builder, so duplicates collapse while first-seen order is kept.
 * They are then lowercased in the English locale, joined by single spaces and truncated by
 * SqlStringLengthService.
 */
package com.selvovo.internal.hub.artifact.sql;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifactElementHandleProvider;
import com.selvovo.hub.formatter.ValueFormatterService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryElementHandleProvider;
import com.selvovo.hub.sql.ArtifactSearchTextService;
import com.selvovo.hub.sql.SqlStringLengthService;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactSearchTextService implements ArtifactSearchTextService {

    private final ArtifactStorageService artifactStorageService;
    private final StoredArtifactElementHandleProvider storedArtifactElementHandleProvider;
    private final ArtifactHandleWithSummaryElementHandleProvider artifactHandleWithSummaryElementHandleProvider;
    private final SqlStringLengthService stringLengthService;
    private final ValueFormatterService valueFormatterService;

    /**
     * Looks the artifact up in storage for the given integration; for example, label "Login Page"
     * and id "REQ-12" give "login page req-12".
     */
    public String toSearchTextFromStorage(ArtifactHandle artifactHandle, Integration integration) {
        ImmutableSet.Builder<String> texts = ImmutableSet.builder();
        Optional<ArtifactHandleWithSummary> handleWithSummary = artifactStorageService
                .retrieveArtifact(integration, artifactHandle).map(storedArtifactElementHandleProvider::getId);
        addFormattedIdAndLabelToTexts(handleWithSummary, texts);
        // The set is empty only when no stored artifact was found, because a present handle always
        // contributes its formatted id; in that case the non-empty handle attributes stand in.
        if (texts.build().isEmpty()) {
            addAttributesToTexts(artifactHandle, texts);
        }
        return stringLengthService.truncate(toLowerCaseText(texts.build()));
    }

    /**
     * Works from an in-memory artifact with no storage lookup and no attribute fallback, and
     * Optional.of requires the provider to return a non-null handle.
     */
    public String toSearchTextFromArtifact(Artifact artifact) {
        ImmutableSet.Builder<String> texts = ImmutableSet.builder();
        Optional<ArtifactHandleWithSummary> handleWithSummary = Optional
                .of(artifactHandleWithSummaryElementHandleProvider.getId(artifact));
        addFormattedIdAndLabelToTexts(handleWithSummary, texts);
        return stringLengthService.truncate(toLowerCaseText(texts.build()));
    }

    private void addFormattedIdAndLabelToTexts(Optional<ArtifactHandleWithSummary> artifactHandle,
            ImmutableSet.Builder<String> texts) {
        artifactHandle.ifPresent(handle -> {
            // A null label is skipped, while the formatted id is always added.
            Optional.ofNullable(handle.getLabel()).ifPresent(label -> texts.add(label));
            texts.add(handle.getFormattedId());
        });
    }

    /**
     * Walks the handle's schema fields, drops empty attributes and adds each remaining value as
     * formatted by ValueFormatterService, in stream order.
     */
    private void addAttributesToTexts(ArtifactHandle artifactHandle, ImmutableSet.Builder<String> texts) {
        FieldIterable.from(artifactHandle).stream().filter(f -> !artifactHandle.isAttributeEmpty(f))
                .map(artifactHandle::getAttribute).map(valueFormatterService::format).forEach(texts::add);
    }

    private String toLowerCaseText(Set<String> texts) {
        return textStream(texts).collect(Collectors.joining(" "));
    }

    private Stream<String> textStream(Set<String> texts) {
        return texts.stream().map(string -> string.toLowerCase(Locale.ENGLISH));
    }

    DefaultArtifactSearchTextService(ArtifactStorageService artifactStorageService,
            StoredArtifactElementHandleProvider storedArtifactElementHandleProvider,
            ArtifactHandleWithSummaryElementHandleProvider artifactHandleWithSummaryElementHandleProvider,
            SqlStringLengthService stringLengthService, ValueFormatterService valueFormatterService) {
        this.artifactStorageService = artifactStorageService;
        this.storedArtifactElementHandleProvider = storedArtifactElementHandleProvider;
        this.artifactHandleWithSummaryElementHandleProvider = artifactHandleWithSummaryElementHandleProvider;
        this.stringLengthService = stringLengthService;
        this.valueFormatterService = valueFormatterService;
    }

}
