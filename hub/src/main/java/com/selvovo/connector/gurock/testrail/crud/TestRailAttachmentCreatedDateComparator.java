/*
 * Orders TestRail attachments by creation date, earliest first. A null attachment throws
 * NullPointerException through `checkNotNull` instead of being sorted.
 */
package com.selvovo.connector.gurock.testrail.crud;

import com.google.common.base.Preconditions;
import com.selvovo.connector.gurock.testrail.model.TestRailAttachment;

import java.util.Comparator;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailAttachmentCreatedDateComparator implements Comparator<TestRailAttachment> {

	@Override
	public int compare(@Nullable TestRailAttachment attachment1, @Nullable TestRailAttachment attachment2) {
		return Preconditions.checkNotNull(attachment1).getCreatedOn()
				.compareTo(Preconditions.checkNotNull(attachment2).getCreatedOn());
	}

}
