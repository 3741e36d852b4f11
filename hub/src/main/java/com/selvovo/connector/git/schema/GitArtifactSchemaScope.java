/*
 * Declares the Git artifact schema scope, which adds nothing to the inherited behaviour.
 */
package com.selvovo.connector.git.schema;

import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;

public class GitArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

}
