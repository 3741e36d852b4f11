/*
 * Fills a partial artifact from a Pro Cloud Server resource and resolves the title field for a
 * given artifact type. configurePartialArtifact reads resource properties keyed by field identity.
 * It writes them through the Conversions held by the instance. getTitleField is static and uses no
 * instance state.
 */
package com.selvovo.connector.sparxsystems.procloudserver.search;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResource;
import com.selvovo.connector.sparxsystems.procloudserver.schema.ProCloudServerFieldTemplates;

public class ProCloudServerPartialArtifactConfigurator {

    private final Conversions conversions;

    public ProCloudServerPartialArtifactConfigurator(Conversions conversions) {
        this.conversions = conversions;
    }

    /**
     * Four values are copied: title to TITLE, the modified property to REVISION, and the
     * identifier property to both FORMATTED_ID and IDENTIFIER.
     */
    void configurePartialArtifact(ProCloudServerResource resource, PartialArtifactBuilder partialArtifactBuilder) {
        ToEntityValueConversion conversion = conversions.forEntity(partialArtifactBuilder);
        // Each property is looked up by the identity of the field it feeds, so the resource's
        // property keys must match those identities.
        conversion.convert(resource.getProperty(ProCloudServerFieldTemplates.TITLE.getIdentity()).getValue())
                .applyTo(ProCloudServerFieldTemplates.TITLE);
        // The modified value doubles as the revision, so a resource whose modified value changes
        // gets a new revision.
        conversion.convert(resource.getProperty(ArtifactFields.MODIFIED.getIdentity()).getValue())
                .applyTo(ArtifactFields.REVISION);
        conversion.convert(resource.getProperty(ProCloudServerFieldTemplates.IDENTIFIER.getIdentity()).getValue())
                .applyTo(ArtifactFields.FORMATTED_ID);
        conversion.convert(resource.getProperty(ProCloudServerFieldTemplates.IDENTIFIER.getIdentity()).getValue())
                .applyTo(ProCloudServerFieldTemplates.IDENTIFIER);
    }

    static Field<String> getTitleField(ArtifactService service, ValueWithLabel type) {
        ArtifactSchemaScope schemaScope = service.getArtifactSchemaScope();
        // The type is set before the schema is fetched so that the schema, and its title field,
        // belong to that artifact type. The scope returned by the service is changed in place.
        schemaScope.setAttribute(ArtifactFields.TYPE, type);
        return service.getArtifactSchema(schemaScope).getFieldChecked(ProCloudServerFieldTemplates.TITLE);
    }

}
