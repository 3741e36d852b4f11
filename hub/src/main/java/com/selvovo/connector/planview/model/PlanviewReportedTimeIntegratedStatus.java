/*
 * Maps Planview reported-time status codes to enum constants and exposes each as a
 * value-with-label made of its code and constant name.
 */
package com.selvovo.connector.planview.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public enum PlanviewReportedTimeIntegratedStatus implements ValueWithLabels.ToValueWithLabel {

    Entered("E"), Signed("P"), Approved("R"), Disapproved("D"), Integrated("I"), None("");

    private final String code;

    private PlanviewReportedTimeIntegratedStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Only Signed and Integrated are protected; every other constant returns false.
     */
    public boolean isProtected() {
        return this != Entered && this != Approved && this != Disapproved && this != None;
    }

    /**
     * Matches case-insensitively, so "r" gives Approved; an unknown code or null falls back to
     * None, and "" matches None directly.
     */
    public static PlanviewReportedTimeIntegratedStatus getStatus(String code) {
        for (PlanviewReportedTimeIntegratedStatus stat : values()) {
            if (stat.getCode().equalsIgnoreCase(code)) {
                return stat;
            }
        }
        return PlanviewReportedTimeIntegratedStatus.None;
    }

    @NonNull
    @Override
    public ValueWithLabel toValueWithLabel() {
        // For example, Approved becomes value "R" with label "Approved".
        return ValueWithLabel.create(code, name());
    }

}
