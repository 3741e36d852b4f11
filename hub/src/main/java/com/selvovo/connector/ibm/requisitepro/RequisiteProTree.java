/*
 * Assembles a hierarchy of RequisiteProParentPackage values and walks it depth first. Nodes keep
 * their data, a back link to the parent and a mutable child list. A Tree owns only the root and
 * hands out a NodeIterator, which copies the whole tree into a queue when it is created. buildTree
 * relies on that walk: each package after the first is hung under the first node, in walk order,
 * whose packages include one with the same key. That match must therefore appear earlier in the
 * input than the package itself.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProParentPackage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.eclipse.jdt.annotation.Nullable;

public class RequisiteProTree {

	/**
	 * The parent link is set only by addChild, so a node built directly, like the root, keeps a
	 * null parent; getChildren returns the live list, not a copy.
	 */
	public static class Node<T> {

		@Nullable
		private Node<T> parent;

		private final T data;
		private final List<Node<T>> children = new ArrayList<Node<T>>();

		public Node(T data) {
			this.data = data;
		}

		public void addChild(T childData) {
			Node<T> node = new Node<T>(childData);
			node.parent = this;
			children.add(node);
		}

		public T getData() {
			return data;
		}

		@Nullable
		public Node<T> getParent() {
			return parent;
		}

		public List<Node<T>> getChildren() {
			return children;
		}
	}

	public static class Tree<T> implements Iterable<Node<T>> {

		private final Node<T> root;

		Tree(T rootData) {
			this.root = new Node<T>(rootData);
		}

		@VisibleForTesting
		Node<T> getRoot() {
			return root;
		}

		public Iterator<Node<T>> iterator() {
			return new NodeIterator<T>(root);
		}

	}

	/**
	 * The constructor flattens the tree in pre-order, so nodes added afterwards are not seen by
	 * this iterator; for a root A with children B (holding C) and D, the order is A, B, C, D.
	 */
	static class NodeIterator<T> implements Iterator<Node<T>> {

		private final Deque<Node<T>> list = new LinkedList<Node<T>>();

		NodeIterator(Node<T> root) {
			list.add(root);
			buildList(root.getChildren());
		}

		private void buildList(List<Node<T>> children) {
			for (Node<T> node : children) {
				list.add(node);
				buildList(node.getChildren());
			}
		}

		@Override
		public boolean hasNext() {
			return !list.isEmpty();
		}

		@Override
		public Node<T> next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			return list.poll();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	static Tree<RequisiteProParentPackage> create(RequisiteProParentPackage rootPkg) {
		return new Tree<RequisiteProParentPackage>(rootPkg);
	}

	@VisibleForTesting
	static Tree<RequisiteProParentPackage> buildTree(Collection<RequisiteProParentPackage> packages) {
		List<RequisiteProParentPackage> list = new ArrayList<RequisiteProParentPackage>(packages);
		RequisiteProParentPackage rootPkg = list.get(0);
		Tree<RequisiteProParentPackage> tree = create(rootPkg);
		for (int i = 1; i < list.size(); i++) {
			RequisiteProParentPackage pkg = list.get(i);
			// Each find call starts a fresh iterator, so nodes added in earlier rounds are
			// searched. With no match it throws NoSuchElementException, and an empty input already
			// fails at get(0) with IndexOutOfBoundsException.
			Node<RequisiteProParentPackage> parent = Iterables.find(tree, nodeHasPackageWithKey(pkg.getKey()));
			parent.addChild(pkg);
		}
		return tree;
	}

	private static Predicate<Node<RequisiteProParentPackage>> nodeHasPackageWithKey(final long key) {
		return new Predicate<Node<RequisiteProParentPackage>>() {
			@Override
			public boolean apply(@Nullable Node<RequisiteProParentPackage> input) {
				Collection<RequisiteProPackage> pkgs = Preconditions.checkNotNull(input).getData().getPackages();
				return Iterables.tryFind(pkgs, RequisiteProPredicates.hasKey(key)).isPresent();
			}
		};
	}

	private RequisiteProTree() {
		// prevent instances
	}
}
