/*
 * Supplies the Liquibase changelog resource that creates the joint-artifacts schema; later
 * changelog paths go ahead of the baseline in the returned list.
 */
package com.selvovo.internal.hub.joint.artifacts.sql;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.sql.liquibase.LiquibaseChangelogProvider;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class JointArtifactsChangelogProvider implements LiquibaseChangelogProvider {

	@Override
	public List<String> getResourceNames() {
		// add your changes at the top of the list
		return ImmutableList.of("com/selvovo/internal/hub/joint/artifacts/sql/joint-artifacts-baseline.changelog.xml");
	}

}
