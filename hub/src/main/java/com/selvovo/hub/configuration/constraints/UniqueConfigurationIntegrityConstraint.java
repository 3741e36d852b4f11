/*
 * Rejects a created or updated element of type T by throwing ValidationException when another
 * stored element of the same type already has its unique value. Subclasses supply the value to
 * compare and the status to report. Deletes do nothing, and both consequence methods always return
 * an empty list.
 */
package com.selvovo.hub.configuration.constraints;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.ConfigurationPersistenceService;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public abstract class UniqueConfigurationIntegrityConstraint<T> implements ConfigurationIntegrityConstraint {

    /**
     * Decides which elements this constraint applies to, selects the persistence service to
     * search, and filters its listed elements.
     */
    private final Class<T> classOfConfiguration;

    protected UniqueConfigurationIntegrityConstraint(Class<T> classOfConfiguration) {
        this.classOfConfiguration = Preconditions.checkNotNull(classOfConfiguration, "Must provide a classOfConfiguration");
    }

    /**
     * Return the value that should be unique. Conflicts will be found by searching for this value.
     * 
     * If the returned value is null or the empty string, no uniqueness check is done.
     */
    @Nullable
    protected abstract String getValue(T configurationElement);

    protected abstract ValidationStatus createUniqueConstraintViolationStatus(T configurationElement);

    @Override
    public void entityCreated(ConfigurationManagementService configurationManagementService, Object element) {
        applyUniqueConstraint(configurationManagementService, element);
    }

    @Override
    public void entityUpdated(ConfigurationManagementService configurationManagementService, Object element, Object originalElement) {
        applyUniqueConstraint(configurationManagementService, element);
    }

    /**
     * Elements whose runtime class is neither T nor a subtype of it are skipped silently; the
     * unchecked cast below relies on this test.
     */
    void applyUniqueConstraint(ConfigurationManagementService configurationManagementService, Object element) {
        if (classOfConfiguration.isAssignableFrom(element.getClass())) {
            enforceUniqueConstraint(configurationManagementService, (T) element);
        }
    }

    void enforceUniqueConstraint(ConfigurationManagementService configurationManagementService,
            T configurationElement) {
        String value = getValue(configurationElement);
        // A null or empty value means no check, so for example an element with no name set never
        // conflicts.
        if (value == null || value.isEmpty()) {
            return;
        }
        // The listed elements are filtered to T before any values are compared.
        ConfigurationPersistenceService<?> configurationService = configurationManagementService
                .getEffectiveConfigurationPersistenceService(classOfConfiguration);

        if (TypedStream.from(configurationService.list())
                .filter(classOfConfiguration)
                .anyMatch(element -> (!element.equals(configurationElement) && value.equals(getValue(element))))) {
            throw new ValidationException(createUniqueConstraintViolationStatus(configurationElement));
        }
    }

    @Override
    public void entityDeleted(ConfigurationManagementService configurationManagementService, Object element) {
        // no action required
    }

    @Override
    public List<ConfigurationChangeConsequence> getDeleteElementConsequences(
            ConfigurationManagementService configurationManagementService, Object element) {
        // no consequences
        return ImmutableList.of();
    }

    @Override
    public List<ConfigurationChangeConsequence> getUpdateElementConsequences(
            ConfigurationManagementService configurationManagementService, Object updatedElement) {
        // no consequences
        return ImmutableList.of();
    }
}
