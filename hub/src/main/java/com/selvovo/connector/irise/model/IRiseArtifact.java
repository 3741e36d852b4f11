/*
 * Shared identity and summary accessors for iRise model items such as chapters.
 */
package com.selvovo.connector.irise.model;

public interface IRiseArtifact {
    String getId();
    String getSummary();
    String getFormattedId();
}
