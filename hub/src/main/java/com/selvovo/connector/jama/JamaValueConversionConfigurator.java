/*
 * Registers the Jama value conversion setup on a ValueConversionConfiguration: first the
 * null-value strategy, then converters, all by class. The private nested converters turn framework
 * values into the plain ids Jama data uses. ArtifactLink gives the target's ID, ValueWithLabel
 * gives its id, PersonHandle gives its ID and a project value gives a location; one converter goes
 * the other way, from a user id string to a PersonHandle. The package's NonNullByDefault makes
 * their value parameters non-null, so none of them checks for null input.
 */
package com.selvovo.connector.jama;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.convert.ContainerLinkToJamaRestLocationConverter;
import com.selvovo.connector.jama.convert.ContainerLinkToLongConverter;
import com.selvovo.connector.jama.convert.JamaBidirectionalConverters;
import com.selvovo.connector.jama.convert.JamaCommentConverters;
import com.selvovo.connector.jama.convert.JamaEmbeddedAttachmentConverter;
import com.selvovo.connector.jama.convert.JamaItemToArtifactLinkConverter;
import com.selvovo.connector.jama.convert.JamaItemToContainerLinkConverter;
import com.selvovo.connector.jama.convert.JamaItemToRevisionConverter;
import com.selvovo.connector.jama.convert.JamaNullValueStrategy;
import com.selvovo.connector.jama.convert.JamaRestItemToTestStepConverter;
import com.selvovo.connector.jama.convert.JamaTestStepToRestTestStepConverter;
import com.selvovo.connector.jama.convert.JamaWebLinksConverter;
import com.selvovo.connector.jama.convert.StringToArtifactLinkConverter;
import com.selvovo.connector.jama.model.rest.JamaRestLocation;
import com.selvovo.connector.jama.model.rest.JamaRestParentItem;
import com.selvovo.connector.jama.schema.JamaFields;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

    @Override
    public void configure(ValueConversionConfiguration configurable) {
        // Null values are left to JamaNullValueStrategy; the converters below dereference their
        // input without any null check.
        configurable.registerNullValueStrategy(JamaNullValueStrategy.class);

        // Jama specific converters
        configurable.registerConverter(JamaCommentConverters.ToCommentConverter.class);
        configurable.registerConverter(JamaCommentConverters.ToRestModelConverter.class);
        configurable.registerConverter(JamaWebLinksConverter.class);
        configurable.registerConverter(JamaItemToRevisionConverter.class);
        configurable.registerConverter(JamaItemToArtifactLinkConverter.class);
        configurable.registerConverter(JamaBidirectionalConverters.DateConverter.class);
        // All seven nested converters are registered here; the remaining entries come from the
        // convert package.
        configurable.registerConverter(PersonHandleToStringConverter.class);
        configurable.registerConverter(ValueWithLabelToStringConverter.class);
        configurable.registerConverter(ArtifactLinkToStringConverter.class);
        configurable.registerConverter(ValueWithLabelToLongConverter.class);
        configurable.registerConverter(ValueWithLabelToJamaRestLocationConverter.class);
        configurable.registerConverter(ArtifactLinkToLongConverter.class);
        configurable.registerConverter(StringToPersonHandleConverter.class);
        configurable.registerConverter(StringToArtifactLinkConverter.class);
        configurable.registerConverter(ContainerLinkToLongConverter.class);
        configurable.registerConverter(ContainerLinkToJamaRestLocationConverter.class);
        configurable.registerConverter(JamaItemToContainerLinkConverter.class);
        configurable.registerConverter(JamaEmbeddedAttachmentConverter.class);
        configurable.registerConverter(JamaRestItemToTestStepConverter.class);
        configurable.registerConverter(JamaTestStepToRestTestStepConverter.class);

    }

    /**
     * Example: a link whose target has ID 42 becomes the string "42".
     */
    private static class ArtifactLinkToStringConverter implements ToModelValueConverter<ArtifactLink, String> {
        @Override
        public @Nullable String toModelValue(Entity context, Field<ArtifactLink> sourceField, ArtifactLink value) { 
            return value.getTarget().getAttributeChecked(JamaFields.ID).toString();
        }
    }
    
    private static class ValueWithLabelToStringConverter implements ToModelValueConverter<ValueWithLabel, String> {
        @Override
        public @Nullable String toModelValue(
                Entity context,
                Field<ValueWithLabel> sourceField,
                ValueWithLabel value) {
            // Only the id is kept; the label is dropped.
            return value.getId();
        }
    }
    
    private static class PersonHandleToStringConverter implements ToModelValueConverter<PersonHandle, String> {
        @Override
        public @Nullable String toModelValue(Entity context, Field<PersonHandle> sourceField, PersonHandle value) {
            // The person's ID attribute is returned directly as the model string.
            return value.getAttributeChecked(PersonFields.ID);
        }
    }

    private static class ArtifactLinkToLongConverter implements ToModelValueConverter<ArtifactLink, Long> {
        @Override
        public @Nullable Long toModelValue(Entity context, Field<ArtifactLink> sourceField, ArtifactLink value) {
            // Same lookup as ArtifactLinkToStringConverter, but the ID is returned unconverted, as
            // a Long.
            return value.getTarget().getAttributeChecked(JamaFields.ID);
        }
    }
    
    private static class ValueWithLabelToLongConverter implements ToModelValueConverter<ValueWithLabel, Long> {
        @Override
        public @Nullable Long toModelValue(Entity context, Field<ValueWithLabel> sourceField, ValueWithLabel value) {
            // Example: id "17" gives 17L; a non-numeric or null id throws NumberFormatException.
            return Long.parseLong(value.getId());
        }
    }
    
    /**
     * Converts a project value into an item location whose parent is that project.
     */
    private static class ValueWithLabelToJamaRestLocationConverter implements ToModelValueConverter<ValueWithLabel, JamaRestLocation> {
        @Override
        public @Nullable JamaRestLocation toModelValue(
                Entity context,
                Field<ValueWithLabel> sourceField,
                ValueWithLabel value) {
            // A new location is built on each call with only the parent's project set; for id "5"
            // the parent project is 5. Long.valueOf fails on a non-numeric id the same way
            // parseLong does.
            JamaRestLocation itemLocation = new JamaRestLocation();
            JamaRestParentItem itemParent = new JamaRestParentItem();
            itemParent.setProject(Long.valueOf(value.getId()));
            itemLocation.setParent(itemParent);
            return itemLocation;
        }
    }

    /**
     * The one converter here that goes from the model back to an entity value.
     */
    private static class StringToPersonHandleConverter implements ToEntityValueConverter<String, PersonHandle> {

        /**
         * Filled in by the injector; an instance created without injection would have a null
         * service.
         */
        @Inject
        ArtifactService service;

        @Override
        public @Nullable PersonHandle toEntityValue(Entity context, Field<PersonHandle> sourceField, String userId) {
            // The built handle carries only the ID; no other person attribute is looked up.
            return service.newPersonHandleBuilder().id(userId).create();
        }
    }

}
