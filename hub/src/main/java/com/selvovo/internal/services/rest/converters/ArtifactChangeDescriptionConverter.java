/*
 * Maps a change description to REST by converting each field change in turn. A field change keeps
 * its new value as is. Its field descriptor becomes null when absent, and so does its original
 * value. Its change type is matched to the REST enum by constant name.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.ArtifactChangeDescription;
import com.selvovo.hub.artifactevent.ChangeDescription;
import com.selvovo.services.rest.model.RestArtifactChangeDescription;
import com.selvovo.services.rest.model.RestFieldChangeDescription;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactChangeDescriptionConverter {

    private final FieldDescriptorConverter fieldDescriptorConverter;

    @Inject
    ArtifactChangeDescriptionConverter(FieldDescriptorConverter fieldDescriptorConverter) {
        this.fieldDescriptorConverter = Preconditions.checkNotNull(fieldDescriptorConverter);
    }

    RestArtifactChangeDescription toRest(ArtifactChangeDescription description) {
        return new RestArtifactChangeDescription(fieldChanges(description));
    }

    /**
     * Keeps the order of the field changes, one REST entry per change.
     */
    private List<RestFieldChangeDescription> fieldChanges(ArtifactChangeDescription description) {
        return (List) description.getFieldChanges().stream()
                .map(this::toRest)
                .collect(Collectors.toList());
    }

    /**
     * An absent field gives a null descriptor and an absent original value gives null; the new
     * value is passed through unchanged.
     */
    RestFieldChangeDescription toRest(ChangeDescription description) {
        return new RestFieldChangeDescription(description.getField().map(fieldDescriptorConverter::toRestModelFieldDescriptor).orElse(null),
                toRest(description.getType()),
                description.getOriginalValue().orElse(null),
                description.getNewValue());
    }

    /**
     * Both enums must share constant names, because a type with no REST constant of the same name
     * makes valueOf throw IllegalArgumentException.
     */
    RestFieldChangeDescription.RestChangeType toRest(ChangeDescription.ChangeType type) {
        return RestFieldChangeDescription.RestChangeType.valueOf(type.name());
    }
}
