/*
 * Enforces a reference from source configuration entities to target entities. The reference is
 * read reflectively through an accessor that yields a single target id, a List of ids, or null. On
 * create and update, every referenced id of a source element is looked up in the target's
 * persistence service. A missing target, or a repeated id in a list, becomes a
 * ValidationException. On delete, a scan builds ConfigurationChange records that are either
 * reported as ConfigurationChangeConsequence values or carried out by deleting the affected entity
 * or, for UPDATE, rewriting the source without the target id. Persistence lookups go through the
 * least specific configuration type of each model class.
 */
package com.selvovo.internal.hub.configuration.types;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.ConfigurationPredicate;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.internal.hub.configuration.reflection.Methods;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Reflective implementation of the {@link ConfigurationIntegrityConstraint} interface.
 * 
 * @param <S>
 *            the type of the source model class
 * @param <T>
 *            the type of the target model class
 */
class ReflectiveReferentialIntegrityConstraint<S, T> implements ConfigurationIntegrityConstraint {
	/**
	 * Used only to resolve the least specific configuration type in effectiveClassDescriptor.
	 */
	private final ConfigurationTypeService configurationTypes;

	private final ModelClassDescriptor<S> sourceClassDescriptor;

	private final ModelClassDescriptor<T> targetClassDescriptor;

	/**
	 * Action applied to each source that references a deleted target; the constructor rejects
	 * NONE, and UPDATE is the one value that creates sourcePropertyMutator.
	 */
	private final EntityAction targetDeleteConsequence;

	/**
	 * Invoked on a source element; its result is treated as a List of target ids when it is a
	 * List, otherwise as one id, and null means no reference.
	 */
	private final Method sourceReferenceAccessor;

	/**
	 * Non-null exactly when targetDeleteConsequence is UPDATE; removeTargetReferenceFromSource
	 * depends on that through checkNotNull.
	 */
	@Nullable
	private final ReflectiveModelPropertyMutatorStrategy<S> sourcePropertyMutator;

	/**
	 * Action applied to targets that a deleted source points at; NONE turns off that scan
	 * entirely, and UPDATE is rejected by the constructor.
	 */
	private final EntityAction sourceDeleteConsequence;

	private final LabelProvider labelProvider;

	/**
	 * One pending change: the affected element, the action to take on it, and the descriptor
	 * supplying its type label; E is S for an affected source and T for an affected target.
	 */
	private class ConfigurationChange<E> {
		final E configurationElement;
		final EntityAction entityAction;
		private final ModelClassDescriptor<E> modelClassDescriptor;

		protected ConfigurationChange(final E configurationElement, final EntityAction entityAction,
				final ModelClassDescriptor<E> modelClassDescriptor) {
			this.configurationElement = configurationElement;
			this.entityAction = entityAction;
			this.modelClassDescriptor = modelClassDescriptor;
		}

		/**
		 * Combines the descriptor's type label with the per-element label from labelProvider, so a
		 * preview can name each affected entity.
		 */
		ConfigurationChangeConsequence toConfigurationChangeConsequence() {
			return ConfigurationChangeConsequence.create(configurationElement, modelClassDescriptor.getTypeLabel(),
					labelProvider.getLabel(configurationElement), entityAction);
		}
	}

