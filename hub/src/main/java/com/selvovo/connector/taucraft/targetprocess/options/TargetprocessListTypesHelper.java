package com.selvovo.connector.taucraft.targetprocess.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessEntityType;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessMetaResponse;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessResourceItem;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessType;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Helper class to build the list of TargetProcess types. Both the resource description items and the reference fields
 * of the assignables meta are used, each type getting its entity type id; the meta 'uri' gives the type path used in
 * TargetProcess requests.
 * 
 */
public class TargetprocessListTypesHelper {

	private final Field<?> field;
	private final List<String> typesInProcess;
	private final List<TargetprocessEntityType> entityTypes;
	private static final Pattern TYPE_PATH_PATTERN = Pattern.compile("/(\\w+)/meta$");

	protected TargetprocessListTypesHelper(Field<?> field, List<String> typesInProcess,
			List<TargetprocessEntityType> entityTypes) {

		this.field = field;
		this.typesInProcess = typesInProcess;
		this.entityTypes = entityTypes;
	}

	protected List<ValueWithLabel> buildValueWithLabelListFromResourceDescriptionItems(
			List<TargetprocessMetaResponse.ResourceMetadataDerivedResourceDescriptionItem> items) {

		// Items with unsupported names are dropped first, so only supported types need an entity
		// type id. When the field has a dependency, only types that belong to the process's
		// practices are kept.
		return items.stream() //
				.filter(item -> TargetprocessType.isSupportedType(item.getName())) //
				.filter(item -> (field.dependsOn() == null) || typesInProcess.contains(item.getName())) //
				.map(item -> buildValueWithLabel(item.getName(), item.getUri(), findEntityTypeId(item.getName())))
				.collect(Collectors.toList());
	}

	protected List<ValueWithLabel> buildValueWithLabelListFromResourceItems(List<TargetprocessResourceItem> items) {
		// Reference fields are not filtered by process types, so they are listed whatever the
		// field depends on.
		return items.stream() //
				.filter(item -> TargetprocessType.isSupportedType(item.getName())) //
				.map(item -> buildValueWithLabel(item.getName(), item.getUri(), findEntityTypeId(item.getName())))
				.collect(Collectors.toList());
	}

	/**
	 * Fails with a ConnectorException when no entity type has this name, and with a
	 * NullPointerException when a listed type has a null name or the match has a null id. The
	 * first match by exact, case-sensitive name wins.
	 */
	private String findEntityTypeId(String entityTypeName) {
		return Preconditions.checkNotNull(entityTypes.stream() //
				.filter(type -> entityTypeName.equals(Preconditions.checkNotNull(type.getName()))) //
				.findFirst() //
				.orElseThrow(() -> new ConnectorException(
						MessageFormat.format("Unable to Find ID for Entity Type {0}", entityTypeName)))
				.getId());
	}

	private ValueWithLabel buildValueWithLabel(String name, String uri, String idProperty) {
		// The TYPE_PATH_PATTERN matches "/" followed by word characters followed by "/meta" at the end of the uri,
		// capturing the word characters. If nothing is found, the uri format has changed.
		Matcher matcher = TYPE_PATH_PATTERN.matcher(uri);
		// A uri such as ".../UserStories/meta" yields the path "UserStories". A uri not ending in
		// "/word/meta" fails with IllegalArgumentException instead of producing an option without
		// a path.
		Preconditions.checkArgument(matcher.find() && matcher.groupCount() == 1, "Unable to parse assignable uri: %s",
				uri);

		// The name serves as both id and label. "UserStory" gives LOWER_CASE_TYPE "userstory",
		// with Locale.ROOT keeping the result the same on every default locale.
		return ValueWithLabel.create(name, name, ImmutableMap.of(
				"LOWER_CASE_TYPE", name.toLowerCase(Locale.ROOT),
				"TYPE_PATH", matcher.group(1),
				"ENTITY_TYPE_ID", idProperty));
	}
}
