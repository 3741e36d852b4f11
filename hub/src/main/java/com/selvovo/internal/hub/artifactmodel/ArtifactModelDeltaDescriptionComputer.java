/*
 * Turns a configuration delta on an ArtifactModel into a list of readable change descriptions.
 * toDescription starts from the changes found reflectively, then adds one section each for the
 * artifact, test step and worklog schema models. Each section compares the original and current
 * schema model. The schema part goes to the shared schema delta computer, and the per-field option
 * lists go through EntityModelOptionsDelta and OptionsDelta. A section is left out when nothing in
 * it changed; otherwise it starts with a summary line such as "Worklog Model added".
 */
package com.selvovo.internal.hub.artifactmodel;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.ListDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.EntityModelOptions;
import com.selvovo.hub.artifactmodel.EntitySchemaModel;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDescriptionComputer;
import com.selvovo.hub.configuration.spi.ConfigurationElementDelta;
import com.selvovo.hub.configuration.spi.ConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.configuration.spi.ConfigurationUpdateDelta;
import com.selvovo.hub.configuration.spi.ReflectiveConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.configuration.spi.SchemaDeltaChangeDescriptionComputer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class ArtifactModelDeltaDescriptionComputer implements ConfigurationElementDeltaDescriptionComputer {

	/**
	 * Compares a field's option lists as ListDelta values, passing the new list first and the old
	 * list second, which is the order getOptionsDelta relies on.
	 */
	private static class OptionsDelta extends ListDelta<ValueWithLabel> {

		protected OptionsDelta(Options newValues, Options oldValues) {
			super(newValues.toList(), oldValues.toList());
		}

	}

	/**
	 * Splits the fields that carry options in two EntityModelOptions into removed, added and
	 * updated sets, computed once at construction. A field whose option list is empty is ignored
	 * when it was only removed or only added. Example: original {A:[x], B:[y]} and current {B:[y,
	 * z], C:[]} give removed {A}, added {} and updated {B}.
	 */
	private static class EntityModelOptionsDelta {

		private final EntityModelOptions options;
		private final EntityModelOptions original;
		private final Set<Field<?>> removed;
		private final Set<Field<?>> added;
		private final Set<Field<?>> updated;

		/**
		 * The first argument is the current state and the second is the original; swapping them
		 * swaps the added and removed sets.
		 */
		EntityModelOptionsDelta(@NonNull EntityModelOptions options, @NonNull EntityModelOptions original) {
			this.options = options;
			this.original = original;
			this.removed = filter(
					Sets.difference(original.getFieldsWithOptions(), options.getFieldsWithOptions()),
					f -> !original.getOptions(f).isEmpty());
			this.added = filter(Sets.difference(options.getFieldsWithOptions(), original.getFieldsWithOptions()),
					f -> !options.getOptions(f).isEmpty());
			// A field present on both sides counts as updated whenever its two Options values
			// differ by equals, even if one side is empty.
			this.updated = filter(Sets.intersection(original.getFieldsWithOptions(), options.getFieldsWithOptions()),
					f -> !options.getOptions(f).equals(original.getOptions(f)));

		}

		public OptionsDelta getOptionsDelta(Field<?> field) {
			return new OptionsDelta(options.getOptions(field), original.getOptions(field));
		}

		/**
		 * True only when no field was added, removed or updated, which lets computeOptionChanges
		 * skip the section.
		 */
		public boolean isEmpty() {
			return removed.isEmpty() && added.isEmpty() && updated.isEmpty();
		}

		private Set<Field<?>> filter(Set<Field<?>> fields, Predicate<Field<?>> predicate) {
			// Sets.difference and Sets.intersection return views, so the result is copied into an
			// immutable set that no longer depends on the inputs.
			return fields.stream().filter(predicate).collect(ImmutableSet.toImmutableSet());
		}

		public Set<Field<?>> getRemoved() {
			return removed;
		}

		public Set<Field<?>> getAdded() {
			return added;
		}

		public Set<Field<?>> getUpdated() {
			return updated;
		}

	}

	/**
	 * Describes the element itself; the other two computers supply the schema changes and the
	 * reflectively found property changes.
	 */
	private final ConfigurationElementDescriptionComputer configurationElementDescriptionComputer;
	private final SchemaDeltaChangeDescriptionComputer schemaDeltaChangeDescriptionComputer;
	private final ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer;

	@Inject
	ArtifactModelDeltaDescriptionComputer(ConfigurationElementDescriptionComputer configurationElementDescriptionComputer,
			SchemaDeltaChangeDescriptionComputer schemaDeltaChangeDescriptionComputer,
			ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer) {
		this.configurationElementDescriptionComputer = configurationElementDescriptionComputer;
		this.schemaDeltaChangeDescriptionComputer = schemaDeltaChangeDescriptionComputer;
		this.reflectiveConfigurationElementDeltaDescriptionComputer = reflectiveConfigurationElementDeltaDescriptionComputer;
	}

	@Override
	public ConfigurationElementDeltaDescription toDescription(ConfigurationElementDelta delta,
			Map<Object, String> elementIdToLabelMap) {
		ConfigurationElementDescription description = configurationElementDescriptionComputer.computeDescription(delta.getElement());
		List<ConfigurationElementDeltaChangeDescription> changes = new ArrayList<>();
		// Reflective changes come first, followed by the artifact, test step and worklog sections,
		// in that order.
		changes.addAll(reflectiveConfigurationElementDeltaDescriptionComputer
				.toDescription(delta, elementIdToLabelMap).getChanges());
		// The artifact schema model is always present, so it is wrapped in Optional to fit the
		// same accessor shape as the two optional models.
		changes.addAll(computeEntitySchemaModelChanges("Artifact Model", delta,
				o -> Optional.of(ArtifactModel.class.cast(o).getArtifactSchemaModel())));
		changes.addAll(computeEntitySchemaModelChanges("Test Step Model", delta,
				o -> ArtifactModel.class.cast(o).getTestStepSchemaModel()));
		changes.addAll(computeEntitySchemaModelChanges("Worklog Model", delta,
				o -> ArtifactModel.class.cast(o).getWorklogSchemaModel()));

		// The result keeps the delta's own type, so created, updated and removed elements stay
		// distinguishable.
		return new ConfigurationElementDeltaDescription(description, changes, delta.getType());
	}

	@Override
	public boolean isApplicable(Class<?> configurationClass) {
		// Accepts ArtifactModel and any of its subclasses, such as DefaultArtifactModel.
		return ArtifactModel.class.isAssignableFrom(configurationClass);
	}

	private List<ConfigurationElementDeltaChangeDescription> computeEntitySchemaModelChanges(String schemaModelName,
			ConfigurationElementDelta delta, Function<Object, Optional<EntitySchemaModel>> schemaModelAccessor) {
		// An absent original element and an absent schema model on it both yield an empty Optional
		// here.
		Optional<EntitySchemaModel> original = delta.getOriginalElement().flatMap(schemaModelAccessor::apply);
		Optional<EntitySchemaModel> current = schemaModelAccessor.apply(delta.getElement());

		// With neither side present, toElementDelta would fail on original.get(), so this early
		// return is also its precondition.
		if (!current.isPresent() && !original.isPresent()) {
			return ImmutableList.of();
		}

		ConfigurationElementDelta schemaDelta = toElementDelta(current.map(EntitySchemaModel::getSchema),
				original.map(EntitySchemaModel::getSchema));
		List<ConfigurationElementDeltaChangeDescription> schemaDeltaDescriptions = schemaDeltaChangeDescriptionComputer
				.computeChangeDescriptions(Optional.of(schemaModelName), schemaDelta,
						Schema.class::cast);

		List<ConfigurationElementDeltaChangeDescription> optionDeltaDescriptions = computeOptionChanges(delta,
				original.map(EntitySchemaModel::getOptions), current.map(EntitySchemaModel::getOptions));

		// Skipping the section here keeps an unchanged model from contributing a summary line with
		// nothing under it.
		if (schemaDeltaDescriptions.isEmpty() && optionDeltaDescriptions.isEmpty()) {
			return ImmutableList.of();
		}

		String summary = computeEntitySchemaModelSummary(schemaModelName, delta, original, current);

		// The summary is a heading entry with no changed values, placed before the schema changes,
		// which come before the option changes.
		return ImmutableList.<ConfigurationElementDeltaChangeDescription> builder()
				.add(new ConfigurationElementDeltaChangeDescription(summary, ImmutableList.of()))
				.addAll(schemaDeltaDescriptions)
				.addAll(optionDeltaDescriptions)
				.build();
	}

	/**
	 * Picks the delta type from which side exists: both sides give an update, only current gives a
	 * creation, and only original gives a removal. Callers must make sure at least one side is
	 * present.
	 */
	private ConfigurationElementDelta toElementDelta(Optional<Schema> current, Optional<Schema> original) {
		if (current.isPresent()) {
			if (original.isPresent()) {
				return ConfigurationElementDelta.createUpdated(new ConfigurationUpdateDelta(current.get(),
						original.get()));
			} else {
				return ConfigurationElementDelta.createCreated(current.get());
			}
		}
		return ConfigurationElementDelta.createRemoved(original.get());
	}

	/**
	 * Example: a worklog model that was missing before and is present now reads "Worklog Model
	 * added" when the whole element existed before, and just "Worklog Model" when the element
	 * itself is new.
	 */
	private String computeEntitySchemaModelSummary(String schemaModelName, ConfigurationElementDelta delta,
			Optional<EntitySchemaModel> original, Optional<EntitySchemaModel> current) {
		if (original.isPresent() && !current.isPresent()) {
			return MessageFormat.format("{0} removed", schemaModelName);
		} else if (!original.isPresent() && current.isPresent()) {
			return MessageFormat.format("{0}{1}", schemaModelName,
					delta.getOriginalElement().isPresent() ? " added" : "");
		}
		return MessageFormat.format("{0} updated", schemaModelName);
	}

	/**
	 * Handles four presence cases: nothing to report, every non-empty option list reported as
	 * removed, every non-empty option list newly described, or a field-by-field comparison. In the
	 * one-sided cases, empty option lists are never reported.
	 */
	private List<ConfigurationElementDeltaChangeDescription> computeOptionChanges(ConfigurationElementDelta elementDelta,
			Optional<EntityModelOptions> original, Optional<EntityModelOptions> current) {
		if (!original.isPresent() && !current.isPresent()) {
			return ImmutableList.of();
		} else if (original.isPresent() && !current.isPresent()) {
			return original.get().getFieldsWithOptions().stream()
					.filter(f -> !original.get().getOptions(f).isEmpty())
					.map(f -> toRemovedOptionsDescription(original.get(), f))
					.collect(Collectors.toList());
		} else if (!original.isPresent() && current.isPresent()) {
			// elementDelta is the outer ArtifactModel delta, so toOptionsDescription can tell an
			// update of an existing model from a newly created one.
			return current.get().getFieldsWithOptions().stream()
					.filter(f -> !current.get().getOptions(f).isEmpty())
					.map(f -> toOptionsDescription(elementDelta, current.get(), f))
					.collect(Collectors.toList());
		}

		EntityModelOptionsDelta delta = new EntityModelOptionsDelta(current.get(), original.get());

		if (delta.isEmpty()) {
			return ImmutableList.of();
		}
		return computeOptionChangesFromDelta(original, current, delta);
	}

	private List<ConfigurationElementDeltaChangeDescription> computeOptionChangesFromDelta(
			Optional<EntityModelOptions> original, Optional<EntityModelOptions> current,
			EntityModelOptionsDelta delta) {
		List<ConfigurationElementDeltaChangeDescription> changes = new ArrayList<>();
		// Added fields are listed first, then removed ones, then updated ones.
		delta.getAdded().forEach(f -> changes.add(toAddedOptionsDescription(current.get(), f)));
		delta.getRemoved().forEach(f -> changes.add(toRemovedOptionsDescription(original.get(), f)));
		delta.getUpdated().forEach(f -> {
			OptionsDelta optionsDelta = delta.getOptionsDelta(f);

			// The field is in the updated set, so its options differ; when the list delta still
			// reports no change, the difference is reported as a reordering.
			if (optionsDelta.isEmpty()) {
				changes.add(new ConfigurationElementDeltaChangeDescription(
						MessageFormat.format("Field \"{0}\" options reordered", f.logIdentity()),
						ImmutableList.of()));
			}
			// An updated field can yield both an added and a removed entry, one for each non-empty
			// side of the list delta.
			if (!optionsDelta.getNewValues().isEmpty()) {
				List<ConfigurationElementDeltaChangeDescription.ChangedValue> changedValues =
						mapOptionsToChangedValue(optionsDelta.getNewValues(),
								v -> new ConfigurationElementDeltaChangeDescription.SingleChangedValue(
										v.getLabel()));
				changes.add(
						toAddedOptionsDescription(changedValues, f));
			}

			if (!optionsDelta.getRemovedValues().isEmpty()) {
				List<ConfigurationElementDeltaChangeDescription.ChangedValue> changedValues =
						mapOptionsToChangedValue(optionsDelta.getRemovedValues(),
								v -> new ConfigurationElementDeltaChangeDescription.SingleChangedValue(
										v.getLabel()));
				changes.add(
						toRemovedOptionsDescription(changedValues, f));

			}

		});
		return changes;
	}

	private ConfigurationElementDeltaChangeDescription toOptionsDescription(ConfigurationElementDelta delta,
			EntityModelOptions entityModelOptions, Field<?> field) {
		List<ConfigurationElementDeltaChangeDescription.ChangedValue> changedValues =
				mapOptionsToChangedValue(entityModelOptions, field,
						v -> new ConfigurationElementDeltaChangeDescription.SingleChangedValue(
								v.getLabel()));

		// When the enclosing model was updated, options on a schema model that did not exist
		// before are reported as added; for a created model they are listed under a plain
		// "options" heading.
		if (ConfigurationElementDelta.Type.UPDATE.equals(delta.getType())) {
			return toAddedOptionsDescription(changedValues, field);
		}

		return new ConfigurationElementDeltaChangeDescription(
				MessageFormat.format("Field \"{0}\" options", field.logIdentity()),
				changedValues);

	}

	private ConfigurationElementDeltaChangeDescription toAddedOptionsDescription(EntityModelOptions entityModelOptions,
			Field<?> field) {
		List<ConfigurationElementDeltaChangeDescription.ChangedValue> changedValues =
				mapOptionsToChangedValue(entityModelOptions, field,
						v -> new ConfigurationElementDeltaChangeDescription.SingleChangedValue(
								v.getLabel()));
		return toAddedOptionsDescription(changedValues, field);
	}

	private ConfigurationElementDeltaChangeDescription toAddedOptionsDescription(
			List<ConfigurationElementDeltaChangeDescription.ChangedValue> changedValues, Field<?> field) {
		return new ConfigurationElementDeltaChangeDescription(
				MessageFormat.format("Field \"{0}\" options added", field.logIdentity()),
				changedValues);
	}

	private ConfigurationElementDeltaChangeDescription toRemovedOptionsDescription(EntityModelOptions entityModelOptions,
			Field<?> field) {
		List<ConfigurationElementDeltaChangeDescription.ChangedValue> changedValues =
				mapOptionsToChangedValue(entityModelOptions, field,
						v -> new ConfigurationElementDeltaChangeDescription.SingleChangedValue(
								v.getLabel()));
		return toRemovedOptionsDescription(changedValues, field);
	}

	private ConfigurationElementDeltaChangeDescription toRemovedOptionsDescription(
			List<ConfigurationElementDeltaChangeDescription.ChangedValue> changedValues, Field<?> field) {
		return new ConfigurationElementDeltaChangeDescription(
				MessageFormat.format("Field \"{0}\" options removed", field.logIdentity()),
				changedValues);
	}

	/**
	 * Converts the field's options to their list form and delegates to the list overload.
	 */
	private List<ConfigurationElementDeltaChangeDescription.ChangedValue> mapOptionsToChangedValue(
			EntityModelOptions entityModelOptions, Field<?> field,
			Function<ValueWithLabel, ConfigurationElementDeltaChangeDescription.ChangedValue> mapFunction) {
		return mapOptionsToChangedValue(entityModelOptions.getOptions(field).toList(), mapFunction);
	}

	/**
	 * Keeps the options in list order and maps each one through the given function; every caller
	 * maps to a SingleChangedValue carrying the option label.
	 */
	private List<ConfigurationElementDeltaChangeDescription.ChangedValue> mapOptionsToChangedValue(
			List<ValueWithLabel> options,
			Function<ValueWithLabel, ConfigurationElementDeltaChangeDescription.ChangedValue> mapFunction) {
		return options.stream().map(mapFunction).collect(Collectors.toList());
	}
}
