/*
 * Decides whether a field's option list is sent in a REST response and supplies that list.
 * withOptions returns a strategy that reads options for a given entity from an OptionsProvider,
 * and withoutOptions returns one that turns options off. Callers must check includeOptions before
 * calling listOptions, because the withoutOptions strategy throws otherwise.
 */
package com.selvovo.services.rest.model.converters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.UniqueOptionsProvider;

/**
 * Strategy for retrieving options
 */
public abstract class OptionsStrategy {
    /**
     * Lists a field's options only when the entity already has a value for every field the given
     * field depends on.
     */
    static class DelegatingEntityOptionsStrategy extends OptionsStrategy {

        private final Entity entity;
        private final OptionsProvider delegate;

        public DelegatingEntityOptionsStrategy(Entity entity, OptionsProvider optionsProvider) {
            this.entity = checkNotNull(entity, "Must provide an entity");
            // The given provider is wrapped through UniqueOptionsProvider.create, and getDelegate
            // returns that wrapper rather than the original provider.
            this.delegate = UniqueOptionsProvider.create(optionsProvider);
        }

        @Override
        public boolean includeOptions() {
            return true;
        }

        @Override
        public Options listOptions(Field<?> field) {
            // For example, a field depending on a field that is still empty on the entity gets no
            // options, while a field with no dependencies always goes to the provider, since
            // allMatch on an empty stream is true.
            if (hasAllDependentFieldValues(field, entity)) {
                return delegate.listOptions(entity, field);
            } else {
                // Returns an empty Options rather than null, so callers can iterate the result
                // either way.
                return Options.create(new ValueWithLabel[0]);
            }
        }

        private boolean hasAllDependentFieldValues(Field<?> field, Entity entity) {
            return field.dependencies().stream()
                    .allMatch(depField -> !entity.isAttributeEmpty(depField));
        }

        OptionsProvider getDelegate() {
            return delegate;
        }
    }

    public static OptionsStrategy withOptions(Entity entity, OptionsProvider optionsProvider) {
        return new DelegatingEntityOptionsStrategy(entity, optionsProvider);
    }

    public static OptionsStrategy withoutOptions() {
        return new OptionsStrategy() {

            @Override
            public boolean includeOptions() {
                return false;
            }

            @Override
            public Options listOptions(Field<?> field) {
                // Signals a call order error: this strategy never has options.
                throw new IllegalStateException("No options available.  "
                        + "Call includeOptions first to check if options should be used or not");
            }
        };
    }

    public abstract boolean includeOptions();

    public abstract Options listOptions(Field<?> field);
}
