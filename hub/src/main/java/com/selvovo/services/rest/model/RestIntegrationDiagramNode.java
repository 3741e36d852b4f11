package com.selvovo.services.rest.model;

/**
 * Position of one node of the integration diagram.
 */
public class RestIntegrationDiagramNode {

	private final String id;
	private final int x;
	private final int y;

	/**
	 * Coordinates are stored as given with no range check; negative values pass.
	 */
	public RestIntegrationDiagramNode(String id, int x, int y) {
		this.id = id;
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
