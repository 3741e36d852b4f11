package com.selvovo.hub.integration.diagram;

import com.google.common.base.Preconditions;

/**
 * The position of one element, by id, on the integration diagram.
 */
public class IntegrationDiagramNode {

    private final String id;
    private final int x;
    private final int y;

    /**
     * Only the id is checked; the coordinates are taken as given, negative values included.
     */
    public IntegrationDiagramNode(String id, int x, int y) {
        this.id = Preconditions.checkNotNull(id, "Must provide an id");
        this.x = x;
        this.y = y;
    }

    public String getId() {
        return id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
