/*
 * Warns about change sets recorded in the database that the current change log does not contain,
 * except those listed in the bundled removed-changesets.txt resource. Liquibase supplies the
 * candidates. Each one is reduced to a changeLog::id::author key and checked against the
 * resource's lines. Those that remain are logged one per line with their checksum and execution
 * date.
 */
package com.selvovo.internal.hub.sql.liquibase;

import com.google.common.collect.ImmutableList;
import com.google.common.io.Resources;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.internal.hub.sql.SqlCheckedExecutor;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.changelog.RanChangeSet;
import liquibase.exception.LiquibaseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each bean that injects this class its own instance.
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ExpectedChangeSetValidator {

    private final Logger logger = LoggerFactory.getLogger(ExpectedChangeSetValidator.class);

    public void logUnexpectedChangesets(Liquibase liquibase) {
        // Exceptions from Liquibase or from reading the resource are handled by
        // SqlCheckedExecutor.run instead of being declared.
        SqlCheckedExecutor.run(() -> {
            Collection<RanChangeSet> unknownChangeSets = getUnexpectedChangesets(liquibase);
            if (!unknownChangeSets.isEmpty()) {
                logger.warn(MessageFormat.format("Found unexpected change sets: \n{0}",
                        formatChangeSets(unknownChangeSets)));
            }
        });
    }

    private Collection<RanChangeSet> getUnexpectedChangesets(Liquibase liquibase) throws LiquibaseException {
        Collection<RanChangeSet> unknownChangeSets =
                liquibase.listUnexpectedChangeSets((Contexts) null, new LabelExpression());
        // An empty result returns early, so the resource file is read only when there is something
        // to filter.
        if (unknownChangeSets.isEmpty()) {
            return unknownChangeSets;
        }

        List<String> removedChangeSets = getRemovedChangeSets();
        // An entry is dropped when its key equals a whole line of the resource. The list is read
        // once per call and shared by all entries.
        return unknownChangeSets.stream().filter(c -> !isRemovedChangeset(c, removedChangeSets))
                .collect(Collectors.toList());
    }

    private String formatChangeSets(Collection<RanChangeSet> unknownChangeSets) {
        return unknownChangeSets.stream().map(this::formatChangeSet).collect(Collectors.joining("\n"));
    }

    private boolean isRemovedChangeset(RanChangeSet c, List<String> removedChangeSets) {
        return removedChangeSets.contains(getChangeSetIdentifier(c));
    }

    private String formatChangeSet(RanChangeSet c) {
        // A change set with no execution date is shown as run at unknown date instead of failing.
        return MessageFormat.format("ChangeSet {0} with checksum {1} run at {2}", getChangeSetIdentifier(c),
                c.getLastCheckSum(),
                Optional.ofNullable(c.getDateExecuted()).map(Date::toString).orElse("unknown date"));
    }

    private String getChangeSetIdentifier(RanChangeSet c) {
        // For change log main.xml, id 7 and author dev the key is main.xml::7::dev, the form each
        // resource line must take to match.
        return MessageFormat.format("{0}::{1}::{2}", c.getChangeLog(), c.getId(), c.getAuthor());
    }

    private List<String> getRemovedChangeSets() {
        return CheckedExecutor.<List<String>> call(() -> {
            // Resolved relative to this class's package on the classpath.
            URL url = ExpectedChangeSetValidator.class.getResource("removed-changesets.txt");
            // The text is read as UTF-8 and split on line feeds into an immutable list. Lines are
            // not trimmed, so a key matches only a line that holds nothing else.
            return ImmutableList.copyOf(CheckedExecutor.call(() -> Resources.toString(url, StandardCharsets.UTF_8))
                    .split("\n"));
        });
    }
}
