/*
 * Static factories for field builders that come preset with mappings, identities, labels and
 * bounds. Each call returns a new builder from Fields, so callers can chain further settings such
 * as readOnly or dependsOn before create. The two double presets share buildDouble's upper bound
 * and differ in lower bound and precision.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;

public class TargetprocessFieldBuilders {

	private TargetprocessFieldBuilders() {
		super();
	}

	public static ValueWithLabelFieldBuilder newType() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).identity("EntityType").label("Type")
				.required();
	}

	public static ValueWithLabelFieldBuilder newProject() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT).identity("Project").required();
	}

	public static ValueWithLabelFieldBuilder newProcess() {
		return Fields.newValueWithLabelField().mapsTo(TargetprocessFieldTemplates.PROCESS).required();
	}

	public static StringFieldBuilder newAttachmentName() {
		// The filename is required and rejects backslash, slash, double quote, angle brackets,
		// pipe and colon.
		return Fields.newStringField().mapsTo(AttachmentFields.FILENAME).required().illegalCharacters("\\/\"<>|:");
	}

	public static DoubleFieldBuilder newDouble() {
		return buildDouble().minValue(0d).maxFractionalDigits(DOUBLE_MAX_FRACTIONAL_DIGITS);
	}

	public static DoubleFieldBuilder newCustomDouble() {
		// Allows negatives down to -99999999999999 but only 2 fractional digits, whereas newDouble
		// starts at 0 and allows 4.
		return buildDouble().minValue(DOUBLE_MIN_NEGATIVE_VALUE).maxFractionalDigits(DOUBLE_MAX_FRACTIONAL_DIGITS_FOR_CUSTOM);
	}

	private static DoubleFieldBuilder buildDouble() {
		return Fields.newDoubleField().maxValue(DOUBLE_MAX_VALUE);
	}

	private static final Double DOUBLE_MIN_NEGATIVE_VALUE = -99999999999999d;
	private final static Double DOUBLE_MAX_VALUE = 99999999999999d;
	private static final int DOUBLE_MAX_FRACTIONAL_DIGITS_FOR_CUSTOM = 2;
	private static final int DOUBLE_MAX_FRACTIONAL_DIGITS = 4;

}
