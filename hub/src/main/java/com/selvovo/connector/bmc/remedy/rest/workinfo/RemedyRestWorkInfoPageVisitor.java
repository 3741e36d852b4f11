package com.selvovo.connector.bmc.remedy.rest.workinfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestPaginatedResponse;

import java.util.List;

/**
 * Gathers work info entries from multiple pages
 */
public class RemedyRestWorkInfoPageVisitor extends PageVisitor<RemedyRestPaginatedResponse> {

    /**
     * Entries are appended in the order pages are visited, so the list keeps page order and any
     * entry repeated across pages appears twice.
     */
    private final List<RemedyRestEntry> workInfoEntries = Lists.newArrayList();

    @Override
    public void acceptResponse(RemedyRestPaginatedResponse response) {
        workInfoEntries.addAll(response.getEntries());
    }

    /**
     * Unmodifiable list of work info entries
     * @return a copy of the collected entries
     */
    public List<RemedyRestEntry> getWorkInfoEntries() {
        // Returns a snapshot; entries added by later pages are not seen by a list already
        // returned.
        return ImmutableList.copyOf(workInfoEntries);
    }

}
