/*
 * Defines the input form for commit searches, which holds only the branch whose history is walked.
 */
package com.selvovo.connector.git.search;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.git.schema.GitFieldTemplates;

public class GitCommitSearchDefinition extends DefineSearchDefinitionOperation {

	/**
	 * Required; the search reads its id, not its label, as the branch name.
	 */
	public static final Field<ValueWithLabel> BRANCH = Fields
			.newValueWithLabelField().mapsTo(GitFieldTemplates.BRANCH).required().create();

}
