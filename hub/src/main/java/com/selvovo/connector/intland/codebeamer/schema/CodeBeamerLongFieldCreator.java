/*
 * Builds Long fields for metadata entries whose "type" is "integer", except those
 * CodeBeamerNumberCommonCapabilities treats as standard duration fields. Minimum and maximum come
 * from the metadata when present and otherwise default to the int range. The "version" key is
 * always made read-only through the hints.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

class CodeBeamerLongFieldCreator extends CodeBeamerFieldCreator<Long> {

	public CodeBeamerLongFieldCreator() {
		// The read-only hint for "version" wins over any permission setting in
		// CodeBeamerFieldCreator.isReadOnly.
		super( CodeBeamerSchemaHints.<Long> newHints().forProperty( "version").readOnly().<Long> build());
	}

	@Override
	protected boolean canCreateFieldBuilder( String key, Map<?, ?> metadata) {
		// Objects.equals makes entries with no "type" fail this test without throwing.
		return Objects.equals( metadata.get( "type"), "integer")
				&& !CodeBeamerNumberCommonCapabilities.isStandardDurationField( metadata);
	}

	@Override
	protected FieldBuilder<Long, LongFieldBuilder> createFieldBuilder( String key, Map<?, ?> metadata,
			Map<String, Object> permissions) {
		LongFieldBuilder fieldBuilder = Fields.newLongField();
		updateFieldBuilderForLongField( fieldBuilder, metadata);
		return fieldBuilder;
	}

	/**
	 * Each bound falls back on its own. Metadata with only a minimum of 0 gives the range 0 to
	 * 2147483647, and metadata with neither bound gives -2147483648 to 2147483647.
	 */
	private void updateFieldBuilderForLongField( LongFieldBuilder fieldBuilder, Map<?, ?> metadataMap) {
		Optional<Long> minimum = CodeBeamerNumberCommonCapabilities.getMinimumValueAsLong(metadataMap);
		Optional<Long> maximum = CodeBeamerNumberCommonCapabilities.getMaximumValueAsLong(metadataMap);
		if (minimum.isPresent()) {
			fieldBuilder.minValue( minimum.get());
		} else {
			fieldBuilder.minValue( (long) Integer.MIN_VALUE);
		}
		if (maximum.isPresent()) {
			fieldBuilder.maxValue( maximum.get());
		} else {
			fieldBuilder.maxValue( (long) Integer.MAX_VALUE);
		}
	}

}
