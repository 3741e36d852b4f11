/*
 * Contributes one zip entry, logs/thread-dump.log, whose text comes from the thread dumper. The
 * dump is passed as a method reference, so threads are dumped only when that supplier is invoked,
 * not at construction or in getSources.
 */
package com.selvovo.internal.hub.applicationstate;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.applicationstate.StringZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributor;
import com.selvovo.hub.executor.ThreadDumper;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ThreadDumpZipEntryStreamSourceContributor implements ZipEntryStreamSourceContributor {
    private final ThreadDumper threadDumper;

    @Inject
    public ThreadDumpZipEntryStreamSourceContributor(ThreadDumper threadDumper) {
        // A missing dumper fails here with NullPointerException rather than later, when a dump is
        // requested.
        this.threadDumper = Preconditions.checkNotNull(threadDumper);
    }

    @Override
    public List<ZipEntryStreamSource> getSources() {
        // The returned list is immutable, so callers cannot add or remove sources.
        return ImmutableList
                .of(new StringZipEntryStreamSource("logs", "thread-dump.log", threadDumper::dumpAllThreads));
    }
}
