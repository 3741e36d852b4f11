/*
 * Lists the repository's remote branches as options for branch fields, sorted by label. Each call
 * fetches first with pruning, then lists remote-tracking refs and turns each one into an option.
 */
package com.selvovo.connector.git.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.git.client.GitClient;
import com.selvovo.connector.git.client.GitClientProvider;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jgit.api.ListBranchCommand;
import org.eclipse.jgit.lib.Ref;

public class GitListBranchesOperation extends ListFieldOptionsOperation {

	@Inject
	private GitClientProvider clientProvider;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> targetField) {
		GitClient client = clientProvider.get();

		// setRemoveDeletedRefs(true) prunes remote-tracking refs whose branches were deleted on
		// the remote, so stale branches drop out of the options.
		client.perform((git) -> git.fetch().setRemoveDeletedRefs(true));

		List<Ref> refs = client.perform((git) -> git.branchList().setListMode(ListBranchCommand.ListMode.REMOTE));

		return refs.stream().map(this::toValueWithLabel).collect(Collectors.toList());
	}

	/**
	 * The id keeps the full ref name, while the label drops "refs/remotes/origin/". For example,
	 * refs/remotes/origin/feature/x gets the label feature/x. Refs of any other remote keep the
	 * full name as their label.
	 */
	private ValueWithLabel toValueWithLabel(Ref ref) {
		String branchName = ref.getName();
		String simpleName = branchName.replace("refs/remotes/origin/", "");
		return ValueWithLabel.create(ref.getName(), simpleName);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// Branches are sorted by the shortened label, not by the full ref name.
		return OptionsOrdering.byLabel();
	}

}
