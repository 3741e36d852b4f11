/*
 * Reads one RequisiteProPackage or requirement identified by a handle's project, type and key, and
 * converts it into an artifact through RequisiteProArtifactConverter. A package is fetched
 * together with its parent and its child packages. A requirement is fetched and then located by
 * tag across all packages to learn its container. Trace links, children and the parent requirement
 * are fetched only when the field profile asks for them. In both paths the root package is hidden,
 * so items directly under it show no parent package.
 */
package com.selvovo.connector.ibm.requisitepro.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProClient;
import com.selvovo.connector.ibm.requisitepro.RequisiteProPackageVisitor;
import com.selvovo.connector.ibm.requisitepro.RequisiteProPredicates;
import com.selvovo.connector.ibm.requisitepro.RequisiteProRequirementFields;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackageWithParent;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackageWithReqs;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProParentPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirement;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirementInView;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProDefineArtifactHandleSchemaOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProDefineArtifactSchemaScopeOperation;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProTypes;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class RequisiteProRetrieveArtifactOperation extends RetrieveArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	private ArtifactService service;

	@Inject
	private ArtifactRepository repository;

	@Inject
	private ArtifactFieldProfile artifactFieldProfile;

	@Inject
	private Conversions conversions;

	@Blocking
	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {

		ValueWithLabel project = handle.getAttributeChecked(RequisiteProDefineArtifactHandleSchemaOperation.PROJECT);
		ValueWithLabel type = handle.getAttributeChecked(RequisiteProDefineArtifactHandleSchemaOperation.TYPE);

		ArtifactWorkingCopy workingCopy = buildArtifactWorkingCopy(project, type);

		long key = handle.getAttributeChecked(RequisiteProDefineArtifactHandleSchemaOperation.KEY);

		RequisiteProClient reqProClient = RequisiteProClient.create(client, project);

		if (RequisiteProTypes.isPackage(type)) {
			// retrieve package
			RequisiteProPackageWithParent pkg = reqProClient.getPackageWithParent(key);
			// Child packages come from a separate request by key, and findChildPackages checks
			// that the reported count matches the list.
			pkg.setPackages(findChildPackages(key, project));

			// remove parent attribute if it's root
			if (pkg.hasParent()) {
				if (reqProClient.getRootParentPackage().getKey() == pkg.getParentKey()) {
					pkg.removeParentKey();
				}
			}
			return toArtifact(workingCopy, pkg);
		}

		// The requirement's tag, not its key, is what ties it to a package, so the container is
		// found below by scanning packages.
		RequisiteProRequirement req = reqProClient.getRequirement(key);

		// find parent package
		RequisiteProPackageWithReqs pkg = findPackageWithRequirement(req.getTag(), project);

		// remove parent attribute if it's root
		if (reqProClient.getRootParentPackage().getKey() != pkg.getKey()) {
			req.setPackageKey(pkg.getKey());
		}

		if (RequisiteProArtifactFieldProfileClarifier.shouldRetrieveTraceLinks(artifactFieldProfile)) {
			// Trace links are read from the package view rather than from the requirement and
			// matched by tag; Iterables.find throws NoSuchElementException if the requirement is
			// missing from that view.
			RequisiteProPackageWithParent pkgWithTraces = reqProClient.getPackageWithTraces(pkg.getKey());
			RequisiteProRequirementInView reqWithTraces = Iterables.find(pkgWithTraces.getRequirements(),
					RequisiteProPredicates.hasTag(req.getTag()));

			req.setTracedFrom(reqWithTraces.getTracedFrom());
			req.setTracedTo(reqWithTraces.getTracedTo());
		}

		// Children and the parent each need their own request, so they are skipped unless the
		// profile retrieves the child-requirements field or the clarifier allows the parent;
		// otherwise children is empty and parentReq is null.
		List<RequisiteProRequirement> children = artifactFieldProfile
				.shouldRetrieve(RequisiteProRequirementFields.CHILD_REQUIREMENTS) ? reqProClient
				.getChildrenRequirements(type, req) : Collections.<RequisiteProRequirement> emptyList();

		RequisiteProRequirement parentReq = RequisiteProArtifactFieldProfileClarifier.shouldRetrieveParent(artifactFieldProfile) ? reqProClient
				.getParentRequirement(type, req) : null;

		return toArtifact(workingCopy, req, parentReq, children, handle, project);
	}

	private ArtifactWorkingCopy buildArtifactWorkingCopy(ValueWithLabel project, ValueWithLabel type) {
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		scope.setAttribute(RequisiteProDefineArtifactSchemaScopeOperation.PROJECT, project);
		scope.setAttribute(RequisiteProDefineArtifactSchemaScopeOperation.TYPE, type);

		return newArtifactWorkingCopy(scope);
	}

	private Artifact toArtifact(ArtifactWorkingCopy workingCopy, RequisiteProPackageWithParent pkg) {
		return new RequisiteProArtifactConverter(service, workingCopy, artifactFieldProfile,
				conversions.forEntity(workingCopy)).convert(pkg);
	}

	private Artifact toArtifact(ArtifactWorkingCopy workingCopy, RequisiteProRequirement req,
			@Nullable RequisiteProRequirement parentReq, List<RequisiteProRequirement> children,
			ArtifactHandle handle, ValueWithLabel project) {

		// Only requirements get a LOCATION here; the package overload does not set one.
		workingCopy.setAttribute(ArtifactFields.LOCATION, getArtifactUrl(handle, project));

		return new RequisiteProArtifactConverter(service, workingCopy, artifactFieldProfile,
				conversions.forEntity(workingCopy)).convert(req, parentReq, children);
	}

	/**
	 * Walks all packages with a visitor that saves a package once one of its requirements has a
	 * getPre equal to the tag. shouldContinue turns false as soon as one package is saved, which
	 * stops the walk. If nothing is found, ArtifactNotFoundException is thrown, and more than one
	 * saved package makes getOnlyElement throw IllegalArgumentException.
	 */
	private RequisiteProPackageWithReqs findPackageWithRequirement(final String tag, ValueWithLabel project) {
		RequisiteProClient reqProClient = RequisiteProClient.create(client, project);

		Collection<RequisiteProPackageWithReqs> packagesContainingReq = reqProClient.getAllPackagesAndContainedRequirements(new RequisiteProPackageVisitor() {
			@Override
			public void visit(RequisiteProPackageWithReqs pkg) {
				RequisiteProPackageWithReqs requirementWithinPackage = findRequirementInPackage(pkg, tag);
				if (requirementWithinPackage != null) {
					savePackage(requirementWithinPackage);
				}

			}

			@Override
			public boolean shouldContinue() {
				return getSavedPackages().isEmpty();
			}
		});

		if (packagesContainingReq.isEmpty()) {
			throw new ArtifactNotFoundException(MessageFormat.format(
					"Package containing the given requirement not found: {0}", tag));
		}

		return Iterables.getOnlyElement(packagesContainingReq);
	}

	/**
	 * Returns an empty list when the parent reports zero children, without reading its package
	 * list; otherwise the reported count must match the list size.
	 */
	private Collection<RequisiteProPackage> findChildPackages(long key, ValueWithLabel project) {
		RequisiteProParentPackage parentPackage = RequisiteProClient.create(client, project).getPackage(key);
		if (parentPackage.getCount() == 0) {
			return Collections.emptyList();
		}

		checkPackageCount(parentPackage);

		return parentPackage.getPackages();
	}

	@VisibleForTesting
	static void checkPackageCount(RequisiteProParentPackage parentPackage) {
		Preconditions.checkState(parentPackage.getCount() == parentPackage.getPackages().size(),
				"For package '%s' (%s), expected %s child packages, but got %s", parentPackage.getName(),
				parentPackage.getKey(), parentPackage.getCount(), parentPackage.getPackages().size());
	}

	/**
	 * Builds the link to the requirement's page under the repository location, filling {project}
	 * with the project label rather than its id, and {key} with the handle's key.
	 */
	private URI getArtifactUrl(ArtifactHandle handle, ValueWithLabel project) {
		Long key = handle.getAttributeChecked(RequisiteProDefineArtifactHandleSchemaOperation.KEY);
		String url = UriUtil.replaceFormParameters(repository.getNormalizedLocation()
				+ "/ReqTabbedProp_Page.jsp?shortCut=true&showMainFrame=true&txtProject={project}&ReqKey={key}",
				project.getLabel(), key);
		return URI.create(url);
	}

	@Nullable
	private RequisiteProPackageWithReqs findRequirementInPackage(final RequisiteProPackageWithReqs pkgWithReqs,
			String tag) {
		for (RequisiteProRequirementInView req : pkgWithReqs.getRequirements()) {
			if (req.getPre().equals(tag)) {
				return pkgWithReqs;
			}
		}
		return null;
	}

}