	/**
	 * The configuration class is cast unchecked to Class<S>; the argument checks run after the
	 * fields are set, so a rejected combination still throws from the constructor.
	 */
	@SuppressWarnings("unchecked")
	public ReflectiveReferentialIntegrityConstraint(ConfigurationTypeService configurationTypes,
			ConfigurationType sourceConfigurationType, Method sourceReferenceAccessor,
			ConfigurationType targetConfigurationType, EntityAction targetDeleteConsequence,
			EntityAction sourceDeleteConsequence, LabelProvider labelProvider) {
		this.configurationTypes = checkNotNull(configurationTypes);
		this.sourceClassDescriptor = new ModelClassDescriptor<S>(sourceConfigurationType);
		this.sourceReferenceAccessor = checkNotNull(sourceReferenceAccessor);
		this.targetClassDescriptor = new ModelClassDescriptor<T>(targetConfigurationType);
		this.targetDeleteConsequence = checkNotNull(targetDeleteConsequence);
		this.sourceDeleteConsequence = checkNotNull(sourceDeleteConsequence);
		// A mutator is needed only when referencing sources get rewritten rather than deleted.
		this.sourcePropertyMutator = targetDeleteConsequence == EntityAction.UPDATE ? new ReflectiveModelPropertyMutatorStrategy<S>(
				(Class<S>) sourceConfigurationType.getConfigurationClass(), sourceReferenceAccessor) : null;
		this.labelProvider = checkNotNull(labelProvider);
		checkArgument(targetDeleteConsequence != (EntityAction.NONE),
				"targetDeleteConsequence may not be %s", EntityAction.NONE);
		checkArgument(
				sourceDeleteConsequence != (EntityAction.UPDATE),
				"sourceDeleteConsequence may not be %s", EntityAction.UPDATE);
	}

	/**
	 * Creation and update both just revalidate the references held by the new state; the original
	 * element plays no part.
	 */
	@Override
	public void entityCreated(ConfigurationManagementService configurationManagementService, Object element) {
		validateReferences(configurationManagementService, element);
	}

	@Override
	public void entityUpdated(ConfigurationManagementService configurationManagementService, Object element,
			Object originalElement) {
		validateReferences(configurationManagementService, element);
	}

	/* package */void validateReferences(ConfigurationManagementService configurationManagementService, Object element) {
		// Instances of the source model class or its subclasses are checked; any other element
		// passes untouched, so this can be called for every entity.
		if (sourceClassDescriptor.getModelClass().isAssignableFrom(element.getClass())) {
			validateTargetReferences(configurationManagementService, effectiveClassDescriptor(targetClassDescriptor),
					Methods.invoke(sourceReferenceAccessor, element));
		}
	}

	/**
	 * Returns the given descriptor when its model class already is the least specific
	 * configuration class; otherwise a new descriptor for that base type, so a subclass resolves
	 * to its base type's persistence service.
	 */
	private ModelClassDescriptor<?> effectiveClassDescriptor(ModelClassDescriptor<?> classDescriptor) {
		// Polymorphism: use the least specific configuration type of the model class
		final ConfigurationType configurationType = configurationTypes
				.getLeastSpecificConfigurationType(classDescriptor.getModelClass());
		if (configurationType.getConfigurationClass().equals(classDescriptor.getModelClass())) {
			return classDescriptor;
		} else {
			return new ModelClassDescriptor(configurationType);
		}
	}

	private <V> void validateTargetReferences(ConfigurationManagementService configurationManagementService,
			ModelClassDescriptor<V> effectiveTargetClassDescriptor, @Nullable Object references) {
		// An unset reference has nothing to validate.
		if (references == null) {
			return;
		}
		try {
			ConfigurationPersistenceService<V> configurationService = configurationManagementService
					.getConfigurationPersistenceService(effectiveTargetClassDescriptor.getModelClass());
			// The result of retrieve is discarded; the call is made only so that a missing id
			// raises NotFoundException.
			if (references instanceof List) {
				validateMultipleTargetReferences(configurationService, effectiveTargetClassDescriptor, (List<?>) references);
			} else {
				configurationService.retrieve(effectiveTargetClassDescriptor.getIdPredicate(references));
			}
		} catch (NotFoundException e) {
			// A NotFoundException from either branch, including from inside the list loop, turns
			// into a ValidationException carrying its message and cause.
			final ValidationStatus validationStatus = new ValidationStatus();
			validationStatus.addError(e.getMessage(), e);
			throw new ValidationException(validationStatus);
		}
	}

