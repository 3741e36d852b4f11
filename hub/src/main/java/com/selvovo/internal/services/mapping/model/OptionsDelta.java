/*
 * Works out which options of an old option set were relabelled or dropped in a new set, and what
 * each relabelled option now maps to. The constructor builds one immutable map, and the getters
 * only read it, so results do not change after construction.
 */
package com.selvovo.internal.services.mapping.model;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static java.util.stream.Collectors.collectingAndThen;
import static java.util.stream.Collectors.toMap;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collector;

class OptionsDelta {
	/**
	 * Holds only changed or removed old options. A present value means the option was relabelled
	 * and an empty value means it is gone. Unchanged options are absent.
	 */
	private final Map<ValueWithLabel, Optional<ValueWithLabel>> oldToNewOptionMap;

	OptionsDelta(Options oldOptions, Options newOptions) {
		oldToNewOptionMap = createOldToNewOptionMap(checkNotNull(oldOptions), checkNotNull(newOptions));
	}

	Set<ValueWithLabel> getUpdatedAndRemovedValues() {
		return oldToNewOptionMap.keySet();
	}

	Set<ValueWithLabel> getRemovedValues() {
		return oldToNewOptionMap.entrySet().stream()
				.filter(e -> !e.getValue().isPresent())
				.map(Map.Entry::getKey)
				.collect(toImmutableSet());
	}

	/**
	 * An option missing from the map also yields empty, so an unchanged option looks the same here
	 * as a removed one.
	 */
	Optional<ValueWithLabel> getNewValue(ValueWithLabel oldValue) {
		return Optional.ofNullable(oldToNewOptionMap.get(oldValue)).orElse(Optional.empty());
	}

	/**
	 * The value side looks up by id only, so a kept option whose id is gone maps to empty. toMap
	 * throws IllegalStateException if the old options hold two equal entries.
	 */
	private Map<ValueWithLabel, Optional<ValueWithLabel>> createOldToNewOptionMap(Options oldOptions, Options newOptions) {
		return oldOptions.stream()
				.filter(option -> {
					// Match by id first, and fall back to a lookup by the old option's label.
					ValueWithLabel newOption = Optional.ofNullable(
							newOptions.getValueById(option.getId())).orElseGet(() -> newOptions.getUniqueValueByLabel(option.getLabel()));
					// An option is kept when nothing matches or when the match carries another
					// label. For example, old id 7 "Open" against new id 7 "Opened" is kept, while
					// old id 7 "Open" against new id 9 "Open" is dropped.
					return newOption == null || !option.getLabel().equals(newOption.getLabel());
				})
				.collect(
						toImmutableMap(
								option -> option,
								option -> Optional.ofNullable(newOptions.getValueById(option.getId()))));
	}

	private Collector<ValueWithLabel, ?, ImmutableMap<ValueWithLabel, Optional<ValueWithLabel>>> toImmutableMap(
			Function<ValueWithLabel, ValueWithLabel> keyMapper,
			Function<ValueWithLabel, Optional<ValueWithLabel>> valueMapper) {
		return collectingAndThen(toMap(keyMapper, valueMapper), ImmutableMap::copyOf);
	}
}
