package com.selvovo.connector.irise.crud;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.CompositeRevisionBuilder;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.irise.model.IRiseChapter;
import com.selvovo.connector.irise.model.IRiseChapterContent;

/**
 * Builds a composite revision for an iRise chapter.
 */

public class IRiseCompositeRevisionBuilder {

	public Revision buildRevision(IRiseChapter chapter) {
		
		IRiseChapterContent content = chapter.getContent();
		
		// Without chapter content there is nothing to fingerprint, so revision building fails
		// instead of returning an empty revision.
		if (content == null) {
			throw new ConnectorException("No chapter content is found, cannot create revision");
		}
		
		CompositeRevisionBuilder revisionBuilder = Revision.composite();

		// add all chapter content properties to the revision
		for (Object v : content.getProperties().values()) {
			// The values are added in the map's iteration order, so the revision is stable only if
			// the map iterates in a consistent order.
			revisionBuilder.add(String.valueOf(v));
		}

		// finish the revision with the chapter and content ids
		revisionBuilder.add(chapter.getSummary())
				.add(chapter.getId())
				.add(chapter.getSourceId())
				.add(chapter.getFormattedId())
				.add(content.getStyleId())
				.add(content.getChapterType())
				.add(content.getContentId());

		// A change to any of the chapter or content values above produces a different revision.
		return revisionBuilder.create();
	}

}
