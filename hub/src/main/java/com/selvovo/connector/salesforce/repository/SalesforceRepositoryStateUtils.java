/*
 * Stores and reads per-type Salesforce facts in repository state under keys built from a name.
 * Permission flags are keyed by sobject type name, and a type's name and label are keyed by its
 * record key prefix. Another operation fills these entries, and the read helpers here turn them
 * back into booleans or a ValueWithLabel.
 */
package com.selvovo.connector.salesforce.repository;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Static utilities for reading and writing repository state relating to an SF instance.
 */
public class SalesforceRepositoryStateUtils {

    /**
     * Holds the four capability flags of one sobject type, and is read only through the typeIs and
     * typeHas helpers below.
     */
    static class SobjectPermissions {
        private final boolean createable;
        private final boolean updateable;
        private final boolean deleteable;
        private final boolean hasActivityFeed;

        SobjectPermissions(boolean createable, boolean updateable, boolean deleteable, boolean hasActivityFeed) {
            this.createable = createable;
            this.updateable = updateable;
            this.deleteable = deleteable;
            this.hasActivityFeed = hasActivityFeed;
        }
    }

    /**
     * Holds the API name and display label that a key prefix resolves to.
     */
    @VisibleForTesting
    public static class SobjectNameAndLabel {
        private final String name;
        private final String label;

        @VisibleForTesting
        public SobjectNameAndLabel(String name, String label) {
            this.name = name;
            this.label = label;
        }

        ValueWithLabel toValueWithLabel() {
            return ValueWithLabel.create(name, label);
        }
    }

    /**
     * Builds the key from the type name, for example "Account" gives "sobj-Account.props".
     */
    protected static RepositoryStateKey<SobjectPermissions> getStateKeyForType(String typeName) {
        return RepositoryStateKey.createKey(MessageFormat.format("sobj-{0}.props", typeName), SobjectPermissions.class);
    }

    /**
     * The prefix is inserted as a string, for example "001" gives "keyPrefix-001.type".
     */
    public static RepositoryStateKey<SobjectNameAndLabel> getStateKeyForPrefix(String keyPrefix) {
        return RepositoryStateKey.createKey(MessageFormat.format("keyPrefix-{0}.type", keyPrefix),
                SobjectNameAndLabel.class);
    }

    /**
     * The type id of the ValueWithLabel must be the sobject name that was used when the
     * permissions were stored.
     */
    public static boolean typeIsCreateable(RepositoryState state, ValueWithLabel typeValue) {
        return state.get(getStateKeyForType(typeValue.getId())).createable;
    }

    public static boolean typeIsUpdateable(RepositoryState state, ValueWithLabel typeValue) {
        return state.get(getStateKeyForType(typeValue.getId())).updateable;
    }

    public static boolean typeIsDeletable(RepositoryState state, ValueWithLabel typeValue) {
        return state.get(getStateKeyForType(typeValue.getId())).deleteable;
    }

    public static boolean typeHasActivityFeed(RepositoryState state, ValueWithLabel typeValue) {
        return state.get(getStateKeyForType(typeValue.getId())).hasActivityFeed;
    }

    /**
     * Returns null when no type was stored for the prefix, for example a prefix that was skipped
     * as a duplicate.
     */
    @Nullable
    public static ValueWithLabel getTypeFromKeyPrefix(RepositoryState state, String keyPrefix) {
        RepositoryStateKey<SobjectNameAndLabel> key = SalesforceRepositoryStateUtils.getStateKeyForPrefix(keyPrefix);
        return state.hasStateFor(key) ? state.get(key).toValueWithLabel() : null;
    }
}
