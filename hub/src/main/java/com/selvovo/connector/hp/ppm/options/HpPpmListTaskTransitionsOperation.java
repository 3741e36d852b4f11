/*
 * Works out which status transitions a Task artifact may take from its current status.
 * listTransitions returns an empty list for any other type; for a Task it reads the status id, the
 * children list and the parent. A task with children gets the summary-task rules, and a task
 * without children gets the leaf rules. Only summary tasks with no parent may also go back to
 * in-planning. Every target status becomes a Transition through createTransition, which copies the
 * status constant's id and label.
 */
package com.selvovo.connector.hp.ppm.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.transition.ListArtifactTransitionsOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.HpPpmConstants;
import com.selvovo.connector.hp.ppm.condition.HpPpmIsTaskType;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Operation responsible for providing transitions available for the Task artifacts given their current state.
 */
@ConditionalOperation(HpPpmIsTaskType.class)
public class HpPpmListTaskTransitionsOperation extends ListArtifactTransitionsOperation {

    @Blocking
    @Override
    protected @Nullable List<Transition> listTransitions(Artifact input) {
        // Non-Task artifacts fall through to the empty list at the end rather than being rejected.
        if (input.getAttributeChecked(ArtifactFields.TYPE)
                .equals(HpPpmTypeOptionsOperation.TASK_TYPE)) {
            String taskStatus = input.getAttributeChecked(HpPpmFields.STATUS).getId();
            // The children attribute is cast to a raw List only so it can be checked for
            // emptiness; any child at all makes the task a summary task.
            boolean isSummaryTask = !((List) input.getAttributeChecked(HpPpmFields.CHILDREN)).isEmpty();
            // getAttribute, unlike getAttributeChecked, is expected to return null here, and a
            // null parent is what sets isProjectTask.
            boolean isProjectTask = input.getAttribute(HpPpmFields.PARENT) == null;
            if (isSummaryTask) {
                return getSummaryTaskTransitions(taskStatus, isProjectTask);
            } else {
                return getLeafTransitions(taskStatus);
            }
        }
        return Collections.emptyList();
    }

    /**
     * A status outside the listed cases, including "cancelled", yields an empty mutable list, so a
     * summary task in such a status offers no moves.
     */
    private List<Transition> getSummaryTaskTransitions(String taskStatus, boolean isProjectTask) {
        List<Transition> transitions = new ArrayList<>();
        // return the list of actions permitted in a particular status
        switch (taskStatus) {
            case "completed":
                transitions.add(createTransition(HpPpmConstants.STATUS_CANCELLED));
                break;
            case "active":
                transitions.add(createTransition(HpPpmConstants.STATUS_CANCELLED));
                transitions.add(createTransition(HpPpmConstants.STATUS_COMPLETED));
                transitions.add(createTransition(HpPpmConstants.STATUS_ON_HOLD));

                // For example, an active summary task with a parent gets three targets, but one
                // with no parent gets four, the fourth being in-planning.
                if (isProjectTask) {
                    transitions.add(createTransition(HpPpmConstants.STATUS_IN_PLANNING));
                }
                break;
            case "in-planning":
                transitions.add(createTransition(HpPpmConstants.STATUS_ACTIVE));
                transitions.add(createTransition(HpPpmConstants.STATUS_CANCELLED));
                transitions.add(createTransition(HpPpmConstants.STATUS_COMPLETED));
                transitions.add(createTransition(HpPpmConstants.STATUS_ON_HOLD));
                break;
            case "on-hold":
                transitions.add(createTransition(HpPpmConstants.STATUS_ACTIVE));
                transitions.add(createTransition(HpPpmConstants.STATUS_CANCELLED));
                transitions.add(createTransition(HpPpmConstants.STATUS_COMPLETED));

                if (isProjectTask) {
                    transitions.add(createTransition(HpPpmConstants.STATUS_IN_PLANNING));
                }

                break;
            // "cancelled" has no body and falls into default, so it is listed only to make the
            // empty result explicit.
            case "cancelled": // no transitions available
            default:
                break;
        }
        return transitions;
    }

    /**
     * @param taskStatus
     * @return the list of transitions for a leaf.
     */
    public List<Transition> getLeafTransitions(String taskStatus) {
        // Each call builds a new list, so callers may change the result without affecting later
        // calls.
        List<Transition> transitions = new ArrayList<>();
        switch (taskStatus) {
            // "pending-predecessor" and "ready" share one case body and offer the same three
            // targets in the same order.
            case "pending-predecessor":
            case "ready":
                transitions.add(createTransition(HpPpmConstants.STATUS_IN_PROGRESS));
                transitions.add(createTransition(HpPpmConstants.STATUS_COMPLETED));
                transitions.add(createTransition(HpPpmConstants.STATUS_CANCELLED));
                break;
            case "in-progress":
                transitions.add(createTransition(HpPpmConstants.STATUS_READY));
                transitions.add(createTransition(HpPpmConstants.STATUS_COMPLETED));
                transitions.add(createTransition(HpPpmConstants.STATUS_CANCELLED));
                break;
            // A completed leaf can only be reopened to ready.
            case "completed":
                transitions.add(createTransition(HpPpmConstants.STATUS_READY));
                break;
            // A cancelled leaf can be reopened either straight to in-progress or to ready.
            case "cancelled":
                transitions.add(createTransition(HpPpmConstants.STATUS_IN_PROGRESS));
                transitions.add(createTransition(HpPpmConstants.STATUS_READY));
                break;
            default:
                break;
        }
        return transitions;
    }

    /**
     * Each call asks for a fresh builder bound to the transition id and label fields, then fills
     * both from the status constant.
     */
    private Transition createTransition(ValueWithLabel status) {
        TransitionBuilder transitionBuilder = newTransitionBuilder(HpPpmFields.TRANSITION_ID,
                HpPpmFields.TRANSITION_LABEL);
        transitionBuilder.setId(status.getId());
        transitionBuilder.setLabel(status.getLabel());
        return transitionBuilder.create();
    }
}
