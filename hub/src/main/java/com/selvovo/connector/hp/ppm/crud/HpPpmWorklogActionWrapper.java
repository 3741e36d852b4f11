/*
 * Pairs one worklog with the action (add, update or delete) to apply to it; both are fixed when
 * the object is built.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.selvovo.artifacts.types.Worklog;

public class HpPpmWorklogActionWrapper {

    /**
     * Declares the three actions a wrapped worklog can carry.
     */
    public static enum WorklogAction {
        Add, Update, Delete
    };

    private final Worklog worklog;
    private final WorklogAction worklogAction;

    public HpPpmWorklogActionWrapper(Worklog worklog, WorklogAction worklogAction) {
        super();
        this.worklog = worklog;
        this.worklogAction = worklogAction;
    }

    public Worklog getWorklog() {
        return worklog;
    }

    public WorklogAction getWorklogAction() {
        return worklogAction;
    }
}
