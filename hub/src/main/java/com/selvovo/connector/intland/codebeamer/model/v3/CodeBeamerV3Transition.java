/*
 * Immutable value object for a workflow transition, built directly by callers rather than by Gson.
 * It holds the transition id, its name and the statuses it moves from and to.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

public class CodeBeamerV3Transition {

    private final String id;
    private final String name;
    private final CodeBeamerV3Object fromStatus;
    private final CodeBeamerV3Object toStatus;

    /**
     * The from and to parameters become fromStatus and toStatus. No value is checked, so null is
     * stored as given.
     */
    public CodeBeamerV3Transition(String id, String name, CodeBeamerV3Object from, CodeBeamerV3Object to) {
        this.id = id;
        this.name = name;
        this.fromStatus = from;
        this.toStatus = to;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public CodeBeamerV3Object getFromStatus() {
        return this.fromStatus;
    }

    public CodeBeamerV3Object getToStatus() {
        return this.toStatus;
    }

}
