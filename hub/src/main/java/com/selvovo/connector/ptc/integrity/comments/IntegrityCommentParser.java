/*
 * Splits a block of stacked comment text into entries, then reads the author, date and body out of
 * each entry's bracketed header line. When an entry's header does not match, the entry falls back
 * to placeholder author and date values.
 */
package com.selvovo.connector.ptc.integrity.comments;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class IntegrityCommentParser {

	/**
	 * Without multiline mode, ^ anchors to the start of the entry. The author is therefore the
	 * shortest run of 1–100 characters after the entry's opening bracket, up to the first ", " or
	 * "、".
	 */
	private static final Pattern AUTHOR_REGEX = Pattern.compile("(?<=^\\[).{1,100}?(?=, |、)");
	private static final Pattern DATE_REGEX = Pattern.compile("(?<=, |、).{1,100} [a-zA-Z]{2,5}(?=\\])");
	private static final Pattern COMMENT_REGEX = Pattern.compile("(?ms)(?:(?<=\\]\\n)|(?<=\\]\\r)).+");
	/**
	 * Splits only at two line-break characters (a "\r\n" pair counts as two) that are followed by
	 * a line in brackets, so blank lines inside a body do not split it.
	 */
	private static final Splitter COMMENT_SPLITTER = Splitter
			.on(Pattern.compile("(?m)(\\r|\\n){2}(?=(^\\[.+\\](\\r|\\n)))"));

	/**
	 * Empty input returns an immutable empty list; other input returns the collected list.
	 */
	public List<IntegrityComment> parse(String comments) {
		if (comments.isEmpty()) {
			return ImmutableList.of();
		}
		List<String> commentList = new ArrayList<String>(COMMENT_SPLITTER.splitToList(comments));
		return commentList.stream().map(this::parseComment).collect(Collectors.toList());
	}

	private IntegrityComment parseComment(String comment) {
		Matcher authorMatcher = AUTHOR_REGEX.matcher(comment);
		Matcher dateMatcher = DATE_REGEX.matcher(comment);
		Matcher commentMatcher = COMMENT_REGEX.matcher(comment);
		// All three patterns must match; otherwise the whole entry becomes the body with
		// placeholder author and date.
		if (authorMatcher.find() && dateMatcher.find() && commentMatcher.find()) {
			return new IntegrityComment(commentMatcher.group(), authorMatcher.group(), dateMatcher.group());
		} else {
			return new IntegrityComment(comment, "defaultUser", "defaultDate");
		}
	}
}
