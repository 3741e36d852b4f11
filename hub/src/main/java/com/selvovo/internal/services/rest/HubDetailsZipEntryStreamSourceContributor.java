/*
 * Contributes one entry, "hub-details.json" under "configuration", holding the full hub details
 * serialized by Gson. The details are built inside the supplier lambda, so retrieve runs only when
 * that supplier is called, not when getSources builds the list.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.selvovo.hub.applicationstate.StringZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributor;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class HubDetailsZipEntryStreamSourceContributor implements ZipEntryStreamSourceContributor {

    private final HubDetailsService detailsService;
    private final Gson gson;

    @Inject
    public HubDetailsZipEntryStreamSourceContributor(HubDetailsService detailsService, Gson gson) {
        // Null dependencies fail here with NullPointerException rather than when the entry is
        // first produced.
        this.detailsService = Preconditions.checkNotNull(detailsService);
        this.gson = Preconditions.checkNotNull(gson);
    }

    @Override
    public List<ZipEntryStreamSource> getSources() {
        return ImmutableList.<ZipEntryStreamSource> of(
                new StringZipEntryStreamSource("configuration", "hub-details.json",
                        () -> gson.toJson(detailsService.retrieve())));
    }

}
