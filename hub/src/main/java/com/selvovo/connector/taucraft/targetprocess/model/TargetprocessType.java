/*
 * Enumerates the entity types the connector supports, each with its singular name, plural path,
 * optional parent type and optional practice name. Name lookup maps a singular name to its
 * constant. The practice query lists the singular names of every type tied to a given practice.
 * Parent links form chains of types.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public enum TargetprocessType {
    PORTFOLIO_EPIC("PortfolioEpic", "PortfolioEpics", null, "Portfolio Epics"),
    /**
     * Parent links build chains such as Task to UserStory to Feature to Epic to PortfolioEpic, and
     * Bug also points to Feature.
     */
    EPIC("Epic", "Epics", PORTFOLIO_EPIC, "Requirements"),
    FEATURE("Feature", "Features", EPIC, "Requirements"),
    USER_STORY("UserStory", "UserStories", FEATURE, "Planning"),
    TASK("Task", "Tasks", USER_STORY, "Planning"),
    TEST_PLAN("TestPlan", "TestPlans", null, "Test Cases"),
    TEST_PLAN_RUN("TestPlanRun", "TestPlanRuns", TEST_PLAN, "Test Cases"),
    BUG("Bug", "Bugs", FEATURE, "Bug Tracking"),
    REQUEST("Request", "Requests", null, "Planning"),
    /**
     * Release has no practice, so getTypesInPractice never returns it for any practice name.
     */
    RELEASE("Release", "Releases", null, null);

    private final String name;

    private final String typePath;

    @Nullable
    private final TargetprocessType parent;

    @Nullable
    private final String nameOfIncludingPractice;

    TargetprocessType(String name,
                      String typePath,
                      TargetprocessType parent,
                      String nameOfIncludingPractice) {
        this.name = name;
        this.typePath = typePath;
        this.parent = parent;
        this.nameOfIncludingPractice = nameOfIncludingPractice;
    }

    public String getName() {
        return name;
    }

    public String getTypePath() {
        return typePath;
    }


    @Nullable
    public TargetprocessType getParent() {
        return parent;
    }

    @Nullable
    private String getNameOfIncludingPractice() {
        return nameOfIncludingPractice;
    }

    public static boolean isSupportedType(String name) {
        return TargetprocessType.getTypeByName(name) != null;
    }

    /**
     * Scans constants in declaration order for an exact, case-sensitive match on the singular
     * name, not the plural path. "UserStories" returns null, and a null argument throws
     * NullPointerException at name.equals.
     */
    public static TargetprocessType getTypeByName(String name) {
        for (TargetprocessType type : TargetprocessType.values()) {
            if (name.equals(type.getName())) {
                return type;
            }
        }

        return null;
    }

    /**
     * Keeps declaration order. "Planning" yields [UserStory, Task, Request]. Types with a null
     * practice never match, because equals on the non-null argument returns false for null.
     */
    public static List<String> getTypesInPractice(@NonNull String practiceName) {
        return Arrays.stream(values()).filter(t -> practiceName.equals(t.getNameOfIncludingPractice()))
                             .map(t -> t.getName())
                             .collect(Collectors.toList());
    }
}
