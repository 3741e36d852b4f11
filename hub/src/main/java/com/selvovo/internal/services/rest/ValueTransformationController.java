package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptModelService;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationService;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Lists the value transformations offered for mappings: the registered ones followed by the scripted
 * ones, leaving out those the license does not cover.
 */
@Component
public class ValueTransformationController {

	private final ValueTransformationRegistry registry;
	private final ScriptModelService scriptModelService;
	private final ScriptedValueTransformationService scriptedValueTransformationService;
	private final LicensedValueTransformations licensedValueTransformations;

	@Inject
	ValueTransformationController(ValueTransformationRegistry registry, ScriptModelService scriptModelService,
			ScriptedValueTransformationService scriptedValueTransformationService,
			LicensedFeatureService licensedFeatureService) {
		this.registry = Preconditions.checkNotNull(registry);
		this.scriptModelService = Preconditions.checkNotNull(scriptModelService);
		this.scriptedValueTransformationService = Preconditions.checkNotNull(scriptedValueTransformationService);
		// Built here from the injected licensed feature service rather than injected itself.
		this.licensedValueTransformations = new LicensedValueTransformations(
				Preconditions.checkNotNull(licensedFeatureService));
	}

	/**
	 * All licensed transformations from the source type to the target type.
	 */
	public Stream<ValueTransformationBuilder<?, ?, ?>> valueTransformations(ValueType<?> sourceType,
			ValueType<?> targetType) {
		Preconditions.checkNotNull(sourceType, "Must provide a sourceType");
		Preconditions.checkNotNull(targetType, "Must provide a targetType");
		// Fetched once per call, so the whole stream is filtered against the same list of
		// unlicensed ids.
		List<String> unlicensedIds = licensedValueTransformations.getUnlicensedValueTransformationIds();
		// Registered builders come first, then scripted ones. A builder with an unlicensed id is
		// dropped, whichever source it came from.
		return Stream.concat(registry.getTransformationBuilders(sourceType, targetType).stream(),
				scriptedTransformations(sourceType, targetType))
				.filter(builder -> !unlicensedIds.contains(builder.getId()));
	}

	/**
	 * The licensed transformations that apply to the given fields. The fields are already those of
	 * the schema type and direction asked for, so these only name the request.
	 */
	public Stream<ValueTransformationBuilder<?, ?, ?>> validValueTransformations(List<Field<?>> sourceFields,
			List<Field<?>> targetFields, SchemaType schemaType, boolean toModel) {
		Preconditions.checkNotNull(schemaType, "Must provide a schemaType");
		// create() is called on every candidate to test it against the actual fields, a finer
		// check than matching value types alone.
		return valueTransformations(ValueType.create(sourceFields), ValueType.create(targetFields))
				.filter(builder -> builder.create().isApplicable(sourceFields, targetFields));
	}

	public List<RestLicensedValueTransformation> allLicensedValueTransformations() {
		return licensedValueTransformations.getAllLicensedTransformations();
	}

	private Stream<ValueTransformationBuilder<?, ?, ?>> scriptedTransformations(ValueType<?> sourceType,
			ValueType<?> targetType) {
		// All scripts are listed on each call; only value transformation scripts are kept.
		return scriptModelService.list().stream()
				.filter(script -> script.getType() == ScriptType.VALUE_TRANSFORMATION)
				.filter(script -> sourceType.equals(script.getInputType())
						&& targetType.equals(script.getOutputType()))
				.map(this::newScriptedBuilder);
	}

	private ValueTransformationBuilder<?, ?, ?> newScriptedBuilder(ScriptModel script) {
		// Each matching script gets a new configured builder on every call.
		return scriptedValueTransformationService.newConfiguredBuilder(script);
	}
}
