/*
 * Records, per migrator, which elements have been processed and what each became, as
 * original–migrated pairs in a multimap that keeps duplicates. Every query rebuilds an
 * original-to-migrated map from those pairs, and a later pair for the same original replaces an
 * earlier one. A pair whose two sides are equal marks an element seen but left unchanged: counts,
 * change checks and deltas skip such pairs, while the migrated checks include them.
 */
package com.selvovo.internal.hub.configuration.migration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import com.selvovo.hub.configuration.spi.ConfigurationElementMigrator;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

class MigrationState {
	/**
	 * Must use implementation that allows for duplicates
	 */
	private final Multimap<ConfigurationElementMigrator<?>, CompositeMigrationElement> migrationElementsGrouped = ArrayListMultimap
			.create();

	/**
	 * Return true if the provided argument is the original or migrated version of any migrated element.
	 */
	public <T> boolean isMigrated(T element) {
		Preconditions.checkNotNull(element);
		// Checks across all migrators and accepts either side of a pair, so a dependency already
		// replaced by its migrated form still counts as migrated.
		return getOriginalToMigrated().containsKey(element) || getOriginalToMigrated().containsValue(element);
	}

	public <T> boolean isMigrated(ConfigurationElementMigrator<T> migrator, T element) {
		Preconditions.checkNotNull(element);
		return getOriginalToMigrated(migrator).containsKey(element) || getOriginalToMigrated(migrator).containsValue(
				element);
	}

	public <T> boolean isChanged(ConfigurationElementMigrator<T> migrator, T element) {
		// False for an element recorded as unchanged, since it maps to itself.
		return isMigrated(migrator, element) && !element.equals(getOriginalToMigrated(migrator).get(element));
	}

	/**
	 * Throws if the element has no migration result for the migrator.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getMigrationResult(ConfigurationElementMigrator<T> migrator, T element) {
		// Looks up by original only; a missing entry makes checkNotNull throw
		// NullPointerException.
		return (T) Preconditions.checkNotNull(getOriginalToMigrated(migrator).get(element));
	}

	/**
	 * Get original element given either original or migrated version.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getOriginal(ConfigurationElementMigrator<T> migrator, T entity) {
		if (getOriginalToMigrated(migrator).containsKey(entity)) {
			return entity;
		}

		// Otherwise searches the pairs for a matching migrated value and returns its original; if
		// neither side matches, get throws NoSuchElementException.
		return (T) getOriginalToMigrated(migrator).entrySet().stream()
				.filter(e -> e.getValue().equals(entity))
				.findAny()
				.get()
				.getKey();
	}

	public <T> void put(ConfigurationElementMigrator<T> migrator, T original, T migrated) {
		Preconditions.checkNotNull(original);
		Preconditions.checkNotNull(migrated);
		this.migrationElementsGrouped.put(migrator, new CompositeMigrationElement(original, migrated));
	}

	public <T> int changedCount(ConfigurationElementMigrator<T> migrator) {
		return (int) this.getOriginalToMigrated(migrator).entrySet().stream()
				.filter(e -> !e.getKey().equals(e.getValue()))
				.count();
	}

	public int elementCount() {
		// Counts distinct originals across all migrators, so an original recorded by two migrators
		// counts once; the migrator loop continues only while this grows.
		return this.getOriginalToMigrated().size();
	}

	boolean hasChanges() {
		return hasChanges(getOriginalToMigrated());
	}

	<T> boolean hasChanges(ConfigurationElementMigrator<T> migrator) {
		return hasChanges(getOriginalToMigrated(migrator));
	}

	private boolean hasChanges(Map<Object, Object> originalToMigrated) {
		return originalToMigrated.entrySet().stream()
				.anyMatch(e -> !e.getKey().equals(e.getValue()));
	}

	<T> Map<Object, Object> getDelta(ConfigurationElementMigrator<T> migrator) {
		return getDelta(getOriginalToMigrated(migrator));
	}

	Map<Object, Object> getDelta() {
		return getDelta(getOriginalToMigrated());
	}

	private Map<Object, Object> getDelta(Map<Object, Object> originalToMigrated) {
		// Keeps only pairs whose two sides differ, copied into an immutable map.
		return ImmutableMap.copyOf(originalToMigrated.entrySet().stream()
				.filter(e -> !e.getKey().equals(e.getValue()))
				.collect(Collectors.toList()));
	}

	private Map<Object, Object> getOriginalToMigrated(ConfigurationElementMigrator<?> migrator) {
		return transformFromCollectionElementsToMapElements(migrationElementsGrouped.get(migrator));
	}

	private Map<Object, Object> getOriginalToMigrated() {
		return transformFromCollectionElementsToMapElements(migrationElementsGrouped.values());
	}

	private Map<Object, Object> transformFromCollectionElementsToMapElements(
			Collection<CompositeMigrationElement> elements) {
		return elements.stream()
				.collect(Collectors.toMap(CompositeMigrationElement::getOriginal,
						CompositeMigrationElement::getMigrated, (key, value) -> value));
	}
}
