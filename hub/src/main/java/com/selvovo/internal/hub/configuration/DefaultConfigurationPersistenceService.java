/*
 * Gives generic retrieve, list, create, update and delete access to one configuration entity type,
 * selected by the class that the ConfigurationType reports. Reads pass a ReadOperation to
 * operationContext.read, which scans that class's entity list. Writes pass a WriteOperation or
 * DeleteOperation to operationContext.write. In those operations, perform changes the list it is
 * given and returns a ConfigurationDelta, while createDelta builds the same kind of delta from a
 * configuration without changing it. Entities are chosen by ConfigurationPredicate: create rejects
 * duplicates with DuplicateEntityException, and update and delete throw NotFoundException for no
 * match and IllegalStateException for several.
 */
package com.selvovo.internal.hub.configuration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.ConfigurationPredicate;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationUpdateDelta;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Default implementation of the ConfigurationPersistenceService.
 * 
 */
class DefaultConfigurationPersistenceService<T> implements ConfigurationPersistenceService<T> {

    private final ConfigurationServiceOperationContext operationContext;
    private final ConfigurationType configurationType;

    private final Class<T> classOfConfiguration;

    @SuppressWarnings("unchecked")
    public DefaultConfigurationPersistenceService(ConfigurationServiceOperationContext operationContext,
            ConfigurationType configurationType) {
        this.operationContext = checkNotNull(operationContext);
        this.configurationType = checkNotNull(configurationType);
        // The cast is unchecked, so nothing here verifies that T agrees with the class the
        // ConfigurationType reports; callers must pair them.
        this.classOfConfiguration = (Class<T>) checkNotNull(configurationType.getConfigurationClass());
    }

    ConfigurationServiceOperationContext getOperationContext() {
        return operationContext;
    }

    ConfigurationType getConfigurationType() {
        return configurationType;
    }

    @Override
    @NonNull
    public T retrieve(final ConfigurationPredicate<T> matchingPredicate) throws NotFoundException {
        // Returns the first entity in list order that matches; later matches are ignored rather
        // than reported.
        checkMatchingPredicate(matchingPredicate);

        return operationContext.read(new ReadOperation<T>() {

            @Override
            public @NonNull T perform(Configuration configuration) {
                List<T> entities = configuration.getEntities(classOfConfiguration);
                for (T entry : entities) {
                    if (matchingPredicate.apply(entry)) {
                        return entry;
                    }
                }

                // Reached only when no entity in the list matches, including when the list is
                // empty.
                throw notFoundException(matchingPredicate);
            }

        });
    }

    @Override
    public void create(final ConfigurationPredicate<T> duplicateEntityPredicate, final T entity)
            throws DuplicateEntityException {

        checkNotNull(duplicateEntityPredicate, "Must provide a duplicateEntityPredicate");
        checkNotNull(entity, "Must provide a %s", configurationType.getTypeLabel());

        // The duplicate test uses the caller's predicate, not equals, so two entities count as
        // duplicates exactly when the predicate says so.
        operationContext.write(new WriteOperation() {

            @Override
            public ConfigurationDelta perform(Configuration configuration) {
                List<T> entities = configuration.getEntities(classOfConfiguration);
                for (T entry : entities) {
                    if (duplicateEntityPredicate.apply(entry)) {
                        // Thrown before anything is added, so a rejected create leaves the entity
                        // list unchanged.
                        throw new DuplicateEntityException(MessageFormat.format(
                                "{0} {1} cannot be created because it already exists", configurationType.getTypeLabel(),
                                duplicateEntityPredicate));
                    }
                }
                // The new entity is stored only by adding it to the list that getEntities returns,
                // so this relies on that list being the configuration's own mutable list.
                entities.add(entity);
                // Reuses createDelta so that perform and createDelta report the same delta,
                // listing just the new entity.
                return createDelta(configuration);
            }

            @Override
            public ConfigurationDelta createDelta(Configuration configuration) {
                return ConfigurationDelta.createWithCreatedElements(ImmutableList.of(entity));
            }

        });
    }

    @Override
    public void update(final ConfigurationPredicate<T> existingEntityPredicate, final T entity)
            throws NotFoundException, DuplicateEntityException {

        checkNotNull(existingEntityPredicate, "Must provide a existingEntityPredicate");
        checkNotNull(entity, "Must provide a %s", configurationType.getTypeLabel());

        operationContext.write(new WriteOperation() {

            @Override
            public ConfigurationDelta perform(Configuration configuration) {

                // The snapshot is taken before any replacement, because createDelta looks up the
                // original entity by predicate, and the live list will hold only the new entity,
                // which may no longer match.
                Configuration originalConfiguration = configuration.immutableCopy();

                boolean found = false;
                List<T> entities = configuration.getEntities(classOfConfiguration);
                for (T entry : entities) {
                    if (existingEntityPredicate.apply(entry)) {
                        // A second match throws, so update needs the predicate to select exactly
                        // one entity.
                        if (found) {
                            throw tooManyMatchingElementsException(existingEntityPredicate);
                        }
                        // else
                        found = true;
                        // indexOf locates the position by equals, and set replaces in place
                        // without changing the list size, so the loop keeps going over the
                        // remaining entries.
                        int index = entities.indexOf(entry);
                        entities.set(index, entity);
                    }
                }

                if (found) {
                    return createDelta(originalConfiguration);
                }
                // else
                throw notFoundException(existingEntityPredicate);
            }

            @Override
            public ConfigurationDelta createDelta(Configuration configuration) {
                // Given the pre-update snapshot, this finds the entity that is being replaced. For
                // example, if entity A is replaced by A2, the delta pairs new A2 with original A.
                T original = findMatchingEntities(configuration, existingEntityPredicate).stream().findFirst()
                        .orElseThrow(() -> notFoundException(existingEntityPredicate));

                ConfigurationUpdateDelta updateDelta = new ConfigurationUpdateDelta(entity, original);
                return ConfigurationDelta.createWithUpdatedElements(ImmutableList.of(updateDelta));
            }

        });
    }

