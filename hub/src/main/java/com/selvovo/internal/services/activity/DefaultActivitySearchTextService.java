/*
 * Flattens an activity into one lowercase, space-separated search string. toSearchText collects
 * several kinds of text: the tokens of the activity's source context, and the formatted id and any
 * label of each change's target and optional source artifact. When an error is present, it also
 * adds the error's code, message and tokenized participant context. textStream then lowercases
 * each entry with an English locale, and toLowerCaseText joins the results with spaces.
 */
package com.selvovo.internal.services.activity;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.stream.Collectors.toSet;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.activity.ActivitySearchTextService;
import com.selvovo.hub.artifactevent.ArtifactChange;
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
public class DefaultActivitySearchTextService implements ActivitySearchTextService {

	private final HubContextTokenizer contextTokenizer;

	@Inject
	DefaultActivitySearchTextService(HubContextTokenizer contextTokenizer) {
		this.contextTokenizer = contextTokenizer;
	}

	@Override
	public String toSearchText(Activity activity) {
		checkNotNull(activity, "Must provide activity");

		// Guava's set builder drops exact duplicates, but it compares them before lowercasing, so
		// 'Foo' and 'foo' both survive and yield 'foo foo'.
		ImmutableSet.Builder<String> texts = ImmutableSet.builder();
		texts.addAll(contextTokenizer.tokenize(activity.getSourceContext()));
		texts.addAll(buildArtifactChangesSearchTexts(activity.getArtifactChanges()));

		activity.getError().map(errorSearchTexts())
		.ifPresent(t -> texts.addAll(t));

		return toLowerCaseText(texts.build());
	}

	private Function<ApplicationError, Set<String>> errorSearchTexts() {
		return error -> ImmutableSet.<String>builder()
				.add(error.getCode())
				.add(error.getMessage())
				.addAll(contextTokenizer.tokenize(error.getParticipantContext()))
				.build();
	}

	/**
	 * The artifact texts are collected into a HashSet, so their order in the final string follows
	 * hash order rather than change order.
	 */
	private Set<String> buildArtifactChangesSearchTexts(List<ArtifactChange> artifactChanges) {
		return artifactChanges.stream()
				.flatMap(this::toHandlesWithSummary)
				.flatMap(this::toHandleWithSummaryStrings)
				.collect(toSet());
	}

	private Stream<ArtifactHandleWithSummary> toHandlesWithSummary(ArtifactChange change) {
		ImmutableSet.Builder<ArtifactHandleWithSummary> handles = ImmutableSet.builder();
		handles.add(change.getTargetArtifact());

		change.getSourceArtifact().ifPresent(handles::add);

		return handles.build().stream();
	}

	private Stream<String> toHandleWithSummaryStrings(ArtifactHandleWithSummary handle) {
		ImmutableSet.Builder<String> texts = ImmutableSet.builder();
		texts.add(handle.getFormattedId());

		// The label may be null and ImmutableSet rejects null elements, so it is added only when
		// present.
		Optional.ofNullable(handle.getLabel()).ifPresent(texts::add);

		return texts.build().stream();
	}

	private String toLowerCaseText(Set<String> texts) {
		return textStream(texts).collect(Collectors.joining(" "));
	}

	Stream<String> textStream(Set<String> texts) {
		// A fixed locale keeps lowercasing independent of the JVM default locale.
		return texts.stream().map(string -> string.toLowerCase(Locale.ENGLISH));
	}
}
