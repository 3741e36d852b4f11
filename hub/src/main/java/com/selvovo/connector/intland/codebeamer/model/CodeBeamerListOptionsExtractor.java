/*
 * Builds the selectable options of a choice field from its schema. Each public method reads the
 * field's property map and collects inline enum values first. When the schema names an optionsURI,
 * it then fetches further options over REST through the injected client and appends them to the
 * same list. Single-select fields read the enum from the top level; multi-select fields must have
 * type array and read it from the nested items map.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.intland.codebeamer.convert.values.CodeBeamerValueWithLabelCreator;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerChoiceFieldMetadataCapabilitiesProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.NonNull;

public class CodeBeamerListOptionsExtractor {

	/**
	 * Converts map-shaped enum entries; one instance is shared across all calls on this extractor.
	 */
	private final CodeBeamerValueWithLabelCreator valueWithLabelCreator = new CodeBeamerValueWithLabelCreator();
	private final RestClient client;

	public CodeBeamerListOptionsExtractor(RestClient client) {
		this.client = client;
	}

	@NonNull
	public List<ValueWithLabel> createSingleSelectOptionsFromSchemaResponse(CodeBeamerSchemaResponse schemaResponse) {
		List<ValueWithLabel> returnValue = new ArrayList<>();
		Map<?, ?> propertyValueMap = schemaResponse.getAvailablePropertiesFromDynamicAttributes();
		if (CodeBeamerChoiceFieldMetadataCapabilitiesProvider.hasEnumList(propertyValueMap)) {
			processEnums(returnValue, propertyValueMap);
		}
		if (CodeBeamerChoiceFieldMetadataCapabilitiesProvider.hasOptionsUri(propertyValueMap)) {
			processOptionsUri(returnValue, propertyValueMap);
		}
		return returnValue;
	}

	@NonNull
	public List<ValueWithLabel> createMultiSelectOptionsFromSchemaResponse(CodeBeamerSchemaResponse schemaResponse) {
		List<ValueWithLabel> returnValue = new ArrayList<>();
		Map<?, ?> propertyValueMap = schemaResponse.getAvailablePropertiesFromDynamicAttributes();
		Object typeObject = propertyValueMap.get("type");
		if (Objects.equals("array", typeObject)) {
			if (CodeBeamerChoiceFieldMetadataCapabilitiesProvider.hasItemsEnumList(propertyValueMap)) {
				// The enum list of an array field sits under items, so that sub-map is passed
				// instead of the top-level map.
				processEnums(returnValue, (Map<?, ?>) propertyValueMap.get("items"));
			}
			if (CodeBeamerChoiceFieldMetadataCapabilitiesProvider.hasOptionsUri(propertyValueMap)) {
				processOptionsUri(returnValue, propertyValueMap);
			}
		}
		return returnValue;
	}

	private void processEnums(List<ValueWithLabel> returnValue, Map<?, ?> propertyValueMap) {
		Object enumValuesObject = propertyValueMap.get("enum");
		if (enumValuesObject instanceof List) {
			processEnumValuesList(returnValue, ((List<?>) enumValuesObject));
		}
	}

	/**
	 * Map entries go through the creator, which may yield nothing, and plain strings go through
	 * ValueWithLabel.create. Entries of any other type are dropped. Example: ["Low", 7] yields a
	 * single value built from Low.
	 */
	private void processEnumValuesList(List<ValueWithLabel> returnValue, List<?> enumValuesList) {
		for (Object enumValueObject : enumValuesList) {
			if (enumValueObject instanceof Map) {
				valueWithLabelCreator.createValueWithLabelFromMap((Map<?, ?>) enumValueObject)
						.ifPresent(returnValue::add);
			} else if (enumValueObject instanceof String) {
				returnValue.add(ValueWithLabel.create((String) enumValueObject));
			}
		}
	}

	private void processOptionsUri(List<ValueWithLabel> returnValue, Map<?, ?> propertyValueMap) {
		Object enumValuesObject = propertyValueMap.get("optionsURI");
		if (enumValuesObject instanceof String) {
			processOptionsUriList(returnValue, (String) enumValuesObject);
		}
	}

	/**
	 * Issues a GET on the URI taken from the schema and parses the body as an array of options.
	 */
	private void processOptionsUriList(List<ValueWithLabel> returnValue, String uri) {
		CodeBeamerSelectFieldOption[] options = client.doGet(uri, CodeBeamerSelectFieldOption[].class);
		returnValue.addAll(convertValidOptions(options));
	}

	/**
	 * Options without a uri are dropped first, because
	 * CodeBeamerSelectFieldOption.toValueWithLabel calls checkNotNull on the uri and would throw
	 * NullPointerException.
	 */
	@VisibleForTesting
	static List<ValueWithLabel> convertValidOptions(CodeBeamerSelectFieldOption[] options) {
		return Stream.of(options)
				.filter(CodeBeamerListOptionsExtractor::isValid)
				.map(ValueWithLabels.ToValueWithLabel::toValueWithLabel).collect(Collectors.toList());
	}

	private static boolean isValid(CodeBeamerSelectFieldOption option) {
		return option.getUri() != null;
	}
}
