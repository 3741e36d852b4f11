/*
 * Schema scope operation that overrides nothing, keeping its parent's behaviour.
 */
package com.selvovo.connector.zendesk.schema;

import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;

public class ZendeskLegacyArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

}