	private <V> void validateMultipleTargetReferences(ConfigurationPersistenceService<V> configurationService,
			ModelClassDescriptor<V> effectiveTargetClassDescriptor, List<?> values) {
		// Explicitly disallow duplicate references for multi-value associations.
		Set<Object> uniqueReferences = Sets.newHashSet();
		// Each id is retrieved before the duplicate check, so a missing id fails first; for [a, b,
		// a] with both existing, the third element fails with the duplicate message.
		for (final Object reference : values) {
			configurationService.retrieve(effectiveTargetClassDescriptor.getIdPredicate(reference));
			if (!uniqueReferences.add(reference)) {
				throw ValidationStatus
						.builder()
						.add("{0} should not contain multiple references to the same {1}.",
								sourceClassDescriptor.getTypeLabel(), targetClassDescriptor.getTypeLabel())
						.toException();
			}
		}
	}

	/**
	 * Consequences are computed with the same scan used for previews, then performed one by one in
	 * list order.
	 */
	@Override
	public void entityDeleted(ConfigurationManagementService configurationManagementService, Object element) {
		final List<ConfigurationChange<?>> configurationChanges = getDeleteElementConfigurationChanges(
				configurationManagementService, element);
		for (final ConfigurationChange<?> consequence : configurationChanges) {
			perform(configurationManagementService, element, consequence);
		}
	}

	private void perform(ConfigurationManagementService configurationManagementService, Object element,
			ConfigurationChange<?> changeConsequence) {
		// DELETE and UPDATE are the only actions acted on; any other action is skipped.
		if (changeConsequence.entityAction == EntityAction.DELETE) {
			deleteEntity(configurationManagementService, effectiveClassDescriptor(sourceClassDescriptor),
					effectiveClassDescriptor(targetClassDescriptor), changeConsequence);
		} else if (changeConsequence.entityAction == EntityAction.UPDATE) {
			updateEntity(configurationManagementService, effectiveClassDescriptor(sourceClassDescriptor),
					changeConsequence, element);
		}
	}

	private <V> void updateEntity(ConfigurationManagementService configurationManagementService,
			ModelClassDescriptor<V> effectiveSourceClassDescriptor, ConfigurationChange<?> changeConsequence, Object element) {
		final ConfigurationPersistenceService<V> configurationService = configurationManagementService
				.getConfigurationPersistenceService(effectiveSourceClassDescriptor.getModelClass());
		// Here element is the deleted target, and its id is what gets removed from the source.
		final Object targetId = getTargetId(element);
		@SuppressWarnings("unchecked")
		final V updatedConfiguration = (V) removeTargetReferenceFromSource((ConfigurationChange<S>) changeConsequence,
				targetId);
		final ConfigurationPredicate<V> idPredicate = effectiveSourceClassDescriptor
				.getIdPredicate(getSourceId(changeConsequence));
		// The rewritten copy replaces the stored source matched by the source's own id.
		configurationService.update(idPredicate, updatedConfiguration);
	}

	/* package */S removeTargetReferenceFromSource(ConfigurationChange<?> changeConsequence, final Object targetId) {
		// Builds a copy of the source with the reference replaced: for a List, a copy without the
		// first occurrence of targetId, for example [a, b, c] minus b gives [a, c]; for a
		// single-valued reference, null.
		@SuppressWarnings("unchecked")
		final S source = (S) changeConsequence.configurationElement;

		Object newValue = null;
		Object reference = Methods.invoke(sourceReferenceAccessor, source);
		if (reference instanceof List) {
			final List<String> newValues = new ArrayList<String>((List) reference);
			newValues.remove(targetId);
			newValue = newValues;
		}

		// Fails with NullPointerException when no mutator exists, that is, when
		// targetDeleteConsequence is not UPDATE.
		return checkNotNull(sourcePropertyMutator).copyAndSetProperty(source, newValue);
	}

