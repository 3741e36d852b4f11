/*
 * Named project; ProjectList gives Gson a concrete list type for JSON arrays of projects.
 */
package com.selvovo.connector.blueprint.model;

import java.util.ArrayList;

public class BlueprintProject extends BlueprintNamedObject {

	public static class ProjectList extends ArrayList<BlueprintProject> {
		private static final long serialVersionUID = 2156692884507467886L;
	}
}
