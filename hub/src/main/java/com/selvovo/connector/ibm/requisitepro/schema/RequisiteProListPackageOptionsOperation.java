/*
 * Lists the packages of the project chosen in the current context as options. Each option is keyed
 * by the package's numeric key and labelled with its slash-separated path below the root. The
 * package tree is fetched in one blocking call and flattened node by node. The declared ordering
 * then compares the options by label.
 */
package com.selvovo.connector.ibm.requisitepro.schema;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProClient;
import com.selvovo.connector.ibm.requisitepro.RequisiteProTree.Node;
import com.selvovo.connector.ibm.requisitepro.RequisiteProTree.Tree;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProParentPackage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class RequisiteProListPackageOptionsOperation extends ListFieldOptionsOperation {
	@Inject
	private RestClient client;

	@Override
	@Blocking
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The project must already be set in the context for the package tree to be fetched.
		ValueWithLabel project = getContext().getAttributeChecked(RequisiteProDefineArtifactSchemaScopeOperation.PROJECT);
		Tree<RequisiteProParentPackage> pkgs = RequisiteProClient.create(client, project).getAllPackagesAsTree();
		return toValueWithLabels(pkgs);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

	private static List<ValueWithLabel> toValueWithLabels(Tree<RequisiteProParentPackage> tree) {
		// Options are collected in a hash set, so the list order is arbitrary until they are
		// ordered by label.
		Set<ValueWithLabel> result = new HashSet<ValueWithLabel>();
		for (Node<RequisiteProParentPackage> node : tree) {
			result.add(ValueWithLabel.create(Long.toString(node.getData().getKey()), createPath(node)));
		}
		return ImmutableList.copyOf(result);
	}

	@VisibleForTesting
	static String createPath(Node<RequisiteProParentPackage> node) {
		List<String> segments = new ArrayList<String>();
		segments.add(node.getData().getName());
		Node<RequisiteProParentPackage> parent = node.getParent();
		// Walks up to the root, prepending each ancestor so the segments run root first.
		while (parent != null) {
			segments.add(0, parent.getData().getName());
			parent = parent.getParent();
		}
		// Example: Root > Docs > Specs gives [Root, Docs, Specs], which becomes "Docs/Specs". For
		// the root node itself the list ends up empty and the path is "".
		segments.remove(0); // drop the root node's name
		return Joiner.on('/').join(segments);
	}

}
