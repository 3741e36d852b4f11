/*
 * Converts value-transformation configurations between the REST model and the service model in
 * both directions. Each direction tests the runtime type with a chain of instanceof checks.
 * Mapping types and rich text go to their dedicated converters, while the collection,
 * concatenation and path-extraction types are built inline. A type not covered by any branch ends
 * in an IllegalArgumentException.
 */
package com.selvovo.internal.services.rest.converters.transformations;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration;
import com.selvovo.hub.transform.PathExtractionTransformationConfiguration;
import com.selvovo.hub.transform.RichTextOrStringToStringConcatTransformationConfiguration;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformationCollectionConfiguration;
import com.selvovo.hub.transform.ValueTransformationConfiguration;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;
import com.selvovo.services.rest.model.RestArtifactHandleToValueWithLabelMappingConfiguration;
import com.selvovo.services.rest.model.RestPathExtractionTransformationConfiguration;
import com.selvovo.services.rest.model.RestRichTextOrStringToStringConcatTransformationConfiguration;
import com.selvovo.services.rest.model.RestRichTextTransformationConfiguration;
import com.selvovo.services.rest.model.RestValueTransformationCollectionConfiguration;
import com.selvovo.services.rest.model.RestValueTransformationConfiguration;
import com.selvovo.services.rest.model.RestValueWithLabelToArtifactHandleMappingConfiguration;
import com.selvovo.services.rest.model.RestValueWithLabelToValueWithLabelMappingConfiguration;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ValueTransformationConfigurationConverter {

    /**
     * The four delegate converters are set once in the constructor and only read afterwards.
     */
    private final ArtifactHandleToValueMappingConfigurationConverter handleToValueConverter;
    private final ValueToArtifactHandleMappingConfigurationConverter valueToHandleConverter;
    private final ValueWithLabelToValueWithLabelMappingConfigurationConverter valueToValueConverter;
    private final RichTextTransformationConfigurationConverter richTextValueConverter;

    @Inject
    ValueTransformationConfigurationConverter(
            ArtifactHandleToValueMappingConfigurationConverter handleToValueConverter,
            ValueToArtifactHandleMappingConfigurationConverter valueToHandleConverter,
            ValueWithLabelToValueWithLabelMappingConfigurationConverter valueToValueConverter,
            RichTextTransformationConfigurationConverter richTextValueConverter) {
        this.handleToValueConverter = handleToValueConverter;
        this.valueToHandleConverter = valueToHandleConverter;
        this.valueToValueConverter = valueToValueConverter;
        this.richTextValueConverter = richTextValueConverter;

    }

    /**
     * Branches are tested in order and the first match returns, so an object that is an instance
     * of several listed types is handled by the earliest branch. repositoryHandle is used only by
     * the three mapping converters.
     */
    public ValueTransformationConfiguration convertToService(RestValueTransformationConfiguration configuration,
            ArtifactRepositoryHandle repositoryHandle) {

        if (configuration instanceof RestValueWithLabelToValueWithLabelMappingConfiguration) {
            return valueToValueConverter.convertToService(
                    (RestValueWithLabelToValueWithLabelMappingConfiguration) configuration, repositoryHandle);
        }
        if (configuration instanceof RestValueWithLabelToArtifactHandleMappingConfiguration) {
            return valueToHandleConverter.convertToService(
                    (RestValueWithLabelToArtifactHandleMappingConfiguration) configuration, repositoryHandle);
        }
        if (configuration instanceof RestArtifactHandleToValueWithLabelMappingConfiguration) {
            return handleToValueConverter.convertToService(
                    (RestArtifactHandleToValueWithLabelMappingConfiguration) configuration, repositoryHandle);
        }
        // The collection id must be non-null; a null id throws a NullPointerException from
        // Preconditions rather than a validation error.
        if (configuration instanceof RestValueTransformationCollectionConfiguration) {
            return new ValueTransformationCollectionConfiguration(Preconditions.checkNotNull(((RestValueTransformationCollectionConfiguration) configuration)
                    .getCollectionId()));
        }
        // Rich-text conversion does not take the repository handle, and its markup language names
        // are validated inside the delegate.
        if (configuration instanceof RestRichTextTransformationConfiguration) {
            return richTextValueConverter.convertToService((RestRichTextTransformationConfiguration) configuration);
        }
        // A null format string is rejected through WebServicePreconditions with the given message;
        // otherwise the string is passed on without further checks.
        if (configuration instanceof RestRichTextOrStringToStringConcatTransformationConfiguration) {
            String formatString = WebServicePreconditions.validateNotNull(
                            ((RestRichTextOrStringToStringConcatTransformationConfiguration) configuration)
                                    .getFormatString(),
                            "must provide format string");
            return new RichTextOrStringToStringConcatTransformationConfiguration(formatString);
        }
        // Delimiter and default value are both required and are checked in that order, so when
        // both are null the delimiter message is reported. The item offset and the from-start flag
        // are copied without checks.
        if (configuration instanceof RestPathExtractionTransformationConfiguration) {
            RestPathExtractionTransformationConfiguration pathConfiguration =
                    (RestPathExtractionTransformationConfiguration) configuration;

            String delimiter = WebServicePreconditions.validateNotNull(pathConfiguration.getDelimiter(),
                    "must provide delimiter");
            int itemOffset = (pathConfiguration.getItemOffset());
            String defaultValue = WebServicePreconditions.validateNotNull(pathConfiguration.getDefaultValue(),
                    "must provide default value");
            return new PathExtractionTransformationConfiguration(delimiter, itemOffset,
                    pathConfiguration.isFromStart(), defaultValue);
        }

        // Reached when the configuration matches none of the seven types above, including when it
        // is null, since instanceof is false for null.
        throw new IllegalArgumentException("Unsupported RestValueTransformationConfiguration type");
    }

    /**
     * Mirror of convertToService on the service side, with the same first-match ordering and a
     * final IllegalArgumentException for an unknown type or null.
     */
    public RestValueTransformationConfiguration convertToRest(ValueTransformationConfiguration configuration) {
        // The three mapping types go to their dedicated converters, which need no repository
        // handle in this direction.
        if (configuration instanceof ValueWithLabelMappingConfiguration) {
            return valueToValueConverter.convertToRest((ValueWithLabelMappingConfiguration) configuration);
        }
        if (configuration instanceof ArtifactHandleToValueMappingConfiguration) {
            return handleToValueConverter.convertToRest((ArtifactHandleToValueMappingConfiguration) configuration);
        }
        if (configuration instanceof ValueToArtifactHandleMappingConfiguration) {
            return valueToHandleConverter.convertToRest((ValueToArtifactHandleMappingConfiguration) configuration);
        }
        // An absent collection id becomes null in the REST object, so this direction tolerates a
        // missing id while convertToService rejects it.
        if (configuration instanceof ValueTransformationCollectionConfiguration) {
            Optional<String> collectionId =
                    ((ValueTransformationCollectionConfiguration) configuration).getCollectionId();
            return new RestValueTransformationCollectionConfiguration(collectionId.orElse(null));
        }
        if (configuration instanceof RichTextTransformationConfiguration) {
            return richTextValueConverter.convertToRest((RichTextTransformationConfiguration) configuration);
        }
        if (configuration instanceof RichTextOrStringToStringConcatTransformationConfiguration) {
            return new RestRichTextOrStringToStringConcatTransformationConfiguration(
                    ((RichTextOrStringToStringConcatTransformationConfiguration) configuration).getFormatString());
        }
        // All four path settings are copied field by field with no checks, matching the fields
        // that convertToService validates or copies.
        if (configuration instanceof PathExtractionTransformationConfiguration) {
            PathExtractionTransformationConfiguration pathConfiguration =
                    (PathExtractionTransformationConfiguration) configuration;
            return new RestPathExtractionTransformationConfiguration(pathConfiguration.getDelimiter(),
                    pathConfiguration.getItemOffset(),
                    pathConfiguration.isFromStart(), pathConfiguration.getDefaultValue());
        }

        throw new IllegalArgumentException("Unsupported ValueMappingConfiguration type");
    }
}
