/*
 * Unchecked exception raised when a container link matches more than one candidate; its message
 * names the sought link and every match by summary.
 */
package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.types.ContainerLink;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

public class MultipleMatchingContainersException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MultipleMatchingContainersException(ContainerLink containerToMatch,
            List<ContainerLink> matchingContainers) {
        super(createMessage(containerToMatch, matchingContainers));
    }

    private static String createMessage(ContainerLink containerToMatch,
            List<ContainerLink> matchingContainers) {
        // Joining with a quote-comma-quote separator inside the pattern's quotes puts each summary
        // in its own quotes, so summaries A and B render as "A", "B".
        return MessageFormat.format("Found multiple matching containers when attempting to "
                + "match containers. Container to match: \"{0}\", "
                + "Matching Containers: \"{1}\"",
                containerToMatch.getSummary(),
                matchingContainers.stream()
                        .map(ContainerLink::getSummary)
                        .collect(Collectors.joining("\", \"")));
    }
}
