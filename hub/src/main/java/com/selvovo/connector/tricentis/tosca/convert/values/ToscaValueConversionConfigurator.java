/*
 * Registers the Tosca value converters with the conversion framework. Two converters are nested
 * here: one turns revision strings into revisions, the other narrows a list association to a
 * single link. Converters are registered as classes, not as instances.
 */
package com.selvovo.connector.tricentis.tosca.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.tricentis.tosca.ToscaUtils;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

    static class ToscaRevisionConverter implements ToEntityValueConverter<String, Revision> {

        @Nullable
		@Override
        public Revision toEntityValue(Entity entity, Field<Revision> field, String value) {
            // Parsing of the revision string is left entirely to ToscaUtils.createRevision.
            return ToscaUtils.createRevision(value);
        }
    }

    /**
     * Serves single-link fields that are fed by a list association.
     */
    static class ToscaMultiAssociationToArtifactLinkConverter implements ToEntityValueConverter<List<ToscaObject>, ArtifactLink> {

        @Inject
        private Conversions conversions;

        @Nullable
		@Override
        public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, List<ToscaObject> value) {
            // Only the first object is used and later ones are ignored, so the list must be
            // non-empty; the entity must be a MutableEntity for the cast, and the first object is
            // then converted again to the field's type, for example by
            // ToscaArtifactLinkFieldValueConverter.
            return conversions.forEntity((MutableEntity) entity).convert(value.get(0)).toTypeOf(field);
        }
    }

    @Override
    public void configure(ValueConversionConfiguration configurable) {
        configurable.registerConverter(ToscaRevisionConverter.class);
        configurable.registerConverter(ToscaDoubleFieldValueConverter.class);
        configurable.registerConverter(ToscaDateFieldValueConverter.class);
        configurable.registerConverter(ToscaArtifactLinkFieldValueConverter.class);
        configurable.registerConverter(ToscaMultiAssociationToArtifactLinkConverter.class);
        configurable.registerConverter(ToscaAttachmentConverter.class);
        configurable.registerConverter(ToscaTestStepValueConverter.class);
    }

}
