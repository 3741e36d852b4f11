/*
 * Supplies the zip entry sources that one part of the application adds.
 */
package com.selvovo.hub.applicationstate;

import java.util.List;

public interface ZipEntryStreamSourceContributor {
	List<ZipEntryStreamSource> getSources();
}
