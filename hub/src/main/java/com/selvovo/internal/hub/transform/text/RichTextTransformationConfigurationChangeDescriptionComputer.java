/*
 * Builds readable change descriptions for rich-text transformations by comparing the source and
 * target markup language names held in their configurations. The two-argument entry point reports
 * both names of one transformation as plain values. The three-argument one compares a
 * transformation with its original and adds an entry only for a side whose name differs. Both read
 * names through getMarkupLanguageName, which takes the configuration from a copied builder and
 * yields empty when it is not a RichTextTransformationConfiguration. Both add the Source entry
 * before the Target entry.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.SingleChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.UpdatedChangedValue;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.description.ValueTransformationConfigurationChangeDescriptionComputer;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.springframework.stereotype.Component;

@Component
public class RichTextTransformationConfigurationChangeDescriptionComputer implements
        ValueTransformationConfigurationChangeDescriptionComputer {

    @Override
    public List<ConfigurationElementDeltaChangeDescription> computeTransformConfigurationChangeDescription(
            String summaryPrefix, ValueTransformation<?, ?> transformation,
            ValueTransformation<?, ?> originalTransformation) {

        // The result holds zero, one or two entries. For example, with prefix "Field" and only the
        // target name changed, it holds one entry summarised as "Field Target Transform Text
        // Markup Updated".
        Builder<ConfigurationElementDeltaChangeDescription> changes = ImmutableList.builder();

        changes.addAll(createDescriptionIfConfigurationChanged(
                MessageFormat.format("{0} Source", summaryPrefix),
                transformation,
                originalTransformation,
                RichTextTransformationConfiguration::getSourceMarkupLanguageName));

        changes.addAll(createDescriptionIfConfigurationChanged(
                MessageFormat.format("{0} Target", summaryPrefix),
                transformation,
                originalTransformation,
                RichTextTransformationConfiguration::getTargetMarkupLanguageName));

        return changes.build();
    }

    @Override
    public List<ConfigurationElementDeltaChangeDescription> computeTransformConfigurationChangeDescription(
            String summaryPrefix, ValueTransformation<?, ?> transformation) {
        Builder<ConfigurationElementDeltaChangeDescription> changes = ImmutableList.builder();

        changes.addAll(createDescription(
                MessageFormat.format("{0} Source", summaryPrefix),
                transformation,
                RichTextTransformationConfiguration::getSourceMarkupLanguageName));

        changes.addAll(createDescription(
                MessageFormat.format("{0} Target", summaryPrefix),
                transformation,
                RichTextTransformationConfiguration::getTargetMarkupLanguageName));

        return changes.build();
    }

    @Override
    public boolean isApplicable(ValueTransformation<?, ?> transformation) {
        // This is exact class equality, so a configuration type that only subclasses
        // RichTextTransformationConfiguration is not treated as applicable.
        return RichTextTransformationConfiguration.class.equals(transformation.copy().getConfigurationType());
    }

    /**
     * An absent name on either side becomes null, so going from no name to a name, or back, still
     * counts as a change and is reported with null as the old or new value; when both are absent
     * no entry is produced.
     */
    private List<ConfigurationElementDeltaChangeDescription> createDescriptionIfConfigurationChanged(
            String summaryPrefix,
            ValueTransformation<?, ?> transformation,
            ValueTransformation<?, ?> originalTransformation,
            Function<RichTextTransformationConfiguration, Optional<String>> getMarkupLanguageName) {

        String currentName = getMarkupLanguageName(transformation, getMarkupLanguageName)
                .orElse(null);

        String originalName = getMarkupLanguageName(originalTransformation, getMarkupLanguageName)
                .orElse(null);

        if (Objects.equals(currentName, originalName)) {
            return ImmutableList.of();
        }

        // trim drops surrounding spaces, such as the leading one that "{0} Source" leaves when the
        // prefix is blank.
        String summary = MessageFormat.format("{0} Transform Text Markup Updated", summaryPrefix).trim();

        return ImmutableList.of(
                new ConfigurationElementDeltaChangeDescription(
                        summary,
                        ImmutableList.of(
                                new UpdatedChangedValue(originalName, currentName))));
    }

    private List<ConfigurationElementDeltaChangeDescription> createDescription(
            String summaryPrefix,
            ValueTransformation<?, ?> transformation,
            Function<RichTextTransformationConfiguration, Optional<String>> getMarkupLanguageName) {

        // A present name yields a one-element list holding a SingleChangedValue. An absent name or
        // a configuration of another type yields an empty list, so nothing is reported for that
        // side.
        return getMarkupLanguageName(transformation, getMarkupLanguageName)
                .map(name -> {
                    String summary = MessageFormat.format("{0} Transform Text Markup", summaryPrefix).trim();
                    return new ConfigurationElementDeltaChangeDescription(
                            summary,
                            ImmutableList.of(new SingleChangedValue(name)));
                })
                .map(ImmutableList::of)
                .orElseGet(ImmutableList::of);
    }

    private Optional<String> getMarkupLanguageName(
            ValueTransformation<?, ?> transformation,
            Function<RichTextTransformationConfiguration, Optional<String>> getMarkupLanguageName) {

        // Optional.map turns a null copy or null configuration into empty, and the filter removes
        // other configuration types before the cast, so the cast cannot throw.
        return Optional.of(transformation)
                .map(ValueTransformation::copy)
                .map(ValueTransformationBuilder::getConfiguration)
                .filter(RichTextTransformationConfiguration.class::isInstance)
                .map(RichTextTransformationConfiguration.class::cast)
                .flatMap(getMarkupLanguageName);
    }

}
