/*
 * Contributor whose sources can be limited to a number of past days.
 */
package com.selvovo.hub.applicationstate;

import java.util.List;
import java.util.Optional;

public interface ZipEntryStreamSourceContributorWithInterval extends ZipEntryStreamSourceContributor {
	List<ZipEntryStreamSource> getSources(Optional<Integer> pastDays);
}
