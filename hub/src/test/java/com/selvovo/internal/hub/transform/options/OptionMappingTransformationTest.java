package com.selvovo.internal.hub.transform.options;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.formatter.ValueFormatterService;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueWithLabelMapping;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;
import org.junit.jupiter.api.Test;

/**
 * The option value mapping of the value transformations: a source option mapped to a target option by label through
 * explicit mappings, copying by label and a default for unmapped values, against the options of the target field.
 */
class OptionMappingTransformationTest {

	/**
	 * The target field's options; the ids 1 and 2 differ from every source id, so a match shows
	 * the target's option was used.
	 */
	private static final ValueWithLabel HIGH = ValueWithLabel.create("1", "High");
	private static final ValueWithLabel LOW = ValueWithLabel.create("2", "Low");
	private static final Field<ValueWithLabel> PRIORITY = Fields.newValueWithLabelField().identity("priority")
			.label("Priority").create();
	/**
	 * The option source gives High and Low for any entity and field; PRIORITY is the target field.
	 */
	private static final ValueTransformationContext CONTEXT = ValueTransformationContext.create(
			(entity, field) -> Options.create(HIGH, LOW), new MutableEntity(Schemas.schemaWithFields(PRIORITY)) {
			}, PRIORITY);

	/**
	 * Formats an option by its label, so error messages list mappings as "Urgent -> High"; the
	 * length limit is ignored.
	 */
	private final ValueMappingValueFormatter formatter = new ValueMappingValueFormatter(new ValueFormatterService() {

		@Override
		public String format(@Nullable Object value) {
			return value instanceof ValueWithLabel ? ((ValueWithLabel) value).getLabel() : String.valueOf(value);
		}

		@Override
		public String format(@Nullable Object value, int maxLength) {
			return format(value);
		}
	});

	@Test
	void explicitMappingsGiveTheTargetOptionOrNoValueAndAnUnmappedOptionIsAnError() {
		// Mappings match by label; Trivial maps to null, and false turns off copying by label.
		ValueTransformation<ValueWithLabel, ValueWithLabel> mapping = transformation(
				new ValueWithLabelMappingConfiguration(List.of(new ValueWithLabelMapping("Urgent", "High"),
						new ValueWithLabelMapping("Trivial", null)), false));

		// The result is the target's option with id 1, not the source's id u.
		assertThat(mapping.transform(CONTEXT, ValueWithLabel.create("u", "Urgent"))).isEqualTo(HIGH);
		assertThat(mapping.transform(CONTEXT, ValueWithLabel.create("t", "Trivial"))).isNull();
		// Normal has no mapping and copying is off; the message names it and lists the configured
		// mappings.
		assertThatThrownBy(() -> mapping.transform(CONTEXT, ValueWithLabel.create("n", "Normal")))
				.isInstanceOf(ValidationException.class).hasMessageContaining("Normal is not in the list of mapped options")
				.hasMessageContaining("Urgent -> High");
	}

	@Test
	void copyingByLabelNeedsATargetOptionOfThatLabelUnlessADefaultTakesTheRest() {
		ValueTransformation<ValueWithLabel, ValueWithLabel> copying = transformation(
				new ValueWithLabelMappingConfiguration(List.of(), true));
		// Only the label counts: source id x still yields Low with its target id 2.
		assertThat(copying.transform(CONTEXT, ValueWithLabel.create("x", "Low"))).isEqualTo(LOW);
		// The target has no Medium option and there is no default.
		assertThatThrownBy(() -> copying.transform(CONTEXT, ValueWithLabel.create("m", "Medium")))
				.isInstanceOf(ValidationException.class);

		// The third argument names the default target label for values that match nothing.
		ValueTransformation<ValueWithLabel, ValueWithLabel> withDefault = transformation(
				new ValueWithLabelMappingConfiguration(List.of(), true, "Low"));
		// A label match wins over the default.
		assertThat(withDefault.transform(CONTEXT, ValueWithLabel.create("h", "High"))).isEqualTo(HIGH);
		assertThat(withDefault.transform(CONTEXT, ValueWithLabel.create("m", "Medium"))).isEqualTo(LOW);
	}

	@Test
	void aSourceMappedTwiceMakesTheConfigurationInvalid() {
		ValueTransformationBuilder<ValueWithLabelMappingConfiguration, ValueWithLabel, ValueWithLabel> builder = ValueWithLabelToValueWithLabelCopyValueTransformation
				.builder(formatter).configure(new ValueWithLabelMappingConfiguration(List.of(
						new ValueWithLabelMapping("Urgent", "High"), new ValueWithLabelMapping("Urgent", "Low")), false));

		// A duplicate source is caught by validating the builder, before any transformation is
		// created.
		assertThat(builder.validate().isError()).isTrue();
		assertThat(builder.validate().getMessage()).contains("Source \"Urgent\" must not be specified more than once.");
	}

	@Test
	void reverseCopyOfSeveralOptionsGivesNoInputsWhenOneOptionHasNoSource() {
		// Runs from target options back to source inputs; each inner list is one possible source
		// value.
		ValueTransformation<List<ValueWithLabel>, List<List<ValueWithLabel>>> reverse = ReverseMultiValueWithLabelToMultiValueWithLabelCopyValueTransformation
				.builder(formatter).configure(new ValueWithLabelMappingConfiguration(
						List.of(new ValueWithLabelMapping("High", "Low")), false))
				.create();

		// High -> Low reversed turns Low back into High.
		assertThat(reverse.transform(CONTEXT, List.of(LOW))).containsExactly(List.of(HIGH));
		// No source maps to High and copying is off, so the whole list gets no inputs, rather than
		// High alone being dropped.
		assertThat(reverse.transform(CONTEXT, List.of(HIGH, LOW))).isEmpty();
	}

	private ValueTransformation<ValueWithLabel, ValueWithLabel> transformation(
			ValueWithLabelMappingConfiguration configuration) {
		return ValueWithLabelToValueWithLabelCopyValueTransformation.builder(formatter).configure(configuration)
				.create();
	}
}
