/*
 * Holds one instance of each field converter, all sharing the same creation context. A work item
 * is converted by handing it to the first converter, in array order, whose canConvert accepts it.
 * A work item no converter accepts yields null, as does one that lacks a name, numerical id or
 * type.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts PTC Integrity's MetaData field information into {@link Field}
 * 
 * 
 */
public class IntegrityFieldConverters {

	/**
	 * The array order decides overlaps. For example, a single-valued relationship field accepted
	 * by the artifact link converter never reaches IntegrityMultiArtifactLinkFieldConverter.
	 */
	private final IntegrityFieldsToFieldConverter[] registeredConverters;

	public IntegrityFieldConverters(IntegrityFieldCreationContext context) {
		registeredConverters = new IntegrityFieldsToFieldConverter[] {
				/*
				 * Note: Converters are tried in this order; the first one
				 * that can convert a field is used
				 */
				new IntegrityStringFieldConverter(context),
				new IntegrityBooleanFieldConverter(context),
				new IntegrityDoubleFieldConverter(context),
				new IntegrityLongFieldConverter(context),
				new IntegrityDateFieldConverter(context),
				new IntegrityArtifactLinkFieldConverter(context),
				new IntegrityMultiArtifactLinkFieldConverter(context),
				new IntegrityValueWithLabelFieldConverter(context),
				new IntegrityMultiValueWithLabelFieldConverter(context),
				new IntegrityMultiPersonFieldConverter(context),
				new IntegrityRichTextFieldConverter(context),
				new IntegrityPersonFieldConverter(context),
				new IntegrityCommentsFieldConverter(context),
				new IntegrityAttachmentFieldConverter(context),
				new IntegrityContainerLinkFieldConverter(context),
				new IntegrityFvaFieldConverter(context), };
	}

	@Nullable
	private IntegrityFieldsToFieldConverter getConverter(
			IntegrityWorkItem workItem) {
		// The scan stops at the first acceptance, so canConvert is never called on the converters
		// after it.
		for (IntegrityFieldsToFieldConverter converter : registeredConverters) {
			if (converter.canConvert(workItem)) {
				return converter;
			}
		}

		return null;
	}

	@Nullable
	public Field<?> convert(IntegrityWorkItem workItem) {
		IntegrityFieldsToFieldConverter converter = getConverter(workItem);
		// Null when no converter matches. createField can also return null when the name,
		// numerical id or type is missing.
		return (converter == null) ? null : converter.createField(workItem);
	}
}
