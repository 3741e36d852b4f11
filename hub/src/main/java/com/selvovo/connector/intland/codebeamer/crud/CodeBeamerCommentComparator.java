/*
 * Orders comments by creation date, earliest first, and puts null comments before any non-null
 * one.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.types.Comment;

import java.util.Comparator;
import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

class CodeBeamerCommentComparator implements Comparator<Comment> {

	@Override
	public int compare(@Nullable Comment o1, @Nullable Comment o2) {
		int returnValue;
		if (o1 == null) {
			// Two nulls compare equal. A null against a non-null gives -1, so nulls sort first.
			returnValue = o2 == null ? 0 : -1;
		} else {
			returnValue = o2 == null ? 1 : compareNonNullComments(o1, o2);
		}
		return returnValue;
	}

	private int compareNonNullComments(Comment o1, Comment o2) {
		Date createdDate1 = o1.getAttributeChecked(CommentFields.CREATED);
		Date createdDate2 = o2.getAttributeChecked(CommentFields.CREATED);
		// Both comments must carry CREATED. For example, a comment created earlier than another
		// gives a negative result.
		return createdDate1.compareTo(createdDate2);
	}

}
