/*
 * Common base for builders of rich-text value transformations. It fixes the configuration type to
 * RichTextTransformationConfiguration, keeps the markup language provider for subclasses, and
 * turns each build request into a call to createTransformation. A null configuration is first
 * replaced by the default configuration, so subclasses always receive a non-null one.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;

abstract class RichTextValueTransformationBuilder<S, T> extends
		ValueTransformationBuilder<RichTextTransformationConfiguration, S, T> {

	protected final MarkupLanguageProvider markupLanguageProvider;

	protected RichTextValueTransformationBuilder(String id, String label, ValueType<S> sourceType,
			ValueType<T> targetType, MarkupLanguageProvider markupLanguageProvider) {
		super(RichTextTransformationConfiguration.class, id, label, sourceType, targetType);
		// A missing provider fails here with a NullPointerException instead of later, when a
		// subclass first uses it.
		this.markupLanguageProvider = Preconditions.checkNotNull(markupLanguageProvider);
	}

	@Override
	protected ValueTransformation<S, T> create(@Nullable RichTextTransformationConfiguration configuration) {
		if (configuration == null) {
			return createTransformation(RichTextTransformationConfiguration.defaultConfiguration());
		}
		return createTransformation(configuration);
	}

	protected abstract ValueTransformation<S, T> createTransformation(RichTextTransformationConfiguration configuration);

	@Override
	protected abstract ValueTransformationBuilder<RichTextTransformationConfiguration, S, T> newUnconfiguredBuilder();

	/**
	 * The status has no entries added, so this builder never reports anything invalid.
	 */
	@Override
	public ValidationStatus validate() {
		return ValidationStatus.builder().create();
	}

}
