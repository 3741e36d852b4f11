/*
 * An item that also carries a list of process steps, each itself an item; the getter returns an
 * empty list when none were set.
 */
package com.selvovo.connector.atlassian.jiraalign.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class JiraAlignProcessFlow extends JiraAlignItem {

    private List<JiraAlignItem> processSteps;

    public List<JiraAlignItem> getProcessSteps() {
        return MoreObjects.firstNonNull(processSteps, ImmutableList.of());
    }
}
