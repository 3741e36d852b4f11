/*
 * Base for configuration changes that move a document from one version to another. The string form
 * is deserialized into a ConfigurationModel, the subclass edits that model in place, and the same
 * model is serialized back. Subclasses therefore work on JSON objects and never on raw text.
 */
package com.selvovo.internal.services.configuration.serialization;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.spi.ConfigurationVersion;

public abstract class VersionedConfigurationChange implements ConfigurationChange {

    private final ConfigurationVersion sourceVersion;
    private final ConfigurationVersion targetVersion;
    private final ConfigurationModelService configurationModelService;

    public VersionedConfigurationChange(ConfigurationModelService configurationModelService,
            ConfigurationVersion sourceVersion, ConfigurationVersion targetVersion) {
        this.configurationModelService = Preconditions.checkNotNull(configurationModelService);
        this.sourceVersion = Preconditions.checkNotNull(sourceVersion);
        this.targetVersion = Preconditions.checkNotNull(targetVersion);
        // A change must move between two different versions; equal source and target are rejected
        // at construction.
        Preconditions.checkArgument(!sourceVersion.equals(targetVersion));
    }

    @Override
    public String apply(String configuration) {
        ConfigurationModel configurationModel = configurationModelService.deserialize(configuration);
        apply(configurationModel);
        return configurationModelService.serialize(configurationModel);

    }

    protected abstract void apply(ConfigurationModel configurationModel);

    public ConfigurationVersion getSourceVersion() {
        return sourceVersion;
    }

    public ConfigurationVersion getTargetVersion() {
        return targetVersion;
    }

}
