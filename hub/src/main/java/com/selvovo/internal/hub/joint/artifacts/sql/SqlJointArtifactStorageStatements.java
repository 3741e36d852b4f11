/*
 * Builds the SQL text for the JOINT_ARTIFACTS link table, which pairs a source reference id with a
 * joint reference id.
 */
package com.selvovo.internal.hub.joint.artifacts.sql;

import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import org.springframework.stereotype.Component;

@Component
public class SqlJointArtifactStorageStatements extends DefaultSqlStatements {
	private static final String TABLE_NAME = "JOINT_ARTIFACTS";

	String insert() {
		return "INSERT INTO " + TABLE_NAME
				+ " (ARTIFACT_REFERENCE_ID, JOINT_ARTIFACT_REFERENCE_ID) VALUES (?,?)";
	}

	/**
	 * Follows links forward: given a source id, returns the stored handle text of each joint
	 * artifact.
	 */
	String selectJointArtifactHandles() {
		return "SELECT B.ARTIFACT_HANDLE FROM " + TABLE_NAME + " A INNER JOIN ARTIFACT_REFERENCE B ON A."
				+ "JOINT_ARTIFACT_REFERENCE_ID = " + "B.ID WHERE A.ARTIFACT_REFERENCE_ID = ?";
	}

	/**
	 * The reverse lookup: given a joint id, returns the handle text of each source linked to it.
	 */
	String selectArtifactHandles() {
		return "SELECT B.ARTIFACT_HANDLE FROM " + TABLE_NAME + " A INNER JOIN ARTIFACT_REFERENCE B ON A."
				+ "ARTIFACT_REFERENCE_ID = " + "B.ID WHERE A.JOINT_ARTIFACT_REFERENCE_ID = ?";
	}

	String delete() {
		return "DELETE FROM " + TABLE_NAME + " WHERE ARTIFACT_REFERENCE_ID = ?";
	}
}
