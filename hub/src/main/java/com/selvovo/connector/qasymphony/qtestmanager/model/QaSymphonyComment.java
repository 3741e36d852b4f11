/*
 * Gson-mapped comment record that can also be built from content alone. Its own id comes straight
 * from the JSON. The owning object's id is not a field: getObjectId finds the first link whose rel
 * is self and passes it to getIdFromSelfLink, which parses one path segment of that link as a
 * number.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.primitives.Longs;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyComment implements QaSymphonySubobject {

    @SerializedName("created")
    private @Nullable
    String created;

    @SerializedName("userId")
    private @Nullable
    Long userId;

    @SerializedName("id")
    private @Nullable
    Long id;

    @SerializedName("content")
    private @Nullable
    String content;

    @SerializedName("links")
    private @Nullable
    List<QaSymphonyLink> links;

    public QaSymphonyComment() {

    }

    /**
     * Only content is set; id, userId, created and links stay null, so getObjectId returns null
     * for such a comment.
     */
    public QaSymphonyComment(@NonNull String content) {
        this.content = content;
    }

    public @Nullable
    String getCreated() {
        return created;
    }

    public @Nullable
    Long getUserId() {
        return userId;
    }

    @Override
    public @Nullable
    Long getId() {
        return id;
    }

    public @Nullable
    String getContent() {
        return content;
    }

    @Override
    public @Nullable
    Long getObjectId() {
        // Null results come from three cases: links is absent, no link has rel self, or the self
        // link yields no number.
        if (links != null) {
            Optional<QaSymphonyLink> selfLink = links.stream().filter(link -> "self".equals(link.getLinkKey()))
                    .findFirst();
            if (selfLink.isPresent()) {
                QaSymphonyLink qaSymphonyLink = selfLink.get();
                return getIdFromSelfLink(qaSymphonyLink);
            }
        }
        return null;
    }

    @Nullable
    @VisibleForTesting
    Long getIdFromSelfLink(QaSymphonyLink qaSymphonyLink) {

        // The owning object's id is the third path segment from the end of the self link.
        Long returnValue;
        String url = qaSymphonyLink.getLinkUrl();
        if (url != null) {
            String split[] = url.split("/");
            // The length check keeps index length - 3 from going negative. For example, a url
            // ending in /objects/42/comments/7 splits into segments ending "objects", "42",
            // "comments", "7", so length - 3 picks "42". Longs.tryParse returns null rather than
            // throwing when the segment is not numeric.
            if (split.length > 2) {
                returnValue = Longs.tryParse(split[split.length - 3]);
            } else {
                returnValue = null;
            }
        } else {
            returnValue = null;
        }
        return returnValue;
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", this.id).toString();
    }
}
