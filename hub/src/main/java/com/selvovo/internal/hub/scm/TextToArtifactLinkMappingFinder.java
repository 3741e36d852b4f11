/*
 * Searches a collection's from-model mapping for the first field mapping that turns plain or rich
 * text into one or more artifact links. A collection without a from-model mapping causes a
 * ValidationException rather than an empty result. Only the value transformation's source and
 * target types decide a match.
 */
package com.selvovo.internal.hub.scm;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.type.ValueType;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class TextToArtifactLinkMappingFinder {

    private final RepositoryCollectionArtifactAndModelMappingService mappingModelService;

    @Inject
    TextToArtifactLinkMappingFinder(RepositoryCollectionArtifactAndModelMappingService mappingModelService) {
        this.mappingModelService = mappingModelService;
    }

    /**
     * Field mappings are tested in their listed order. The first match wins, and an empty result
     * means no field converts text to links.
     */
    public Optional<FieldMapping> findMapping(RepositoryCollection collection) {
        return getMappingFromModel(collection).getArtifactMappings().getFieldMappings().stream()
                .filter(this::hasStringOrRichTextToArtifactLinkTransformation).findFirst();
    }

    private ArtifactAndModelMapping getMappingFromModel(RepositoryCollection collection) {
        return mappingModelService.getMappingFromModel(collection).orElseThrow(
                () -> newValidationExceptionForMappedFields(collection));
    }

    /**
     * The collection's name fills the {0} placeholder of the validation message.
     */
    private ValidationException newValidationExceptionForMappedFields(RepositoryCollection collection) {
        return new ValidationException(ValidationStatus.builder()
                .add("Collection {0} must have mapped fields.", collection.getName()).create());
    }

    /**
     * A mapping without a transformation never matches. The source must be exactly String or
     * RichText, and the target a single or multi-valued ArtifactLink.
     */
    private boolean hasStringOrRichTextToArtifactLinkTransformation(FieldMapping mapping) {
        ValueTransformation<?, ?> transformation = mapping.getValueTransformation();
        return transformation != null
                && (transformation.getSourceType().equals(ValueType.create(String.class)) || transformation
                        .getSourceType().equals(ValueType.create(RichText.class)))
                && (transformation.getTargetType().equals(ValueType.create(ArtifactLink.class)) || transformation
                        .getTargetType().equals(ValueType.createMultiValueType(ArtifactLink.class)));
    }

}
