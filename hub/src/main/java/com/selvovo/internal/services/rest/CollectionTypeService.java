/*
 * Detects and applies renames of a collection's type value. An exemplar partition serves as the
 * prototype: if its stored type label is no longer among the type options, the type counts as
 * changed, and the new value is the option with the old id. Each partition of the collection is
 * then sorted by whether its own type options include that new label; matching ones are rebuilt
 * with that option, and the rest are reported as removed. Only schemas with both TYPE and PROJECT
 * fields take part, and others report no change.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionBuilder;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.exceptions.NotFoundException;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Service for updating collection types
 */
@Component
class CollectionTypeService {
	
	private final CollectionPartitionService collectionPartitionService;
	/**
	 * Set through the second constructor so a caller can pass its own logger; the injected
	 * constructor uses the class logger.
	 */
	private final Logger logger;
	
	/** Partitions that have (or will be) updated and partitions that have (or will be) removed. */
	static class ModifiedPartitions {
		/**
		 * Both lists are immutable copies, so the result cannot be changed after construction.
		 */
		private final List<CollectionPartition> updatedPartitions;
		private final List<CollectionPartition> removedPartitions;
		
		public ModifiedPartitions(List<CollectionPartition> updatedPartitions, List<CollectionPartition> removedPartitions) {
			this.updatedPartitions = ImmutableList.copyOf(Preconditions.checkNotNull(updatedPartitions));
			this.removedPartitions = ImmutableList.copyOf(Preconditions.checkNotNull(removedPartitions));
		}
		
		public ModifiedPartitions() {
			updatedPartitions = ImmutableList.of();
			removedPartitions = ImmutableList.of();
		}
		
		public List<CollectionPartition> getUpdatedPartitions() {
			return updatedPartitions;
		}
		
		public List<CollectionPartition> getRemovedPartitions() {
			return removedPartitions;
		}
	}
	
	@Inject
	CollectionTypeService(CollectionPartitionService collectionPartitionService) {
		this(collectionPartitionService, LoggerFactory.getLogger(CollectionTypeService.class));
	}
	
	CollectionTypeService(CollectionPartitionService collectionPartitionService, Logger logger) {
		this.collectionPartitionService = Preconditions.checkNotNull(collectionPartitionService);
		this.logger = Preconditions.checkNotNull(logger);
	}
	
	/** True iff the type property of this collection has changed and can possibly be updated */
	public boolean hasTypeChanged(RepositoryCollection collection) {
		Optional<CollectionPartition> prototypePartition = getPrototypePartition(collection);
		// A collection without an exemplar partition, or one whose schema lacks TYPE or PROJECT,
		// is reported as unchanged instead of failing.
		if ( ! prototypePartition.isPresent() || ! supportsTypeAndProject(prototypePartition.get())) {
			return false;
		}
		
		// Changed means the stored type label is missing from the offered options.
		return ! currentTypeMatches(prototypePartition.get());
	}
	
	/**
	 * The set of partitions that correspond to the current prototype
	 */
	public ModifiedPartitions getCollectionPartitionsWithUpdatedType(RepositoryCollection collection) {		
		// Unlike hasTypeChanged, a missing exemplar is an error here and is raised as a validation
		// exception.
		CollectionPartition prototypePartition = getPrototypePartition(collection).orElseThrow(() ->
				ValidationStatus.builder()
					.add("Collection must contain at least one partition", new Object[0]).toException());
		// Same guards as hasTypeChanged, so a caller that skips that check gets an empty result
		// rather than updates.
		if ( ! supportsTypeAndProject(prototypePartition) || currentTypeMatches(prototypePartition)) {
			return new ModifiedPartitions();
		}
		
		List<CollectionPartition> collectionPartitions = collectionPartitionService.findCollectionPartitions(collection);
		// The rename is tracked by id, because the prototype's old label no longer appears among
		// the options.
		ValueWithLabel newPrototypeTypeValue = getNewType(prototypePartition);
		// No option with the old id means the type cannot be mapped to a new value, so the request
		// is rejected.
		if (newPrototypeTypeValue == null) {
			ValueWithLabel currentType = prototypePartition.getAttributeChecked(StandardFields.TYPE, ValueWithLabel.class);
			throw ValidationStatus.builder()
					.add("No type \"{0} ({1})\" found while attempting to update to a new type. The type may have been removed instead of renamed.", currentType.getLabel(), currentType.getId())
					.toException();
		}
		
		// Each partition is tested against its own type options, and both filters apply the same
		// hasNewType test with opposite sense to split the list.
		List<CollectionPartition> removedPartitions = findRemovedCollectionPartitions(collectionPartitions, newPrototypeTypeValue);
		List<CollectionPartition> updatedPartitions = findUpdatedCollectionPartitions(collectionPartitions, newPrototypeTypeValue);
		return new ModifiedPartitions(updatedPartitions, removedPartitions);
	}
	
