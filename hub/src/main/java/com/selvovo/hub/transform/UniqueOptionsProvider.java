/*
 * Wraps an options provider so the labels it lists come back unique. Labels occurring more than
 * once are collected first. Each option keeps its label only if that label is still unclaimed;
 * otherwise it is relabelled with its id and, if that also clashes, with a counter. Every accepted
 * label is added to the shared set.
 */
package com.selvovo.hub.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class UniqueOptionsProvider implements OptionsProvider {

	/**
	 * Counter suffixes 2 through 99 are tried, so up to 98 numbered attempts follow the id-based
	 * label before an IllegalStateException.
	 */
	static final int INITIAL_UNIQUE_LABEL_INDEX = 2;
	static final int MAXIMUM_UNIQUE_LABEL_ATTEMPT_INDEX = 100;

	private final OptionsProvider delegate;

	public static OptionsProvider create(OptionsProvider optionsProvider) {
		return new UniqueOptionsProvider(optionsProvider);

	}

	public static Options create(Options options) {
		Preconditions.checkNotNull(options, "Must provide options");
		Set<String> labels = labelsWithDuplicates(options);
		return Options
				.create(options.stream().map(option -> uniqueLabel(labels, option)).collect(Collectors.toList()));
	}

	/**
	 * Returns a mutable set of labels that occur more than once; create reuses it as the set of
	 * claimed labels.
	 */
	static Set<String> labelsWithDuplicates(Options options) {
		Set<String> labels = new HashSet<>();
		Map<String, Long> originalLabelToCount = options.stream()
				.collect(Collectors.groupingBy(ValueWithLabel::getLabel, Collectors.counting()));
		labels.addAll(originalLabelToCount.entrySet().stream().filter(entry -> entry.getValue() > 1L)
				.map(e -> e.getKey()).collect(Collectors.toSet()));
		return labels;
	}

	@Override
	public Options listOptions(Entity entity, Field<?> field) throws ValidationException {
		return create(delegate.listOptions(entity, field));
	}

	/**
	 * Because duplicated labels are pre-seeded, every option with such a label is renamed,
	 * including the first. Options A with id 1, A with id 2 and B become A (1), A (2) and B.
	 */
	private static ValueWithLabel uniqueLabel(Set<String> labels, ValueWithLabel option) {
		if (labels.add(option.getLabel())) {
			return option;
		}
		String newLabel = MessageFormat.format("{0} ({1})", option.getLabel(), option.getId());
		if (labels.add(newLabel)) {
			return option.copy().label(newLabel).create();
		}
		// Reached when the id-based label is also taken, for example by two options sharing both
		// label A and id 1: the first becomes A (1), the second A (1) (2).
		for (int x = INITIAL_UNIQUE_LABEL_INDEX; x < MAXIMUM_UNIQUE_LABEL_ATTEMPT_INDEX; x++) {
			newLabel = MessageFormat.format("{0} ({1}) ({2})", option.getLabel(), option.getId(), x);
			if (labels.add(newLabel)) {
				return option.copy().label(newLabel).create();
			}
		}
		throw new IllegalStateException(
				MessageFormat.format("Cannot create a unique label for option: {0}", option.logIdentity()));
	}

	private UniqueOptionsProvider(OptionsProvider optionsProvider) {
		this.delegate = Preconditions.checkNotNull(optionsProvider, "Must provide an optionsProvider");
	}

}
