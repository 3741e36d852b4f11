/*
 * VALUE_TO_VALUE transformation configuration. It holds source-to-target string mappings, a flag
 * for copying unmapped values by label, and an optional default for unmapped values. The mapping
 * list is copied into an immutable list, and the superclass records the type the JSON adapter
 * later uses to pick this class.
 */
package com.selvovo.services.rest.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

public class RestValueWithLabelToValueWithLabelMappingConfiguration extends RestValueTransformationConfiguration {

	@NonNull
	private final List<RestValueWithLabelToValueWithLabelMapping> mappings;
	private final boolean copyUnmappedByLabel;
	@Nullable
	private final String unmappedValueDefault;

	/**
	 * Only mappings is null-checked, through Lombok's NonNull. unmappedValueDefault may be null.
	 */
	public RestValueWithLabelToValueWithLabelMappingConfiguration(
			@NonNull List<RestValueWithLabelToValueWithLabelMapping> mappings, boolean copyUnmappedByLabel,
			String unmappedValueDefault) {
		super(RestValueTransformationConfigurationType.VALUE_TO_VALUE);
		// The copy keeps duplicate sources as given and throws NullPointerException on a null
		// element.
		this.mappings = ImmutableList.copyOf(mappings);
		this.copyUnmappedByLabel = copyUnmappedByLabel;
		this.unmappedValueDefault = unmappedValueDefault;
	}

	@NonNull
	public List<RestValueWithLabelToValueWithLabelMapping> getMappings() {
		return mappings;
	}

	public boolean isCopyUnmappedByLabel() {
		return copyUnmappedByLabel;
	}

	public @Nullable
	String getUnmappedValueDefault() {
		return unmappedValueDefault;
	}

	/**
	 * A plain pair of strings. Neither side is checked.
	 */
	public static class RestValueWithLabelToValueWithLabelMapping {
		private final String source;
		private final String target;

		public RestValueWithLabelToValueWithLabelMapping(String source, String target) {
			super();
			this.source = source;
			this.target = target;
		}

		public String getSource() {
			return source;
		}

		public String getTarget() {
			return target;
		}
	}

}
