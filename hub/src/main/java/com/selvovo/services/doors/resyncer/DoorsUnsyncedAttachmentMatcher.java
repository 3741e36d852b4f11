/*
 * Decides whether a source attachment and a target attachment are the same file. A file-name match
 * is tried first, and when the caller asks for it, equal sizes also count as a match. Names are
 * compared loosely. The source name is reduced to ASCII letters and digits, and these must then be
 * found by one forward, case-sensitive scan of the target name. For example, "my file(1).png"
 * becomes "myfile1png", which matches "my_file_1.png".
 */
package com.selvovo.services.doors.resyncer;

import com.google.common.base.Objects;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.types.Attachment;

import org.springframework.stereotype.Component;

@Component
public class DoorsUnsyncedAttachmentMatcher {

    /**
     * The name check runs first. Sizes are read only when the name check fails and
     * shouldMatchBySize is true.
     */
    boolean matches(Attachment sourceAttachment, Attachment targetAttachment, boolean shouldMatchBySize) {
        return namesMatch(sourceAttachment, targetAttachment)
                || (shouldMatchBySize && sizesMatch(sourceAttachment, targetAttachment));
    }

    private boolean namesMatch(Attachment sourceAttachment, Attachment targetAttachment) {
        String sourceName = sourceAttachment.getAttribute(AttachmentFields.FILENAME);
        String targetName = targetAttachment.getAttribute(AttachmentFields.FILENAME);

        // Two missing names count as a match, but only one missing name does not.
        return sourceName == null && targetName == null
                || sourceName != null && targetName != null && namesMatch(sourceName, targetName);
    }

    /*
     * Retains only letters and digits of the source name and checks that each of them
     * is found in the target name, scanning the target name forward only.
     */
    private boolean namesMatch(String sourceName, String targetName) {
        String alphanumericSource = sourceName.replaceAll("[^a-zA-Z0-9]", "");
        // j is kept across source characters, so the target is scanned forward only once in total.
        int j = 0;
        for (int i = 0; i < alphanumericSource.length(); i++) {
            while (j < targetName.length()) {
                if (alphanumericSource.charAt(i) == targetName.charAt(j)) {
                    break;
                }
                // Reaching the last target character without a match means the current source
                // character was not found.
                if (j == targetName.length() - 1) {
                    return false;
                }
                j++;
            }
        }
        return true;
    }

    private boolean sizesMatch(Attachment sourceAttachment, Attachment targetAttachment) {
        // A missing SIZE field is read as null, so two attachments that both lack a size compare
        // equal through Objects.equal.
        Long sourceSize = sourceAttachment.getSchema().hasField(AttachmentFields.SIZE)
                ? sourceAttachment.getAttribute(AttachmentFields.SIZE) : null;
        Long targetSize = targetAttachment.getSchema().hasField(AttachmentFields.SIZE)
                ? targetAttachment.getAttribute(AttachmentFields.SIZE) : null;

        return Objects.equal(sourceSize, targetSize);
    }
}
