package com.selvovo.connector.sparxsystems.procloudserver.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResource;

import java.util.Comparator;

/**
 * Orders resources by their modified date, oldest first. The server writes the date year first, so its text sorts
 * in date order; resources without a modified date come first.
 */
public class ProCloudServerModifiedDateComparator implements Comparator<ProCloudServerResource> {

    /**
     * Text order matches date order only while every date shares the same year-first format and
     * time zone.
     */
    private static final Comparator<String> ORDER = Comparator.nullsFirst(Comparator.naturalOrder());

    @Override
    public int compare(ProCloudServerResource first, ProCloudServerResource second) {
        return ORDER.compare(getModified(first), getModified(second));
    }

    private static String getModified(ProCloudServerResource resource) {
        // A property for the modified field must exist on every resource compared; only its value
        // may be null.
        return resource.getProperty(ArtifactFields.MODIFIED.getIdentity()).getValue();
    }
}
