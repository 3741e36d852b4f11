/*
 * Builds zip archives of application state from the entry sources of injected contributor beans
 * and passes them to a ZipOutputStreamWriter. The constructor keeps in the general set only
 * contributors whose class lacks both report annotations, and it stores the two qualified report
 * sets as injected. Each public export chooses a contributor set and delegates to the private
 * export. That method makes one repository tracker per call, gathers every source in parallel and
 * writes the archive to the caller's stream.
 */
package com.selvovo.hub.applicationstate;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributorWithRepository.UnavailableRepositoryTracker;

import java.io.OutputStream;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ApplicationStateService {

	private final Set<ZipEntryStreamSourceContributor> contributors;
    private final Set<ZipEntryStreamSourceContributor> customerUsageReportContributors;
    private final Set<ZipEntryStreamSourceContributor> userCountReportContributors;

	@Inject
	ApplicationStateService(Set<ZipEntryStreamSourceContributor> contributors ,
	        @CustomerUsageReport Set<ZipEntryStreamSourceContributor> customerUsageReportContributors,
	        @UserCountReport Set<ZipEntryStreamSourceContributor> userCountReportContributors) {

	    // Only each bean's runtime class is checked for the annotations, so report contributors
	    // stay out of the general set even when they are also injected into it.
	    this.contributors = contributors.stream()
                                        .filter( c -> !(c.getClass().isAnnotationPresent( CustomerUsageReport.class ) || c.getClass().isAnnotationPresent( UserCountReport.class )) )
                                        .collect( ImmutableSet.toImmutableSet() );
        this.customerUsageReportContributors = customerUsageReportContributors;
        this.userCountReportContributors = userCountReportContributors;
	}

	public void export(OutputStream outputStream, Optional<Integer> pastDays) {
        // The full export adds the user count contributors. For example, 3 general and 1 user
        // count contributor give a set of 4, and equal beans collapse into one.
        Set<ZipEntryStreamSourceContributor> contributorWithUserCount =
                ImmutableSet.<ZipEntryStreamSourceContributor> builder()
                            .addAll( contributors )
                            .addAll( userCountReportContributors )
                            .build();
        export( outputStream, contributorWithUserCount, pastDays );
	}

    public void exportCustomerUsageReport(OutputStream outputStream) {
        export( outputStream, customerUsageReportContributors, Optional.empty() );
    }

    public void exportUserCountReport(OutputStream outputStream) {
        export( outputStream, userCountReportContributors, Optional.empty() );
    }

    private void export(OutputStream outputStream, Set<ZipEntryStreamSourceContributor> contributors, Optional<Integer> pastDays) {
        // One tracker is shared by every contributor in this export, so a repository one of them
        // marks unavailable is seen by the others during the same run.
        UnavailableRepositoryTracker repositoryTracker = new UnavailableRepositoryTracker();

        // This fails with a NullPointerException before any contributor is asked for sources.
        Preconditions.checkNotNull(outputStream);

        ZipOutputStreamWriter writer = ZipOutputStreamWriter.create();
        // Sources are collected into a list first, so that append then runs only on the calling
        // thread; the writer's source list is not synchronized.
        contributors.stream()
                    .parallel()
                    .flatMap( getSources( pastDays, repositoryTracker ) )
                    .collect( Collectors.toList() )
                    .forEach( writer::append );

        writer.write(outputStream);
    }

    private static Function<ZipEntryStreamSourceContributor, Stream<ZipEntryStreamSource>> getSources(
            Optional<Integer> pastDays, UnavailableRepositoryTracker repositoryTracker) {
        return c -> {
            // The interval check comes first. A contributor that is also a repository contributor
            // gets the interval variant, and plain contributors use the no-argument call.
            if (c instanceof ZipEntryStreamSourceContributorWithInterval) {
                return ((ZipEntryStreamSourceContributorWithInterval) c).getSources(pastDays).stream();
            }
            if (c instanceof ZipEntryStreamSourceContributorWithRepository) {
                // CHECKSTYLE:OFF
                return ((ZipEntryStreamSourceContributorWithRepository) c).getSources(repositoryTracker).stream();
                // CHECKSTYLE:ON
            }
            return c.getSources().stream();
        };
    }
}
