/*
 * Holds the entries of one batch card response.
 */
package com.selvovo.connector.trello.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class TrelloBatchCardResponseCollection {

    private final List<TrelloBatchCardResponseEntry> entries;

    public TrelloBatchCardResponseCollection(@NonNull List<TrelloBatchCardResponseEntry> entries) {
        // ImmutableList.copyOf rejects null elements, and the copy keeps later changes to the
        // caller's list from showing here.
        this.entries = ImmutableList.copyOf(entries);
    }

    @NonNull
    public List<TrelloBatchCardResponseEntry> getEntries() {
        return this.entries;
    }

}
