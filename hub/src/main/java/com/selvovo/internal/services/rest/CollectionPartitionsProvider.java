/*
 * Enumerates candidate collection partitions by expanding one field at a time, taking every option
 * the partition service offers for that field given the values already chosen, and returns the
 * flattened results. The public methods differ in which fields they expand and which builder they
 * start from: all ValueWithLabel fields of a repository, the project fields (optionally preceded
 * by the type field), or the type fields of a prototype partition. Expansion runs as a tree of
 * tasks on the injected executor, where each node submits its children and joins their futures,
 * while the calling thread blocks for the final list. fillInPrototypeFields separately copies
 * values from a prototype into a builder by matching option labels.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.versioncontrol.VersionControlStandardFields;
import com.selvovo.hub.artifact.ContainmentPredicates;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.hub.collection.CollectionPartitionFieldsService;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class CollectionPartitionsProvider {
	private final CollectionPartitionService collectionPartitionService;
	/**
	 * Wrapped with listeningDecorator in the constructor so that submit yields ListenableFutures,
	 * which Futures.transform and transformAsync can chain.
	 */
	private final ListeningScheduledExecutorService scheduledExecutorService;
	private final ContainmentPredicates containmentPredicates;
	private final CollectionPartitionFieldsService collectionPartitionFieldsService;

	// Builds up an iterable of all possible collection partitions given a set of
	// fields to be searched
	private class PossiblePartitions {
		/**
		 * Holds the attribute values fixed by ancestor nodes; children get builders made through
		 * create().copy() rather than this builder itself.
		 */
		private final CollectionPartitionBuilder possiblePartitionBuilder;
		/**
		 * A subList view of the caller's list rather than a new list, so that list must stay
		 * unchanged while expansion runs.
		 */
		private final List<Field<ValueWithLabel>> remainingFields;
		private final Field<ValueWithLabel> field;

		/**
		 * Requires a non-empty list: with no fields, get(0) throws IndexOutOfBoundsException.
		 */
		PossiblePartitions(List<Field<ValueWithLabel>> fields, CollectionPartitionBuilder searchBuilder) {
			field = fields.get(0);
			remainingFields = fields.subList(1, fields.size());
			possiblePartitionBuilder = searchBuilder;
		}

		public Iterable<CollectionPartition> computePossiblePartitions() {
			// The get() blocks the calling thread until every leaf task in the tree has produced
			// its partitions.
			return CheckedExecutor.call(() -> computePossiblePartitionConcurrently().get());
		}

		private ListenableFuture<Iterable<CollectionPartition>> computePossiblePartitionConcurrently() {
			// Submitting the node's work returns a future of a future, because the task yields
			// either an already-completed leaf result or the combined future of its children.
			// Example with fields [A, B], where A has 2 options and B has 3: the root task creates
			// 2 child nodes, each child returns an immediate future of 3 partitions, and allAsList
			// plus ConcatFunction merge them into 6.
			ListenableFuture<ListenableFuture<Iterable<CollectionPartition>>> futureFutures = scheduledExecutorService
					.submit(new Callable<ListenableFuture<Iterable<CollectionPartition>>>() {

						@Override
						public ListenableFuture<Iterable<CollectionPartition>> call()
								throws Exception {
							// A node with no remaining fields is a leaf, so it builds one finished
							// partition per option of its single field instead of spawning
							// children.
							if (PossiblePartitions.this.isComplete()) {
								return Futures.immediateFuture(getValues());
							} else {
								List<ListenableFuture<Iterable<CollectionPartition>>> list = new ArrayList<>();
								for (PossiblePartitions child : listChildren()) {
									list.add(child.computePossiblePartitionConcurrently());
								}
								// allAsList fails if any child fails, and its result keeps the
								// children's order, so option order is preserved in the
								// concatenation.
								return Futures.transform(Futures.allAsList(list),
										new ConcatFunction<CollectionPartition>(), MoreExecutors.directExecutor());
							}
						}
					});

			// transformAsync with an identity function flattens the nested future, so the caller
			// sees one future that completes only when the inner one does.
			return Futures.transformAsync(futureFutures,
				future -> future,
				MoreExecutors.directExecutor());
		}

		private boolean isComplete() {
			return remainingFields.isEmpty();
		}

		private Iterable<CollectionPartition> getValues() {
			// Options are queried against the builder's current values, so a dependent field
			// yields only options that fit the choices made higher in the tree; each option starts
			// from create().copy() of this node's builder before the field is set.
			return listOptions().stream()
					.map(option -> possiblePartitionBuilder.create().copy()
							.setAttribute(field, Preconditions.checkNotNull(option)).create())
					.collect(Collectors.toList());
		}

		/**
		 * Uses the same per-option derivation as getValues but stops before create() and wraps
		 * each builder in a node for the remaining fields. A field with zero options yields no
		 * children, so that branch contributes nothing to the result.
		 */
		private Iterable<PossiblePartitions> listChildren() {
			return listOptions().stream().map(option -> {
				CollectionPartitionBuilder newBuilder = possiblePartitionBuilder.create().copy()
						.setAttribute(field, Preconditions.checkNotNull(option));
				return new PossiblePartitions(remainingFields, newBuilder);
			}).collect(Collectors.toList());
		}

		private List<ValueWithLabel> listOptions() {
			return collectionPartitionService.listOptions(possiblePartitionBuilder, field).toList();
		}

		/**
		 * Flattens the per-child result lists into one lazy Iterable; the input is checked for
		 * null because the Function signature marks it nullable.
		 */
		private class ConcatFunction<T> implements Function<List<Iterable<T>>, Iterable<T>> {
			@Override
			public Iterable<T> apply(@Nullable List<Iterable<T>> input) {
				return Iterables.concat(Preconditions.checkNotNull(input));
			}
		}
	}

	@Inject
	CollectionPartitionsProvider(CollectionPartitionService collectionPartitionService,
			ScheduledExecutorService scheduledExecutorService, ContainmentPredicates containmentPredicates,
			CollectionPartitionFieldsService collectionPartitionFieldsService) {
		this.collectionPartitionService = collectionPartitionService;
		// listeningDecorator adapts the plain ScheduledExecutorService so that submit returns
		// ListenableFuture, which the recursive expansion depends on.
		this.scheduledExecutorService = MoreExecutors.listeningDecorator(scheduledExecutorService);
		this.containmentPredicates = containmentPredicates;
		this.collectionPartitionFieldsService = collectionPartitionFieldsService;
	}

	public Schema collectionSearchScope(ArtifactRepositoryHandle repositoryHandle) {
		return collectionPartitionService.newCollectionPartitionBuilder(repositoryHandle).getSchema();
	}

	public List<CollectionPartition> listCollectionPartitionOptions(ArtifactRepositoryHandle repositoryHandle) {
		CollectionPartitionBuilder builder = collectionPartitionService.newCollectionPartitionBuilder(repositoryHandle);
		// Only fields whose value type is ValueWithLabel are expanded, giving every consistent
		// combination of their options.
		List<Field<ValueWithLabel>> fieldsToSearch = FieldIterable.from(builder).type(ValueWithLabel.class).fields();
		// ImmutableList.copyOf walks the lazy concatenation once, so the returned list is fixed.
		return ImmutableList.copyOf(new PossiblePartitions(fieldsToSearch, builder).computePossiblePartitions());
	}

	public List<CollectionPartition> listCollectionPartitionProjectOptions(RepositoryCollection collection) {
		// Fetched before the branch below because the first existing partition may replace the
		// starting builder.
		List<CollectionPartition> existingPartitions = collectionPartitionService.findCollectionPartitions(collection);

		CollectionPartitionBuilder builder = collectionPartitionService
				.newCollectionPartitionBuilder(collection.getRepositoryHandle());

		List<Field<ValueWithLabel>> fieldsToSearch = collectionPartitionFieldsService
				.getProjectFields(builder.create());

		Field<ValueWithLabel> projectField = getProjectFieldChecked(builder.getSchema());
		// If project is dependent on type, then we need to exclude invalid
		// collection partition types
		if (projectFieldDependsDirectlyOnType(projectField, builder.getSchema())) {
			if (!existingPartitions.isEmpty()) {
				builder = existingPartitions.get(0).copy();
			} else {
				Field<ValueWithLabel> typeField = builder.getSchema().getFieldChecked(StandardFields.TYPE,
						ValueWithLabel.class);
				// Prepending puts type at the root of the tree, so listOptions for the project
				// fields sees a chosen type.
				fieldsToSearch = ImmutableList.<Field<ValueWithLabel>> builder().add(typeField).addAll(fieldsToSearch)
						.build();
			}
		}
		return ImmutableList.copyOf(new PossiblePartitions(fieldsToSearch, builder).computePossiblePartitions());
	}

	public List<CollectionPartition> listCollectionPartitionArtifactTypeOptions(
			CollectionPartition prototypePartition) {
		// Artifact types are the type partitions that fail the container-tag predicate, and the
		// container variant below keeps the rest, so the two split the same list.
		return listCollectionPartitionTypeOptions(prototypePartition).stream()
				.filter(containmentPredicates.entityHasAttributeWithContainerTag().negate())
				.collect(Collectors.toList());
	}

	public List<CollectionPartition> listCollectionPartitionContainerTypeOptions(
			CollectionPartition prototypePartition) {
		return listCollectionPartitionTypeOptions(prototypePartition).stream()
				.filter(containmentPredicates.entityHasAttributeWithContainerTag()).collect(Collectors.toList());
	}

	private Field<ValueWithLabel> getProjectFieldChecked(Schema schema) {
		Field<ValueWithLabel> projectField = getProjectField(schema);
		// Throws NullPointerException naming the schema when neither field exists.
		Preconditions.checkNotNull(projectField, "Standard field 'project' or 'branch' is not part of %s", schema);
		return projectField;
	}

	private @Nullable Field<ValueWithLabel> getProjectField(Schema schema) {
		// Prefers PROJECT and falls back to the version-control BRANCH field; the result is null
		// if the schema has neither.
		return Optional.ofNullable(schema.getField(StandardFields.PROJECT, ValueWithLabel.class)).orElse(
				schema.getField(VersionControlStandardFields.BRANCH, ValueWithLabel.class));
	}

	/**
	 * Starts from a copy of the prototype so that its fixed values constrain the type options. An
	 * empty field list returns an empty list without building PossiblePartitions, which cannot
	 * take zero fields.
	 */
	List<CollectionPartition> listCollectionPartitionTypeOptions(CollectionPartition prototypePartition) {
		List<Field<ValueWithLabel>> fieldsToSearch = collectionPartitionFieldsService.getTypeFields(prototypePartition);
		CollectionPartitionBuilder builder = prototypePartition.copy();
		if (fieldsToSearch.isEmpty()) {
			return new ArrayList<>();
		} else {
			return ImmutableList.copyOf(new PossiblePartitions(fieldsToSearch, builder).computePossiblePartitions());
		}
	}

	private boolean projectFieldDependsDirectlyOnType(@Nullable Field<ValueWithLabel> projectField, Schema schema) {
		Field<ValueWithLabel> typeField = schema.getField(StandardFields.TYPE, ValueWithLabel.class);
		// True only when the schema has a type field, a project field was found, and that project
		// field's dependsOn equals the type field itself; a dependency that passes through another
		// field does not count.
		return typeField != null && projectField != null && typeField.equals(projectField.dependsOn());
	}

	/**
	 * Fill in empty fields of the collectionPartitionBuilder with values from
	 * the corresponding fields of prototypePartition
	 */
	void fillInPrototypeFields(CollectionPartition prototypePartition, CollectionPartitionBuilder builder) {

		// Each schema field is cast to a ValueWithLabel field, and only fields empty in the
		// builder are filled. They are filled in schema order, so options for a later field are
		// listed against values set earlier in this loop.
		for (Field<?> field : builder.getSchema().getFields()) {
			@SuppressWarnings("unchecked")
			Field<ValueWithLabel> optionField = (Field<ValueWithLabel>) field;
			if (builder.isAttributeEmpty(field)) {
				// The prototype must hold a value for every field that the builder leaves empty.
				ValueWithLabel prototypeValue = prototypePartition.getAttributeChecked(optionField);
				
				Options options = collectionPartitionService.listOptions(builder, optionField);
				ValueWithLabel value = getOption(prototypeValue, options);
				// When no option matches, the request is rejected with the prototype's label, the
				// builder's project or branch label (or its log identity), and the field label.
				WebServicePreconditions.validateNotNull(value, "No {0} option in {1} for {2}", prototypeValue.getLabel(), getPartitionFillValidationMessageLabel(builder.create()), field.getLabel());
				builder.setAttribute(optionField, value);
			}
		}
	}
	
	/**
	 * @return The {@link ValueWithLabel} corresponding to prototypeValue or null if one does not exist. A
	 * value is said to correspond with the prototype value if its label is the same unless that same label is
	 * used by more than one option in which case the two values are said to correspond if their ids also match.
	 */
	private @Nullable ValueWithLabel getOption(ValueWithLabel prototypeValue, Options options) {
		// Counts options whose label equals the prototype's. Example with options labelled Bug,
		// Task and Task: a prototype labelled Bug matches once and is returned by label, one
		// labelled Task matches twice so its id decides, and one labelled Epic matches none and
		// yields null.
		long matchingLabelCount = options.toList().stream().filter(option -> prototypeValue.getLabel().equals(option.getLabel())).count();
		if (matchingLabelCount == 1) {
			return options.getUniqueValueByLabel(prototypeValue.getLabel());
		} else if (matchingLabelCount > 1) {
			return options.getValueById(prototypeValue.getId());
		}
		return null;
	}
	
	private String getPartitionFillValidationMessageLabel(CollectionPartition partition) {
		// Uses the project or branch label for the message when the field and its value exist, and
		// falls back to the partition's log identity otherwise.
		Field<ValueWithLabel> projectField = getProjectField(partition.getSchema());
		if (projectField != null) {
			ValueWithLabel project = partition.getAttribute(projectField);
			if (project != null) {
				return project.getLabel();
			}
		}
		return partition.getLogIdentity();
	}
}
