/*
 * Picks the converter for a property by asking each registered converter in order whether it can
 * convert it. A property that no converter accepts is unsupported.
 */
package com.selvovo.connector.blueprint.convert.field;

import com.google.common.collect.ImmutableList;
import com.selvovo.connector.blueprint.model.BlueprintPropertyMetadata;

import java.util.List;
import java.util.Optional;

public class BlueprintFieldConverterRetriever {
	/**
	 * The first match wins, so order matters. The converters shown split Number by decimal places,
	 * User by the single-person names and Date by precision, so those pairs never both match one
	 * property.
	 */
	private static final List<BlueprintFieldConverter<?, ?>> CONVERTERS = ImmutableList
			.<BlueprintFieldConverter<?, ?>> builder()
			.add(new BlueprintTextFieldConverter())
			.add(new BlueprintSingleChoiceFieldConverter())
			.add(new BlueprintMultiChoiceFieldConverter())
			.add(new BlueprintDoubleFieldConverter())
			.add(new BlueprintLongFieldConverter())
			.add(new BlueprintPersonHandleConverter())
			.add(new BlueprintPersonHandleCollectionFieldConverter())
			.add(new BlueprintDateFieldConverter())
			.add(new BlueprintDateTimeFieldConverter())
			.add(new BlueprintRichTextFieldConverter())
			.build();

	public static boolean isSupported(BlueprintPropertyMetadata property) {
		return getConverter(property).isPresent();
	}

	public static Optional<BlueprintFieldConverter<?, ?>> getConverter(BlueprintPropertyMetadata property) {
		// A linear scan over a small fixed list, repeated on every call; isSupported runs the same
		// scan.
		for (BlueprintFieldConverter<?, ?> converter : CONVERTERS) {
			if (converter.canConvert(property)) {
				return Optional.of(converter);
			}
		}
		return Optional.empty();
	}

	private BlueprintFieldConverterRetriever() {
	}
}
