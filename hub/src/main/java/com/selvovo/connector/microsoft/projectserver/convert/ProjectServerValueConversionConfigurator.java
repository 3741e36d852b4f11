/*
 * Registers the null-value strategy and the Project Server converters with the value-conversion
 * configuration. Classes are registered rather than instances. Several of the converters declare
 * @Inject fields, and those fields are filled only when an instance is created through injection.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class ProjectServerValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

    @Override
    public void configure(ValueConversionConfiguration configurable) {
        configurable.registerNullValueStrategy(ProjectServerNullValueStrategy.class);
        // This class implements both the entity and the model converter interfaces, so one
        // registration covers reading and writing String and Duration values.
        configurable.registerConverter(ProjectServerStringToDurationConverter.class);
        configurable.registerConverter(ProjectServerDoubleToDurationConverter.class);
        configurable.registerConverter(ProjectServerLongToDurationConverter.class);
        // This is the read side for choice fields, where an option is matched by its InternalName;
        // the matching write side, ValueWithLabel to UUID, is registered further down.
        configurable.registerConverter(ProjectServerValueWithLabelConverters.StringToValueWithLabelConverter.class);
        configurable.registerConverter(ProjectServerStringToDoubleConverter.class);
        configurable.registerConverter(ProjectServerArtifactLinkConverters.MapToArtifactLinkConverter.class);
        configurable.registerConverter(ProjectServerArtifactLinkConverters.ArtifactLinkToStringConverter.class);
        configurable.registerConverter(ProjectServerDateConverters.StringToDateConverter.class);
        configurable.registerConverter(ProjectServerDateConverters.LongToDateConverter.class);
        configurable.registerConverter(ProjectServerDateConverters.StringToRevisionConverter.class);
        configurable.registerConverter(ProjectServerPersonHandleConverters.AssignmentWithResourceToPersonHandleConverter.class);
        configurable.registerConverter(ProjectServerPersonHandleConverters.StringToPersonHandleConverter.class);
        configurable.registerConverter(ProjectServerPersonHandleConverters.UUIDToPersonHandleConverter.class);
        configurable.registerConverter(ProjectServerPersonHandleConverters.PersonHandleToAssignmentConverter.class);
        // Reading worklogs makes one SOAP call per statusing assignment, so this converter
        // performs network calls during conversion.
        configurable.registerConverter(ProjectServerWorklogConverters.WorklogToStatusingAssignmentConverter.class);
        // For malformed person GUIDs and Project Server IDs, this converter throws not-found
        // exceptions instead of IllegalArgumentException.
        configurable.registerConverter(ProjectServerStringToUUIDConverter.class);
        configurable.registerConverter(ProjectServerValueWithLabelConverters.ValueWithLabelToUUIDConverter.class);
        configurable.registerConverter(ProjectServerBooleanToCustomFieldsConverter.class);
        // These two custom-field converters each fill one typed slot of TaskCustomFields: a
        // ValueWithLabel is stored as a code UUID, and a String is stored as text.
        configurable.registerConverter(ProjectServerValueWithLabelToCustomFieldsConverter.class);
        configurable.registerConverter(StringToCustomFieldsConverter.class);
        configurable.registerConverter(ProjectServerWorklogConverters.DateToStringConverter.class);
        configurable.registerConverter(ProjectServerDateToCustomFieldsConverter.class);
        configurable.registerConverter(ProjectServerDoubleToCustomFieldsConverter.class);
        configurable.registerConverter(ProjectServerDurationToCustomFieldsConverter.class);
        // Writing worklogs turns each one into a ChangeXmlWorklogData that spans from its start
        // day to the next day.
        configurable.registerConverter(ProjectServerWorklogConverters.WorklogToChangeXmlWorklogDataConverter.class);
        configurable.registerConverter(ProjectServerPredecessorConverter.class);
    }

}
