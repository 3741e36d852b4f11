/*
 * Subclasses the schema-scope definition operation without adding or overriding any member.
 */
package com.selvovo.connector.mozilla.bugzilla.migration;

import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;

public class BugzillaLegacyArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {
}
