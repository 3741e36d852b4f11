/*
 * Turns the board's lane tree into a flat list of leaf lanes for the status field. Each lane's
 * name is prefixed with its ancestors' names joined by colons. Any lane that is another lane's
 * parent is then dropped, so only lanes without children remain as options, sorted by label.
 */
package com.selvovo.connector.leankit.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.leankit.model.LeanKitBoard;
import com.selvovo.connector.leankit.model.LeanKitLane;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitListLaneOptions extends LeanKitListOptionsFromBoardOperation {

    @Override
    protected List<ValueWithLabel> listBoardOptions(LeanKitBoard board) {
        List<LeanKitLane> allLanes = board.getLanes();
        List<LeanKitLane> lanes = flattenLanesAndRemoveParentLanes(allLanes);
        return ValueWithLabels.fromObjects(lanes);
    }

    /**
     * Makes a single pass that records every parent id seen and builds a prefixed copy of each
     * lane, keeping the board's lane order.
     */
    private List<LeanKitLane> flattenLanesAndRemoveParentLanes(List<LeanKitLane> allLanes) {
        List<LeanKitLane> flattenedLanes = new ArrayList<LeanKitLane>();
        List<String> parentLaneIds = new ArrayList<String>();

        for (LeanKitLane lane : allLanes) {
            String parentId = lane.getParentLaneId();
            if (parentId != null) {
                parentLaneIds.add(parentId);
            }

            flattenedLanes.add(buildLane(allLanes, lane, parentId));
        }

        return filterOutParentLanes(flattenedLanes, parentLaneIds);
    }

    /**
     * Climbs the ancestor chain one level per call, prepending each parent's name. For example,
     * "Doing" under "Active" under "Board" becomes "Active:Doing" and then "Board:Active:Doing".
     * Each copy keeps the original lane's id and parent id.
     */
    private LeanKitLane buildLane(List<LeanKitLane> allLanes, LeanKitLane lane, @Nullable String parentLaneId) {
        if (parentLaneId != null) {
            LeanKitLane parentLane = getParentLane(allLanes, parentLaneId);
            String updatedLaneName = MessageFormat.format("{0}:{1}", parentLane.getName(), lane.getName());
            LeanKitLane updatedLane = new LeanKitLane(lane.getId(), updatedLaneName, lane.getParentLaneId());

            return buildLane(allLanes, updatedLane, parentLane.getParentLaneId());
        }

        return lane;
    }

    private LeanKitLane getParentLane(List<LeanKitLane> allLanes, String parentLaneId) {
        LeanKitLane parentLane = findById(allLanes, Preconditions.checkNotNull(parentLaneId));

        // A parent id that is not among the board's lanes throws IllegalStateException instead of
        // producing a partial name.
        Preconditions.checkState(parentLane != null, "No lane found with id '%s'", parentLaneId);
        return parentLane;
    }

    private @Nullable LeanKitLane findById(List<LeanKitLane> lanes, String laneId) {
        for (LeanKitLane leanKitLane : lanes) {
            if (laneId.equals(leanKitLane.getId())) {
                return leanKitLane;
            }
        }

        return null;
    }

    /**
     * A parent id may appear several times when a lane has several children, but contains() still
     * excludes that parent just once.
     */
    private List<LeanKitLane> filterOutParentLanes(List<LeanKitLane> lanesToFilter, List<String> parentLaneIds) {
        return lanesToFilter.stream().filter(lane -> !parentLaneIds.contains(lane.getId())).collect(Collectors.toList());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
