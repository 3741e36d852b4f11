/*
 * Adds a usage overview to the application-state zip as the entry "overview.json" under "usage".
 * The content is built only when the entry's text is requested: a fresh collector runs for today's
 * date and its result is serialized as JSON.
 */
package com.selvovo.hub.activity.metrics.usage.report;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.hub.activity.metrics.usage.UsageOverviewCollector;
import com.selvovo.hub.applicationstate.StringZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributor;

import java.time.LocalDate;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class UsageOverviewZipEntryStreamSourceContributor implements ZipEntryStreamSourceContributor
{
    private final Gson gson;

    private final Provider<UsageOverviewCollector> collector;

    @Inject
    public UsageOverviewZipEntryStreamSourceContributor(Provider<UsageOverviewCollector> collector)
    {
        this.collector = collector;
        // HTML escaping is off so characters such as < and & stay literal in the JSON, and pretty
        // printing indents it for reading.
        this.gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    }

    @Override
    public List<ZipEntryStreamSource> getSources()
    {
        // The supplier runs again on each request, and each run gets a new collector from the
        // provider and uses the system-default-zone date at that moment.
        return ImmutableList.of(new StringZipEntryStreamSource("usage", "overview.json",
                () -> gson.toJson(collector.get().collect(LocalDate.now()))));
    }

}
