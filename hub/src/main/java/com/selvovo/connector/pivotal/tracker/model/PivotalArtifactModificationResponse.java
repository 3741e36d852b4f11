/*
 * Empty Gson target for update responses; the PUT results are parsed into it and none of their
 * fields are kept.
 */
package com.selvovo.connector.pivotal.tracker.model;

public class PivotalArtifactModificationResponse {

}