    @Override
    public void delete(final ConfigurationPredicate<T> matchingPredicate) {
        checkMatchingPredicate(matchingPredicate);

        operationContext.write(new DeleteOperation() {
            @Override
            public ConfigurationDelta perform(Configuration configuration) {
                // perform removes every match first and then checks the count, while createDelta
                // only looks and then checks.
                List<T> removedEntities = deleteMatchingEntities(configuration, matchingPredicate);
                checkRemovedEntities(removedEntities);
                return ConfigurationDelta.createWithRemovedElements(removedEntities);
            }

            @Override
            public ConfigurationDelta createDelta(Configuration configuration) {
                List<T> removedEntities = findMatchingEntities(configuration, matchingPredicate);
                checkRemovedEntities(removedEntities);
                return ConfigurationDelta.createWithRemovedElements(removedEntities);
            }

            // Requires exactly one match: an empty list gives NotFoundException, and two or more,
            // say 2, give IllegalStateException.
            private void checkRemovedEntities(List<T> removedEntities) {
                if (removedEntities.isEmpty()) {
                    throw notFoundException(matchingPredicate);
                }
                if (removedEntities.size() > 1) {
                    throw tooManyMatchingElementsException(matchingPredicate);
                }
            }
        });
    }

    @Override
    public void deleteAll(final ConfigurationPredicate<T> matchingPredicate) {
        checkMatchingPredicate(matchingPredicate);

        operationContext.write(new DeleteOperation() {
            @Override
            public ConfigurationDelta perform(Configuration configuration) {
                return ConfigurationDelta.createWithRemovedElements(deleteMatchingEntities(configuration,
                        matchingPredicate));
            }

            @Override
            public ConfigurationDelta createDelta(Configuration configuration) {
                return ConfigurationDelta.createWithRemovedElements(findMatchingEntities(configuration,
                        matchingPredicate));
            }

        });
    }

    private void checkMatchingPredicate(ConfigurationPredicate<T> matchingPredicate) {
        checkNotNull(matchingPredicate, "Must provide a matchingPredicate");
    }

    private NotFoundException notFoundException(ConfigurationPredicate<T> matchingPredicate) {
        // The message joins the type label with the predicate's toString, giving "<label>
        // <predicate> not found".
        return new NotFoundException(MessageFormat.format("{0} {1} not found", configurationType.getTypeLabel(),
                matchingPredicate));
    }

    private IllegalStateException tooManyMatchingElementsException(ConfigurationPredicate<T> existingEntityPredicate) {
        return new IllegalStateException(MessageFormat.format("Too many {0} elements match {1}",
                configurationType.getTypeLabel(), existingEntityPredicate));
    }

    private List<T> deleteMatchingEntities(Configuration configuration, ConfigurationPredicate<T> matchingPredicate) {
        List<T> removed = findMatchingEntities(configuration, matchingPredicate);
        // Matches are collected before removal, and removeAll then removes by equals, so any
        // element equal to a matched one is dropped as well.
        List<T> entities = configuration.getEntities(classOfConfiguration);
        entities.removeAll(removed);
        return removed;
    }

    private List<T> findMatchingEntities(Configuration configuration, ConfigurationPredicate<T> matchingPredicate) {
        List<T> found = new ArrayList<>();
        List<T> entities = configuration.getEntities(classOfConfiguration);
        // Iterates an ImmutableList snapshot rather than the live list; Guava's copyOf rejects
        // null elements, so a null in the list throws NullPointerException here.
        for (T entry : ImmutableList.copyOf(entities)) {
            if (matchingPredicate.apply(entry)) {
                found.add(entry);
            }
        }
        return found;
    }

    @Override
    public List<T> list() {
        return operationContext.read(new ReadOperation<List<T>>() {
            @Override
            public List<T> perform(Configuration configuration) {
                // An immutable copy is returned, so callers cannot change the stored configuration
                // through the result.
                return ImmutableList.copyOf(configuration.getEntities(classOfConfiguration));
            };
        });
    }

    @Override
    public List<T> list(final ConfigurationPredicate<T> matchingPredicate) {
        checkMatchingPredicate(matchingPredicate);
        return operationContext.read(new ReadOperation<List<T>>() {
            @Override
            public List<T> perform(Configuration configuration) {
                // Matches are collected in list order and then frozen with ImmutableList.copyOf.
                List<T> result = new ArrayList<>();
                for (T t : configuration.getEntities(classOfConfiguration)) {
                    if (matchingPredicate.apply(t)) {
                        result.add(t);
                    }
                }
                return ImmutableList.copyOf(result);
            };
        });
    }

}
