/*
 * Supplies artifact type options for the project already chosen in the context, paging through
 * that project's type list with the artifact_types Content-range prefix. Types with an unsupported
 * base artifact type are dropped. Each remaining type becomes an option with its numeric id as
 * text, its name as label, and its base type and any prefix as properties, and folder types also
 * get a container tag.
 */
package com.selvovo.connector.blueprint.options;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.connector.blueprint.BlueprintUrlBuilder;
import com.selvovo.connector.blueprint.model.BlueprintType;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintListTypes extends BlueprintListPagedNamedObjects<BlueprintType.TypeList, BlueprintType> {

	public static final String PREFIX_PROPERTY_KEY = "type-prefix";

	@Override
	protected String getUrl() {
		// A project must already be chosen, because the type list URL is built for that project.
		ValueWithLabel project = getContext().getAttributeChecked(ArtifactFields.PROJECT);
		return new BlueprintUrlBuilder().forProject(project).toTypeListUrl();
	}

	@Override
	protected String getContentRangeHeaderPrefix() {
		return "artifact_types";
	}

	@Override
	protected Class<BlueprintType.TypeList> getPayloadClass() {
		return BlueprintType.TypeList.class;
	}

	@Override
	protected List<ValueWithLabel> toValueWithLabels(List<BlueprintType> objects) {
		return FluentIterable.from(objects).filter(new BlueprintIsSupportedType()).transform(getTransformFunction())
				.toList();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

	protected Function<? super BlueprintType, ValueWithLabel> getTransformFunction() {
		return new Function<BlueprintType, ValueWithLabel>() {

			@Override
			public @Nullable ValueWithLabel apply(@Nullable BlueprintType input) {
				// Id, name and base type are required. If any of them is null, checkNotNull throws
				// a NullPointerException and the whole listing fails.
				BlueprintType type = Preconditions.checkNotNull(input);
				ValueWithLabelBuilder builder = ValueWithLabel.builder().id(Long.toString(type.getId()))
						.label(Preconditions.checkNotNull(type.getName()))
						.property("base-artifact-type", Preconditions.checkNotNull(type.getBaseArtifactType()));
				if (input.prefix() != null) {
					builder.property(PREFIX_PROPERTY_KEY, Preconditions.checkNotNull(input.prefix()));
				}

				// Only PrimitiveFolder-based types get the container tag; every other supported
				// type is left untagged.
				if ("PrimitiveFolder".equals(type.getBaseArtifactType())) {
					builder.tag(StandardOptionTags.CONTAINER_TYPE);
				}
				return builder.create();
			}
		};
	}
}
