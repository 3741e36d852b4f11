/*
 * Reads a workflow response and exposes its statuses and kinds as lists of basic items. Each
 * getter checks for both a missing workflow object and a missing list, so callers get an empty
 * list instead of null, while lists present in the JSON are returned as read.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Model for the response to a GET request for a workflow.
 * 
 */
public class AhaWorkflowResponse {
    @SerializedName("workflow")
    private AhaWorkflow workflow;

    public List<AhaBasicItem> getStatusList() {
        if (this.workflow != null && this.workflow.getStatuses() != null) {
            return this.workflow.getStatuses();
        } else {
            return Collections.emptyList();
        }
    }

    public List<AhaBasicItem> getKindList() {
        if (this.workflow != null && this.workflow.getKinds() != null) {
            return this.workflow.getKinds();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Mirrors the nested workflow object; it is private, so only the outer getters reach its
     * lists.
     */
    private static class AhaWorkflow {
        @SerializedName("workflow_statuses")
        private List<AhaBasicItem> statuses;

        @SerializedName("workflow_kinds")
        private List<AhaBasicItem> kinds;

        public List<AhaBasicItem> getStatuses() {
            return this.statuses;
        }

        public List<AhaBasicItem> getKinds() {
            return this.kinds;
        }

    }

}
