/*
 * Empty Spring configuration class; importing it registers ArtifactHandleKeySerializer as a bean
 * in whatever application context loads this configuration.
 */
package com.selvovo.internal.hub.association.sql.componentscan;

import com.selvovo.hub.artifact.sql.ArtifactHandleKeySerializer;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ ArtifactHandleKeySerializer.class, })
public class SqlArtifactAssociationImportConfiguration {
}
