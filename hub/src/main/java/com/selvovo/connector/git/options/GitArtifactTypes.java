/*
 * Supplies the options for the artifact type field. The only option is COMMIT, which is tagged
 * with the version-control commit type.
 */
package com.selvovo.connector.git.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.versioncontrol.VersionControlArtifactTypes;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class GitArtifactTypes extends ListFieldOptionsOperation {

	/**
	 * The id "commit" is the stored value and "Commit" is the shown label. The tag marks this
	 * option as the version-control commit type.
	 */
	public static final ValueWithLabel COMMIT = ValueWithLabel.builder().id("commit").label("Commit")
			.tag(VersionControlArtifactTypes.COMMIT).create();

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> targetField) {
		return Collections.singletonList(COMMIT);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No sorting is done, since the list holds a single entry.
		return OptionsOrdering.none();
	}

}
