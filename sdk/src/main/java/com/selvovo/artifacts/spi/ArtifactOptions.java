package com.selvovo.artifacts.spi;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Objects;
import java.util.Optional;

/**
 * The options of one field, listed when first needed, for converting repository values to options. A value that is
 * not among the options is made into an option of its own.
 */
public class ArtifactOptions {

	private final Supplier<Options> options;

	ArtifactOptions(Supplier<Options> options) {
		// Memoized so the options are listed at most once per instance, on the first lookup, and
		// not at all if no lookup is made.
		this.options = Suppliers.memoize(options);
	}

	public boolean hasById(String id) {
		return findById(id).isPresent();
	}

	public boolean hasByLabel(String label) {
		return findByLabel(label).isPresent();
	}

	public boolean hasByProperty(String property, String value) {
		return findByProperty(property, value).isPresent();
	}

	/**
	 * The option with the id, or a new option whose id and label are the id.
	 */
	public ValueWithLabel getOrCreateById(String id) {
		// The created option is not added to the options, so each call for an unknown id makes a
		// new one.
		return findById(id).orElseGet(() -> ValueWithLabel.create(id, id));
	}

	/**
	 * The option with the label, or a new option whose id and label are the label.
	 */
	public ValueWithLabel getOrCreateByLabel(String label) {
		return findByLabel(label).orElseGet(() -> ValueWithLabel.create(label, label));
	}

	/**
	 * The option whose property has the value, or a new option whose id and label are the value.
	 */
	public ValueWithLabel getOrCreateByProperty(String property, String value) {
		return findByProperty(property, value).orElseGet(() -> ValueWithLabel.create(value, value));
	}

	private Optional<ValueWithLabel> findById(String id) {
		// When ids repeat, the first option in listing order wins.
		return options.get().stream().filter(option -> option.getId().equals(id)).findFirst();
	}

	private Optional<ValueWithLabel> findByLabel(String label) {
		return options.get().stream().filter(option -> option.getLabel().equals(label)).findFirst();
	}

	private Optional<ValueWithLabel> findByProperty(String property, String value) {
		// Needs the property to be present. Because of Objects.equals, a null value matches an
		// option whose property is present but null.
		return options.get().stream()
				.filter(option -> option.hasProperty(property) && Objects.equals(option.getProperty(property), value))
				.findFirst();
	}
}
