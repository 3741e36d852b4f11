/*
 * Gson model of one comment that classifies itself: comment number 0 marks the bug description.
 * Empty text, or text matching one of three fixed patterns, marks the comment as synthetic. All
 * text is read through getText, which turns null into an empty string, so the pattern checks never
 * receive null.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaComment extends BugzillaConvertableModel {

    /**
     * matches() needs the whole text to fit, and the final .* does not cross line breaks. So
     * "Created attachment 12\nfix.patch" matches, but a further line break after "fix" makes it
     * fail.
     */
    private static final Pattern ATTACHMENT_CREATION_COMMENT = Pattern
            .compile("Created\\sattachment\\s\\d+[\\r\\n]+.*");

    /**
     * COMMENTS mode ignores literal whitespace in the pattern, which is why every space is written
     * as \s.
     */
    private static final Pattern DUPLICATE_BUG_COMMENT = Pattern.compile(
            "\\s*\\*\\*\\*\\sThis\\sbug\\shas\\sbeen\\smarked\\sas\\sa\\sduplicate\\sof\\sbug\\s\\d+\\s\\*\\*\\*\\s*",
            Pattern.COMMENTS);

    private static final Pattern DUPLICATE_TARGET_BUG_COMMENT = Pattern.compile(
            "\\s*\\*\\*\\*\\sBug\\s\\d+\\shas\\sbeen\\smarked\\sas\\sa\\sduplicate\\sof\\sthis\\sbug.\\s\\*\\*\\*\\s*",
            Pattern.COMMENTS);

    private static final int DESCRIPTION_COMMENT_NUMBER = 0;

    @Nullable
    String creator;
    @Nullable
    String text;
    @SerializedName("is_private")
    boolean isPrivate;
    @SerializedName("count")
    int commentNumber;
    @Nullable
    @SerializedName("creation_time")
    String creationTimeDateAsString;

    public String getText() {
        return Strings.nullToEmpty(text);
    }

    public boolean isBugDescription() {
        return DESCRIPTION_COMMENT_NUMBER == this.commentNumber;
    }

    public boolean isSynthetic() {
        // isNullOrEmpty sees only the empty case here, because getText never returns null.
        return Strings.isNullOrEmpty(getText()) || isAttachmentCreationComment() || isDuplicateBugComment();
    }

    private boolean isAttachmentCreationComment() {
        final Matcher matcher = ATTACHMENT_CREATION_COMMENT.matcher(getText());
        return matcher.matches();
    }

    private boolean isDuplicateBugComment() {
        final Matcher duplicateBugCommentMatcher = DUPLICATE_BUG_COMMENT.matcher(getText());
        final Matcher duplicateTargetBugCommentMatcher = DUPLICATE_TARGET_BUG_COMMENT.matcher(getText());

        return duplicateBugCommentMatcher.matches() || duplicateTargetBugCommentMatcher.matches();
    }

    public boolean isPrivate() {
        return this.isPrivate;
    }
}