	private Optional<CollectionPartition> getPrototypePartition(RepositoryCollection collection) {
		try {
			// Only NotFoundException becomes an empty result, and it is logged at debug level with
			// the collection id.
			return Optional.of(collectionPartitionService.getExemplarCollectionPartition(collection));
		} catch (NotFoundException e) {
			logger.debug("Unable to determine exemplar collection partition for repository collection {}: {}",
					collection.getId(),
					e.getMessage());
			return Optional.empty();
		}
	}
	
	/**
	 * @return Collection partitions that cannot be updated because they will have invalid type.
	 */
	private List<CollectionPartition> findRemovedCollectionPartitions(List<CollectionPartition> collectionPartitions, ValueWithLabel newPrototypeTypeValue) {
		return collectionPartitions.stream()
				.filter(collectionPartition -> ! hasNewType(newPrototypeTypeValue, collectionPartition))
				.collect(Collectors.toList());
	}
	
	/**
	 * @return Collection partitions that have newPrototypeTypeValue as a type option.
	 */
	private List<CollectionPartition> findUpdatedCollectionPartitions(List<CollectionPartition> collectionPartitions, ValueWithLabel newPrototypeTypeValue) {
		return collectionPartitions.stream()
				.filter(collectionPartition -> hasNewType(newPrototypeTypeValue, collectionPartition))
				.map(collectionPartition -> {
					CollectionPartitionBuilder partitionBuilder = collectionPartition.copy();
					// Looked up by label within this partition's own options, so the value set is
					// the partition's option and not the prototype's.
					ValueWithLabel newTypeValue = getNewType(collectionPartition, newPrototypeTypeValue);
					partitionBuilder.setAttribute(getTypeField(collectionPartition), newTypeValue);
					return partitionBuilder.create();
				})
				.collect(Collectors.toList());
	}
	
	/** Find the new type which has the same id as the prototype partition's current type */
	private @Nullable ValueWithLabel getNewType(CollectionPartition prototypePartition) {
		ValueWithLabel currentType = prototypePartition.getAttributeChecked(StandardFields.TYPE, ValueWithLabel.class);		
		// Example: the stored type has id 7 and label Defect, and the options now include id 7
		// labelled Bug, so the filter returns the Bug option.
		return collectionPartitionService.listOptions(prototypePartition, getTypeField(prototypePartition)).stream()
				.filter(newType -> newType.getId().equals(currentType.getId()))
				.findFirst()
				.orElse(null);
	}
	
	private boolean hasNewType(ValueWithLabel newPrototypeTypeValue, CollectionPartition collectionPartition) {
		return collectionPartitionService.listOptions(collectionPartition, getTypeField(collectionPartition)).stream()
				.anyMatch(newType -> newType.getLabel().equals(newPrototypeTypeValue.getLabel()));
	}
	
	/** Find the type option in collectionPartition which has the same label as the new type */
	private ValueWithLabel getNewType(CollectionPartition collectionPartition, ValueWithLabel prototypeNewType) {
		// findFirst().get() throws when no option has the label, and this method is reached only
		// after hasNewType found one for the same partition.
		return collectionPartitionService.listOptions(collectionPartition, getTypeField(collectionPartition)).stream()
				.filter(newType -> newType.getLabel().equals(prototypeNewType.getLabel()))
				.findFirst()
				.get();
	}
	
	/** Is the current type of the prototype partition a valid option? */
	private boolean currentTypeMatches(CollectionPartition prototypePartition) {
		// Compares by label, so a type whose id is unchanged but whose label changed no longer
		// matches, and that mismatch is what flags a rename.
		ValueWithLabel currentType = prototypePartition.getAttributeChecked(getTypeField(prototypePartition));		
		return collectionPartitionService.listOptions(prototypePartition, getTypeField(prototypePartition)).stream()
					.anyMatch(typeOption -> typeOption.getLabel().equals(currentType.getLabel()));
	}
	
	private boolean supportsTypeAndProject(CollectionPartition prototypePartition) {
		// Both fields must exist in the schema; only their presence is checked here.
		return prototypePartition.getSchema().hasField(StandardFields.TYPE)
				&& prototypePartition.getSchema().hasField(StandardFields.PROJECT);
	}
	
	private Field<ValueWithLabel> getTypeField(CollectionPartition collectionPartition) {
		return collectionPartition.getSchema().getFieldChecked(StandardFields.TYPE, ValueWithLabel.class);
	}
}