	private <U, V> void deleteEntity(ConfigurationManagementService configurationManagementService,
			ModelClassDescriptor<U> effectiveSourceClassDescriptor,
			ModelClassDescriptor<V> effectiveTargetClassDescriptor, ConfigurationChange<?> changeConsequence) {
		// The source class is tested first, so an element assignable to both model classes is
		// deleted as a source.
		if (sourceClassDescriptor.getModelClass().isAssignableFrom(changeConsequence.configurationElement.getClass())) {
			final Object sourceId = getSourceId(changeConsequence);
			final ConfigurationPersistenceService<U> configurationService = configurationManagementService
					.getConfigurationPersistenceService(effectiveSourceClassDescriptor.getModelClass());
			configurationService.delete(effectiveSourceClassDescriptor.getIdPredicate(sourceId));
		} else if (targetClassDescriptor.getModelClass().isAssignableFrom(
				changeConsequence.configurationElement.getClass())) {
			final Object targetId = getTargetId(changeConsequence.configurationElement);
			final ConfigurationPersistenceService<V> configurationService = configurationManagementService
					.getConfigurationPersistenceService(effectiveTargetClassDescriptor.getModelClass());
			configurationService.delete(effectiveTargetClassDescriptor.getIdPredicate(targetId));
		} else {
			// The change element belongs to neither model class.
			throw new IllegalStateException(changeConsequence.configurationElement.getClass().getName());
		}
	}

	@Override
	public List<ConfigurationChangeConsequence> getDeleteElementConsequences(
			ConfigurationManagementService configurationManagementService, Object element) {
		// Reports the same changes entityDeleted would perform, without performing them.
		return getDeleteElementConfigurationChanges(configurationManagementService, element).stream().map(
				configurationChangeTransformer()).collect(Collectors.toList());
	}

	@SuppressWarnings("unchecked")
	private List<ConfigurationChange<?>> getDeleteElementConfigurationChanges(
			ConfigurationManagementService configurationManagementService, Object element) {
		List<ConfigurationChange<?>> configurationChanges = new ArrayList<ConfigurationChange<?>>();
		// The target test comes first, so an element of a class matching both sides only triggers
		// the scan of sources.
		if (targetClassDescriptor.getModelClass().isAssignableFrom(element.getClass())) {
			final ConfigurationPersistenceService<? extends Object> configurationService = configurationManagementService
					.getEffectiveConfigurationPersistenceService(sourceClassDescriptor.getModelClass());
			// The listed entities may be of other classes; TypedStream.filter keeps only instances
			// of the source model class before each is inspected.
			TypedStream
					.from(configurationService.list())
					.filter(sourceClassDescriptor.getModelClass())
					.forEach(sourceCandidate -> {
						configurationChanges.addAll(createTargetConfigurationChanges(sourceCandidate, element));
					});
		} else if (sourceDeleteConsequence != EntityAction.NONE
				&& sourceClassDescriptor.getModelClass().isAssignableFrom(element.getClass())) {
			final ConfigurationPersistenceService<? extends Object> configurationService = configurationManagementService
					.getEffectiveConfigurationPersistenceService(targetClassDescriptor.getModelClass());
			TypedStream
					.from(configurationService.list())
					.filter(targetClassDescriptor.getModelClass())
					.forEach(targetCandidate -> {
						configurationChanges.addAll(createSourceDeleteConsequences(targetCandidate, element));
					});
		}
		// Empty when the element matches neither branch or nothing references it.
		return configurationChanges;
	}

	/**
	 * Create a deletion consequence for <code>targetCandidate</code>, if <code>sourceElement</code> points to
	 * <code>targetCandidate</code> via the defined sourceReferenceAccessor.
	 */
	private List<ConfigurationChange<T>> createSourceDeleteConsequences(T targetCandidate, Object sourceElement) {
		// A null reference needs no guard here: targetId.equals(null) is false, so the result is
		// empty.
		final Object reference = Methods.invoke(sourceReferenceAccessor, sourceElement);
		final Object targetId = getTargetId(targetCandidate);
		if (reference instanceof List) {
			// List membership and single-value matching both rely on equals between the stored ids
			// and the target's id.
			if (((List<?>) reference).contains(targetId)) {
				return ImmutableList.of(createSourceConfigurationChange(targetCandidate));
			}
		} else if (targetId.equals(reference)) {
			return ImmutableList.of(createSourceConfigurationChange(targetCandidate));
		}
		return ImmutableList.of();
	}

