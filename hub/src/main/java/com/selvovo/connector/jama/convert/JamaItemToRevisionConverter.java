/*
 * Derives a revision for an item from a date and the item's parent id. The last activity date is
 * used when present, otherwise the modified date. The date part is the raw Date when the
 * repository has no revision time zone attribute, and a string formatted in that zone when it
 * does; the parent id is then added as a string. Logging happens only when a logger was passed in
 * through the test constructor.
 */
package com.selvovo.connector.jama.convert;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.CompositeRevisionBuilder;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.schema.JamaRepositorySchema;

import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;

public class JamaItemToRevisionConverter implements ToEntityValueConverter<JamaItem, Revision> {

    @Inject
    private ArtifactRepository repository;

    @Nullable
    private Logger logger;

    @Override
    @Nullable
    public Revision toEntityValue(Entity from, Field<Revision> property, JamaItem subjectValue) {
        // A non-null last activity date wins; otherwise the modified date is used, and it may
        // itself be null.
        Date lastActivityDate = subjectValue.getLastActivityDate();
        if (lastActivityDate != null) {
            return buildRevision(lastActivityDate, subjectValue);
        } else {
            return buildRevision(subjectValue.getModifiedDate(), subjectValue);
        }
    }

    private Revision buildRevision(@Nullable Date modifiedDate, JamaItem subjectValue) {
        CompositeRevisionBuilder revisionBuilder = Revision.composite();
        setModifiedDateValue(revisionBuilder, modifiedDate);
        // This is added after the date, so the composite holds the date first and the parent
        // second; String.valueOf turns a missing parent into the text "null" instead of failing.
        revisionBuilder.add(String.valueOf(subjectValue.getParentId()));

        if (logger != null) {
            logger.error(MessageFormat.format("\nRevision item parent: {0}",
                    String.valueOf(subjectValue.getParentId())));
        }
        return revisionBuilder.create();
    }

    private void setModifiedDateValue(CompositeRevisionBuilder revisionBuilder, @Nullable Date modifiedDate) {

        // The zone comes from the repository rather than the item, so every item of one repository
        // is formatted the same way.
        String repositoryTimezone = repository.getAttribute(JamaRepositorySchema.REVISION_TIMEZONE);

        // time zone attribute not present, add the date itself
        if (repositoryTimezone == null) {
            if (logger != null) {
                if (modifiedDate != null) {
                    logger.error(MessageFormat.format("\nRevision date: {0}\nRevision raw time (added to builder): {1}",
                            String.valueOf(modifiedDate),
                            String.valueOf(modifiedDate.getTime())));
                }
            }
            // On this path modifiedDate may be null and is passed on unchanged.
            revisionBuilder.add(modifiedDate);
        } else {
            // time zone attribute is present, format accordingly
            String formattedDate = formatDateWithRepositoryTimezone(Preconditions.checkNotNull(modifiedDate),
                    repositoryTimezone);
            if (logger != null) {
                logger.error(MessageFormat.format(
                        "\nFormatted revision date (added to builder): {0}\nRevision raw time: {1}",
                        formattedDate,
                        modifiedDate.getTime()));
            }

            // The formatted string takes the place of the Date; because of the earlier
            // checkNotNull, an item with neither date throws NullPointerException when a zone is
            // set.
            revisionBuilder.add(formattedDate);
        }
    }

    /**
     * Produces a weekday, month, day, time, zone abbreviation and year layout in the repository
     * zone; an unknown zone id makes TimeZone.getTimeZone fall back to GMT.
     */
    private String formatDateWithRepositoryTimezone(Date date, String repositoryTimezone) {
        TimeZone timeZone = TimeZone.getTimeZone(repositoryTimezone);
        return Dates.newDatesBuilder().withFormatPattern("EEE LLL dd HH:mm:ss zzz yyyy").withTimeZone(timeZone)
                .create()
                .format(date);
    }

    /**
     * Leaves logger null, so instances built this way log nothing.
     */
    JamaItemToRevisionConverter() {
    }

    @VisibleForTesting
    JamaItemToRevisionConverter(ArtifactRepository repository, Logger logger) {
        this.repository = repository;
        this.logger = logger;
    }
}
