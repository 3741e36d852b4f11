/*
 * Builds label values for tag fields from model maps. Entries lacking an "id" or a "name" are
 * dropped. Each remaining id is looked up in the field's options, and a new ValueWithLabel is made
 * from the id and name when no option matches.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HpNgaTagsToEntityValueConverter {

	ArtifactService artifactService;

	public HpNgaTagsToEntityValueConverter(ArtifactService artifactService) {
		this.artifactService = artifactService;
	}

	/**
	 * collectionData must not be null. Entries are kept in input order, and an empty list gives an
	 * empty result.
	 */
	List<ValueWithLabel> convert(List<Map<String, String>> collectionData, ArtifactOptions fieldOptions) {
		return collectionData.stream()
				.filter(this::hasIdAndName)
				.map(optionMap -> fromMatchingOptionOrNewValue(optionMap, fieldOptions))
				.collect(Collectors.toList());
	}

	boolean hasIdAndName(Map<String, String> optionMap) {
		return optionMap.get("id") != null && optionMap.get("name") != null;
	}

	ValueWithLabel fromMatchingOptionOrNewValue(Map<String, String> optionMap, ArtifactOptions fieldOptions) {
		String id = optionMap.get("id");
		String name = optionMap.get("name");

		// A known id reuses the existing option, so the map's name is ignored. For example,
		// {"id":"7","name":"x"} with no option 7 gives create("7","x").
		return fieldOptions.hasById(id) ?
			fieldOptions.getOrCreateById(id) :
			ValueWithLabel.create(id, name);
	}
}