	private ConfigurationChange<T> createSourceConfigurationChange(T targetCandidate) {
		return new ConfigurationChange<T>(targetCandidate, sourceDeleteConsequence, targetClassDescriptor);
	}

	/**
	 * Create a deletion consequence for <code>sourceCandidate</code>, if <code>targetElement</code> is pointed to by
	 * <code>sourceCandidate</code> via the defined sourceReferenceAccessor.
	 */
	private List<ConfigurationChange<S>> createTargetConfigurationChanges(S sourceCandidate, Object targetElement) {
		final Object reference = Methods.invoke(sourceReferenceAccessor, sourceCandidate);
		// Sources without a reference can't point at the deleted target.
		if (reference == null) {
			return ImmutableList.of();
		}
		final Object targetId = getTargetId(targetElement);
		if (reference instanceof List) {
			if (((List<?>) reference).contains(targetId)) {
				return ImmutableList.of(createTargetConfigurationChange(sourceCandidate));
			}
		} else if (targetId.equals(reference)) {
			return ImmutableList.of(createTargetConfigurationChange(sourceCandidate));
		}
		return ImmutableList.of();
	}

	private ConfigurationChange<S> createTargetConfigurationChange(S sourceCandidate) {
		return new ConfigurationChange<S>(sourceCandidate, targetDeleteConsequence, sourceClassDescriptor);
	}

	@Override
	public List<ConfigurationChangeConsequence> getUpdateElementConsequences(
			ConfigurationManagementService configurationManagementService, Object updatedElement) {
		// No cascading updates
		return Collections.emptyList();
	}

	ModelClassDescriptor<S> getSourceClassDescriptor() {
		return sourceClassDescriptor;
	}

	ModelClassDescriptor<T> getTargetClassDescriptor() {
		return targetClassDescriptor;
	}

	EntityAction getTargetDeleteConsequence() {
		return targetDeleteConsequence;
	}

	EntityAction getSourceDeleteConsequence() {
		return sourceDeleteConsequence;
	}

	Method getSourceReferenceAccessor() {
		return sourceReferenceAccessor;
	}

	/**
	 * Casts unchecked; callers pass only changes whose element is a source, which deleteEntity
	 * checks with isAssignableFrom.
	 */
	private Object getSourceId(ConfigurationChange<?> changeConsequence) {
		return sourceClassDescriptor.getId((S) changeConsequence.configurationElement);
	}

	/**
	 * Casts unchecked; the id is read through the target descriptor, so a non-target argument
	 * fails there.
	 */
	private Object getTargetId(Object targetElement) {
		return targetClassDescriptor.getId((T) targetElement);
	}

	@Override
	public String toString() {
		// Shows the source and target simple class names and the accessor method name.
		return MoreObjects.toStringHelper(ReflectiveReferentialIntegrityConstraint.class)
			.add("source", sourceClassDescriptor.getModelClass().getSimpleName())
			.add("target", targetClassDescriptor.getModelClass().getSimpleName())
			.add("via", sourceReferenceAccessor.getName()).toString();
	}

	/**
	 * Guava's Function also serves as a java.util.function.Function, which lets stream().map
	 * accept it; null input fails fast through checkNotNull.
	 */
	private Function<ConfigurationChange<?>, ConfigurationChangeConsequence> configurationChangeTransformer() {
		return new Function<ConfigurationChange<?>, ConfigurationChangeConsequence>() {
			@Override
			public ConfigurationChangeConsequence apply(@Nullable ConfigurationChange<?> input) {
				return checkNotNull(input).toConfigurationChangeConsequence();
			}
		};
	}
}
