/*
 * Exposes the queue job returned for a check-in or publish request.
 */
package com.selvovo.connector.microsoft.projectserver.model.rest;

public class ProjectServerCheckinPublishResponse extends ODataResponse<QueueJob> {
	public QueueJob getJob() {
		return getData();
	}
}
