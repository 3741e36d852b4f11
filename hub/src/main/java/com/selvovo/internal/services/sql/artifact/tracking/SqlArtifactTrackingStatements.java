package com.selvovo.internal.services.sql.artifact.tracking;

import com.selvovo.hub.sql.statement.SqlStatements;

import java.util.List;

/**
 * Defines the SQL statements required by the SQL artifact tracking service. The implementation should be database
 * specific.
 * 
 */
public interface SqlArtifactTrackingStatements extends SqlStatements {

    /**
     * Create an update statement to update an artifact from an integration. The statement must contain four
     * parameters:
     * 
     * <ol>
     * <li>The instant to apply to the artifact</li>
     * <li>The collection id to apply to the artifact</li>
     * <li>The integration id of the artifact reference</li>
     * <li>The artifact handle key of the artifact reference</li>
     * </ol>
     */
    String update();

    /**
     * Create an insert statement to insert an artifact associated with an integration. The statement must contain
     * three parameter
     * 
     * <ol>
     * <li>The id of the artifact reference</li>
     * <li>The instant to apply to the artifact</li>
     * <li>The collection id to apply to the artifact</li>
     * </ol>
     */
    String insert();

    /**
     * Delete an artifact associated with an integration. The statement must contain two parameters
     * 
     * <ol>
     * <li>The integration id of the artifact reference</li>
     * <li>The artifact handle key of the artifact reference</li>
     * </ol>
     */
    String delete();

    /**
     * Determines if the given integration, artifact pair is tracked. Must select a single number which will be 1 if
     * the artifact is tracked, other wise 0.
     * 
     * <ol>
     * <li>The integration id of the artifact reference</li>
     * <li>The artifact handle key of the artifact reference</li>
     * </ol>
     */
    String isTracked();

    /**
     * Selects the artifact handles that are outdated given the specified collections. Must select one column, the
     * artifact handle data. The statement must contain N+2 parameters starting with the parameter index 1:
     * 
     * <ol>
     * <li>The integration id of the artifact reference</li>
     * <li>The instant which represents the threshold for outdated or not</li>
     * <li>N parameter values representing the distinct collection ids to include</li>
     * </ol>
     */
    String selectOutdated(List<String> collectionIds);

    /**
     * True selects the two-step update in the service, where the reference id is looked up before
     * updating.
     */
    boolean isMySql();

}
