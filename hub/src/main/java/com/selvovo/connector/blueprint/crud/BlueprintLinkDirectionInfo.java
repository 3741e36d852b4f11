/*
 * Records the direction values seen for one link in its original state and its changed state. From
 * these it classifies the link as added, removed or redirected. Each side holds at most two
 * entries, and two entries read as TwoWay.
 */
package com.selvovo.connector.blueprint.crud;

import com.selvovo.artifacts.ArtifactHandle;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class BlueprintLinkDirectionInfo {

    private final List<String> originalDirections = new ArrayList<String>();
    private final List<String> changedDirections = new ArrayList<String>();

    private final ArtifactHandle handle;

    BlueprintLinkDirectionInfo(ArtifactHandle handle) {
        this.handle = handle;
    }

    void addDirection(boolean isOriginal, String direction) {
        List<String> toAddTo;
        if (isOriginal) {
            toAddTo = originalDirections;
        } else {
            toAddTo = changedDirections;
        }
        // A third entry on either side has no direction it can map to, so it fails with
        // IllegalStateException naming the linked artifact.
        if (toAddTo.size() >= 2) {
            throw new IllegalStateException(MessageFormat.format(
                    "Unable to determine the directionality of the link to artifact {0}", handle.getDisplayString()));
        } else {
            toAddTo.add(direction);
        }
    }

    boolean isRemoved() {
        return !originalDirections.isEmpty() && changedDirections.isEmpty();
    }

    boolean isAdded() {
        return originalDirections.isEmpty() && !changedDirections.isEmpty();
    }

    boolean isChangedDirection() {
        if (isAdded() || isRemoved()) {
            return false;
        }
        // Different sizes mean one side is two-way and the other is not. With one entry each,
        // values such as A and B differ. Two entries on each side count as unchanged, and two
        // empty sides give false.
        return (originalDirections.size() != changedDirections.size())
                || (originalDirections.size() == 1 && changedDirections.size() == 1 && !originalDirections.get(0)
                        .equals(changedDirections.get(0)));
    }

    String getOriginalDirection() {
        return getDirection(originalDirections);
    }

    String getNewDirection() {
        return getDirection(changedDirections);
    }

    private String getDirection(List<String> directions) {
        // An empty list fails on get(0), so call this only for a side that has entries.
        return (directions.size() == 2) ? "TwoWay" : directions.get(0);
    }
}
