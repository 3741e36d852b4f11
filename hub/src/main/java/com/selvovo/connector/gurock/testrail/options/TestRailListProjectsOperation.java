/*
 * Lists projects as options sorted by label, collecting them from every page of the paged projects
 * response through TestRailPaginationStrategy. The static helpers tell which suite mode an
 * entity's project uses by comparing its suiteMode property string with a ProjectSuiteMode name.
 */
package com.selvovo.connector.gurock.testrail.options;

import com.google.inject.Inject;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.gurock.testrail.model.TestRailListProjectsResponse;
import com.selvovo.connector.gurock.testrail.model.TestRailProject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailListProjectsOperation extends ListFieldOptionsOperation {

	public static final String PROPERTY_SUITE_MODE = "suiteMode";

	public enum ProjectSuiteMode {

		SINGLE, BASELINE, MULTI;

		/**
		 * Maps the numeric suite mode: 1 is single, 2 is baseline and 3 is multi. Any other
		 * number, including 0, falls back to SINGLE.
		 */
		public static ProjectSuiteMode fromSuiteModeId(int suiteMode) {
			switch (suiteMode) {
				case 1:
					return SINGLE;
				case 2:
					return BASELINE;
				case 3:
					return MULTI;
				default:
					return SINGLE;
			}
		}

	}

	@Inject
	private RestClient restClient;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {

		// There is one response per page, and the strategy follows each page's next link until
		// none is left.
		List<TestRailListProjectsResponse> projectsResponses = restClient.doGetPaged("get_projects",
				TestRailListProjectsResponse.class, new TestRailPaginationStrategy<>());

		List<TestRailProject> projects = new ArrayList<>();

		for (TestRailListProjectsResponse response : projectsResponses) {
			projects.addAll(response.getProjects());
		}

		return ValueWithLabels.fromObjects(projects);

	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

	public static boolean isSingleRepositoryProject(Entity entity) {
		return isProjectSuiteMode(ProjectSuiteMode.SINGLE, entity);
	}

	public static boolean isBaselineProject(Entity entity) {
		return isProjectSuiteMode(ProjectSuiteMode.BASELINE, entity);
	}

	public static boolean isMultiRepositoryProject(Entity entity) {
		return isProjectSuiteMode(ProjectSuiteMode.MULTI, entity);
	}

	private static boolean isProjectSuiteMode(ProjectSuiteMode suiteMode, Entity entity) {
		ValueWithLabel project = entity.getAttributeChecked(ArtifactFields.PROJECT);
		// The property must hold the enum name, such as "BASELINE". A project without the property
		// matches no mode, so all three helpers return false for it.
		return project.hasProperty(PROPERTY_SUITE_MODE) && suiteMode.name().equals(project.getProperty(PROPERTY_SUITE_MODE));
	}

}
