/*
 * Turns a TestRail case field and its config into a schema Field. It picks the first converter in
 * a fixed list whose canConvert accepts the pair, and lets that subclass choose the field type.
 * The shared required, identity and label settings are then applied here. It returns null when the
 * config is absent or no converter matches, so callers must expect null for unsupported fields.
 */
package com.selvovo.connector.gurock.testrail.convert.fields;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseField;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldConfig;
import com.selvovo.connector.gurock.testrail.model.TestRailCaseFieldOptions;

import org.eclipse.jdt.annotation.Nullable;

public abstract class TestRailFieldConverter {
	static final String TEXT_FIELD_ID = "3";

	/**
	 * The first match wins. The rich-text and string converters both accept the text type ID but
	 * split it by format, so a text field whose format is neither "markdown" nor "plain" matches
	 * neither and converts to null.
	 */
	private static final TestRailFieldConverter[] CONVERTERS = new TestRailFieldConverter[] {
			new TestRailBooleanFieldConverter(), new TestRailDateFieldConverter(), new TestRailLongFieldConverter(),
			new TestRailMultiValueWithLabelFieldConverter(), new TestRailPersonFieldConverter(),
			new TestRailRichTextFieldConverter(), new TestRailStringFieldConverter(),
			new TestRailTestStepsFieldConverter(), new TestRailTestStepResultsFieldConverter(),
			new TestRailUriFieldConverter(), new TestRailValueWithLabelConverter(), };

	@Nullable
	public static Field<?> convert(TestRailCaseField entityField, @Nullable TestRailCaseFieldConfig config) {
		// A null config stops conversion before any converter runs, so subclasses never receive a
		// null config through this path.
		if (config == null) {
			return null;
		}

		TestRailFieldConverter converter = getConverter(entityField, config);
		if (converter == null) {
			return null;
		}

		return converter.createField(entityField, config);
	}

	@Nullable
	private static TestRailFieldConverter getConverter(TestRailCaseField field, TestRailCaseFieldConfig config) {
		for (TestRailFieldConverter converter : CONVERTERS) {
			if (converter.canConvert(field, config)) {
				return converter;
			}
		}
		return null;
	}

	private Field<?> createField(TestRailCaseField entityField, TestRailCaseFieldConfig config) {
		FieldBuilder<?, ?> fieldBuilder = createFieldBuilder(entityField, config);
		if (isRequired(config)) {
			fieldBuilder = fieldBuilder.required();
		}
		// The identity comes from the field's system name and the display text from its label.
		return fieldBuilder.identity(entityField.getSystemName()).label(entityField.getLabel()).create();
	}

	protected abstract boolean canConvert(TestRailCaseField entityField, TestRailCaseFieldConfig config);

	protected abstract FieldBuilder<?, ?> createFieldBuilder(TestRailCaseField entityField,
			TestRailCaseFieldConfig config);

	private boolean isRequired(TestRailCaseFieldConfig config) {
		// A field is required only when options exist and report it as required; missing options
		// mean the field is optional.
		return config.getOptions() != null && Preconditions.checkNotNull(config.getOptions()).isRequired();
	}

	@Nullable
	String getFormat(@Nullable TestRailCaseFieldConfig config) {
		if (config != null && config.getOptions() != null) {
			return Preconditions.checkNotNull(config.getOptions()).getFormat();
		}
		return null;
	}
}
