/*
 * Registers the Integrity value handling with the value-conversion configuration: one null-value
 * strategy and a set of converter classes. Everything is registered by class rather than as
 * instances. Both directions of conversion come from these registrations, because several
 * converters also implement ToModelValueConverter.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class IntegrityValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

    @Override
    public void configure(ValueConversionConfiguration configurable) {
        // The null-value strategy is registered on its own, before any converter.
        configurable.registerNullValueStrategy(IntegrityNullValueStrategy.class);

        // Nineteen converter classes are registered, one per line. Several share the Integrity
        // value source type and differ only in the entity type they produce, for example
        // PersonHandle versus List<PersonHandle>, or ValueWithLabel versus its list form.
        configurable.registerConverter(IntegrityTypeValueStringConverter.class);
        configurable.registerConverter(IntegrityTypeValueBooleanConverter.class);
        configurable.registerConverter(IntegrityTypeValueDoubleConverter.class);
        configurable.registerConverter(IntegrityTypeValueLongConverter.class);
        configurable.registerConverter(IntegrityTypeValueDateConverter.class);
        configurable.registerConverter(IntegrityTypeValuePersonHandleConverter.class);
        configurable.registerConverter(IntegrityTypeValueListPersonHandleConverter.class);
        configurable.registerConverter(IntegrityTypeValueRevisionConverter.class);
        configurable.registerConverter(IntegrityTypeValueValueWithLabelConverter.class);
        configurable.registerConverter(IntegrityTypeValueListValueWithLabelConverter.class);
        configurable.registerConverter(IntegrityStringListValueWithLabelConverter.class);
        configurable.registerConverter(IntegrityStringDateConverter.class);
        configurable.registerConverter(IntegrityTypeValueRichTextConverter.class);
        configurable.registerConverter(IntegrityTypeValueArtifactLinkConverter.class);
        configurable.registerConverter(IntegrityTypeValueMultiArtifactLinkConverter.class);
        configurable.registerConverter(IntegrityTypeValueCommentsConverter.class);
        configurable.registerConverter(IntegrityStringPersonHandleConverter.class);
        configurable.registerConverter(IntegrityTypeValueAttachmentConverter.class);
        configurable.registerConverter(IntegrityContainerLinkConverter.class);
    }
}
