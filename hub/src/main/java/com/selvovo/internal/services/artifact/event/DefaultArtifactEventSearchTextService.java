/*
 * Builds one lowercase, space-separated search string from an artifact event, or from a stored
 * event entry. Both overloads first gather text fragments into sets: source-context tokens and a
 * "Create"/"Update" word for the event; for storage entries, also the formatted id and label of
 * each changed artifact, and the error's code, message and participant-context tokens. Each
 * fragment is then lowercased with the English locale and the results are joined. Repeats are
 * dropped before lowercasing, so fragments that differ only in case both appear.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.artifactevent.ArtifactChange;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventSearchTextService;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.hub.context.HubContextTokenizer;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultArtifactEventSearchTextService implements ArtifactEventSearchTextService {

	private final HubContextTokenizer contextTokenizer;

	@Inject
	DefaultArtifactEventSearchTextService(HubContextTokenizer contextTokenizer) {
		this.contextTokenizer = contextTokenizer;
	}

	public String toSearchText(ArtifactEvent artifactEvent) {
		Preconditions.checkNotNull(artifactEvent, "Must provide an artifactEvent");
		// Only event texts are used here; changes and errors exist only on storage entries.
		return toLowerCaseText(buildArtifactEventSearchTexts(artifactEvent));
	}

	@Override
	public String toSearchText(ArtifactEventStorageEntry artifactEventStorageEntry) {
		Preconditions.checkNotNull(artifactEventStorageEntry, "Must provide an artifactEventStorageEntry");
		// The builder keeps first-insertion order and drops repeats, so event texts come first,
		// then change texts, then error texts, and a label shared by two artifacts appears once.
		ImmutableSet.Builder<String> texts = ImmutableSet.builder();
		texts.addAll(buildArtifactEventSearchTexts(artifactEventStorageEntry.getArtifactEvent()));
		texts.addAll(buildArtifactChangesSearchTexts(artifactEventStorageEntry.getArtifactChanges()));
		// Error texts are added only when the entry carries an error.
		artifactEventStorageEntry.getError().map(errorSearchTexts()).ifPresent(texts::addAll);
		return toLowerCaseText(texts.build());
	}

	private Function<ApplicationError, Set<String>> errorSearchTexts() {
		// Guava immutable builders throw NullPointerException on null elements, so the code and
		// message must be non-null.
		return error -> ImmutableSet.<String> builder().add(error.getCode()).add(error.getMessage())
				.addAll(contextTokenizer.tokenize(error.getParticipantContext())).build();
	}

	private Set<String> buildArtifactEventSearchTexts(ArtifactEvent artifactEvent) {
		ImmutableSet.Builder<String> texts = ImmutableSet.builder();
		texts.addAll(contextTokenizer.tokenize(artifactEvent.getSourceContext()));
		// Any type other than NEW is labelled "Update"; both words reach the output lowercased, as
		// "create" and "update".
		texts.add(artifactEvent.getType().equals(ArtifactEvent.Type.NEW) ? "Create" : "Update");
		return texts.build();
	}

	private Set<String> buildArtifactChangesSearchTexts(List<ArtifactChange> artifactChanges) {
		// Collectors.toSet gives no defined order, so change texts follow the event texts in an
		// unspecified order.
		return artifactChanges.stream().flatMap(this::toHandlesWithSummary).flatMap(this::toHandleWithSummaryStrings)
				.collect(Collectors.toSet());
	}

	private Stream<ArtifactHandleWithSummary> toHandlesWithSummary(ArtifactChange change) {
		ImmutableSet.Builder<ArtifactHandleWithSummary> handles = ImmutableSet.builder();
		// The target is always included and the source only when present; if both handles are
		// equal, the set keeps one.
		handles.add(change.getTargetArtifact());
		change.getSourceArtifact().ifPresent(handles::add);
		return handles.build().stream();
	}

	private Stream<String> toHandleWithSummaryStrings(ArtifactHandleWithSummary handle) {
		ImmutableSet.Builder<String> texts = ImmutableSet.builder();
		texts.add(handle.getFormattedId());
		// A null label is skipped, but the formatted id is added unguarded.
		Optional.ofNullable(handle.getLabel()).ifPresent(texts::add);
		return texts.build().stream();
	}

	private String toLowerCaseText(Set<String> texts) {
		return textStream(texts).collect(Collectors.joining(" "));
	}

	/**
	 * Locale.ENGLISH keeps lowercasing independent of the default locale, where a Turkish locale
	 * would map "I" to a dotless "ı".
	 */
	Stream<String> textStream(Set<String> texts) {
		return texts.stream().map(string -> string.toLowerCase(Locale.ENGLISH));
	}
}
