package com.selvovo.hub.configuration.spi;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Describes a set of changes to configuration elements that have been
 * divided over three categories:
 * <ul>
 * <li>creation</li>
 * <li>removal</li>
 * <li>updated</li>
 * </ul>
 *
 */
public class ConfigurationDelta {
	private final List<Object> removedElements;
	private final List<ConfigurationUpdateDelta> updatedElements;
	private final List<Object> createdElements;

	public ConfigurationDelta(List<?> createdElements, List<ConfigurationUpdateDelta> updatedElements,
			List<?> removedElements) {
		// Defensive immutable copies are taken; any null element makes ImmutableList.copyOf throw
		// NullPointerException.
		this.createdElements = ImmutableList.copyOf(createdElements);
		this.updatedElements = ImmutableList.copyOf(updatedElements);
		this.removedElements = ImmutableList.copyOf(removedElements);
	}

	/**
	 * Create an instance with just created elements.
	 *
	 * @param elements
	 * @return a configuration delta that adds the given elements
	 */
	public static ConfigurationDelta createWithCreatedElements(List<?> elements) {
		return new ConfigurationDelta(elements, ImmutableList.of(), ImmutableList.of());
	}

	/**
	 * Create an instance with just updated elements.
	 *
	 * @param elements
	 * @return a configuration delta that updates the given elements
	 */
	public static ConfigurationDelta createWithUpdatedElements(List<ConfigurationUpdateDelta> elements) {
		return new ConfigurationDelta(ImmutableList.of(), elements, ImmutableList.of());
	}

	/**
	 * Create an instance with just deleted elements.
	 *
	 * @param elements
	 * @return a configuration delta that deletes the given elements
	 */
	public static ConfigurationDelta createWithRemovedElements(List<?> elements) {
		return new ConfigurationDelta(ImmutableList.of(), ImmutableList.of(), elements);
	}

	/**
	 * Create an instance with no elements.
	 *
	 * @return an empty configuration delta
	 */
	public static ConfigurationDelta createEmpty() {
		return new ConfigurationDelta(ImmutableList.of(), ImmutableList.of(), ImmutableList.of());
	}

	public List<Object> getRemovedElements() {
		return removedElements;
	}

	public List<ConfigurationUpdateDelta> getUpdatedElements() {
		return updatedElements;
	}

	public List<Object> getCreatedElements() {
		return createdElements;
	}

	@Override
	public String toString() {
		// Lombok-style format, listing the categories in removed, updated, created order.
		return "ConfigurationDelta(removedElements=" + this.getRemovedElements() + ", updatedElements="
				+ this.getUpdatedElements() + ", createdElements=" + this.getCreatedElements() + ")";
	}

}
