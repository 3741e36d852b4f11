/*
 * Wraps a RestClient with calls to a RequisitePro REST service scoped to one project, whose id
 * fills the {project} placeholder in every path except the project listing. Each public method
 * fills one URL template, executes it into a model class and unwraps the payload; some chain
 * several requests, as getViews reads the package explorer, the project structure and then
 * metadata for each view. Tag-based and key-based lookups split their inputs into batches of
 * maxBatchSize and send one request per batch, merging the results. Package-with-requirements
 * lookups pass each returned package to a RequisiteProPackageVisitor, which decides what to keep
 * and whether later batches are fetched.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProAttribute;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProAttributeMetadata;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProListItem;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackageWithParent;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackageWithReqs;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackageWithReqsResult;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProPackages;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProParentPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProProjectMetadata;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProProjectWithPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProProjectWithRequirementTypes;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProProjects;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirement;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirementInView;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirementType;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirementTypeMetadata;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirementTypes;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirements;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRqiposStream;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProView;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProViewMetadata;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProViewResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequisiteProClient {
	private static final Logger LOG = LoggerFactory.getLogger(RequisiteProClient.class);
	/**
	 * Shared immutable list returned by getRequirementsByType when the payload holds no
	 * requirements, so callers never get null.
	 */
	private static final List<RequisiteProRequirement> EMPTY_REQUIREMENTS_LIST = Collections.emptyList();

	private final RestClient client;
	private final String project;
	/**
	 * Caps how many tags or package keys go into one query URL; Guava's Lists.partition throws
	 * IllegalArgumentException if this is zero or negative.
	 */
	private int maxBatchSize = 200;

	private RequisiteProClient(RestClient client, String project) {
		this.client = client;
		this.project = project;
	}

	private RequisiteProClient(RestClient client, String project, int batchSize) {
		this.client = client;
		this.project = project;
		this.maxBatchSize = batchSize;
	}

	public static RequisiteProClient create(RestClient client, ValueWithLabel project) {
		return new RequisiteProClient(client, project.getId());
	}

	public static RequisiteProClient create(RestClient client, String project) {
		return new RequisiteProClient(client, project);
	}

	public static RequisiteProClient create(RestClient client, ValueWithLabel project, int batchSize) {
		return new RequisiteProClient(client, project.getId(), batchSize);
	}

	public RequisiteProParentPackage getPackage(long key) {
		RestResponse<RequisiteProRqiposStream> response = client.createGet("/{project}/package/{key}", project, key)
				.execute(RequisiteProRqiposStream.class);

		return response.getPayload().getFirstPackage();
	}

	public RequisiteProPackageWithParent getPackageWithParent(long key) {
		RestResponse<RequisiteProProjectWithPackage> response = client
				.createGet("/{project}/package/*?query={key}", project, key)
				.execute(RequisiteProProjectWithPackage.class);

		RequisiteProPackageWithParent pkg = Preconditions.checkNotNull(response.getPayload().getPackage());
		// The service answers an unknown key with a package whose key is 0 instead of an error, so
		// that value is turned into ArtifactNotFoundException.
		if (pkg.getKey() == 0) {
			throw new ArtifactNotFoundException();
		}
		return pkg;
	}

	/**
	 * Unlike getPackageWithParent, a key of 0 is not checked here; the package is returned as the
	 * payload holds it.
	 */
	public RequisiteProPackageWithParent getPackageWithTraces(long key) {
		RestResponse<RequisiteProProjectWithPackage> response = client
				.createGet("/{project}/package/*?query={key}&traces=true&includereqs=true", project, key)
				.execute(RequisiteProProjectWithPackage.class);

		return Preconditions.checkNotNull(response.getPayload().getPackage());
	}

	public RequisiteProRequirement getRequirement(long key) {
		RestResponse<RequisiteProRequirements> response = client.createGet("/{project}/requirement/{key}?history=true",
				project, key).execute(RequisiteProRequirements.class);

		// Takes the first requirement of the list; an empty list makes iterator().next() throw
		// NoSuchElementException.
		return Preconditions.checkNotNull(response.getPayload().getRequirements()).iterator().next();
	}

	/**
	 * Get all of the requirement types in the current project.
	 */
	public List<RequisiteProRequirementType> getRequirementTypes() {
		RestResponse<RequisiteProRequirementTypes> response = client.createGet("/{project}/requirementtype", project)
				.execute(RequisiteProRequirementTypes.class);

		return response.getPayload().getRequirementTypes();
	}

	/**
	 * Create a package in the root node.
	 * 
	 * This code assumes that there is only one root node in a project.
	 */
	public RequisiteProPackage createPackage(RequisiteProPackages payload) {
		// Newer servers get the package under the root package's key; older ones get a POST to the
		// bare package path, which places it at the root.
		if (isAtLeastVersion712()) {
			return createPackageInParent(payload, getRootParentPackage().getKey());
		} else {
			RestResponse<RequisiteProRqiposStream> response = client.createPost("/{project}/package/", project)
					.execute(RequisiteProRqiposStream.class, payload);

			return response.getPayload().getFirstPackage();
		}
	}

	/**
	 * Probes the schema endpoint: any ConnectorException, including one for a missing endpoint,
	 * counts as an older server. Each call sends an extra request.
	 */
	private boolean isAtLeastVersion712() {
		try {
			client.createGet("/{project}/schema/*", project).execute(Void.class);
			return true;
		} catch (ConnectorException e) {
			return false;
		}
	}

	public RequisiteProPackage createPackageInParent(RequisiteProPackages payload, long parentPackageKey) {
		RestResponse<RequisiteProRqiposStream> response = client
				.createPost("/{project}/package/{parent}/", project, parentPackageKey)
				.execute(RequisiteProRqiposStream.class, payload);

		return response.getPayload().getFirstPackage();
	}

	public RequisiteProRequirement createRequirement(RequisiteProRequirements payload) {
		// Creation uses PUT on the wildcard path, and the created requirement is read back as the
		// first entry of the response.
		RestResponse<RequisiteProRequirements> response = client.createPut("/{project}/requirement/*", project)
				.execute(RequisiteProRequirements.class, payload);

		return Preconditions.checkNotNull(response.getPayload().getRequirements()).iterator().next();
	}

	/**
	 * Does not actually transmit a response, only HTTP return status as there is
	 * no response payload.
	 */
	public void updatePackage(long key, RequisiteProPackages payload) {
		client.createPut("/{project}/package/{key}", project, key).execute(Void.class, payload);
	}

	/**
	 * Does not actually transmit a response, only HTTP return status as there is
	 * no response payload.
	 */
	public void updateRequirement(long key, RequisiteProRequirements payload) {
		client.createPut("/{project}/requirement/{key}", project, key).execute(Void.class, payload);
	}

	/**
	 * Get all of the views within packages filtered by the criteria that is for
	 * this particular requirement type. Returned set will be ordered
	 * arbitrarily.
	 */
	public Collection<RequisiteProView> getViews(String reqTypeId) {
		// A HashSet gathers matches, hence the arbitrary order the method contract states.
		Collection<RequisiteProView> result = new HashSet<>();
		Collection<RequisiteProParentPackage> packages = getParentPackages();
		// Iterables.find in getRequirementTypeMetadata throws NoSuchElementException when no type
		// has the prefix, so that failure comes before any view is read.
		RequisiteProRequirementTypeMetadata reqTypeMetadata = Preconditions
				.checkNotNull(getRequirementTypeMetadata(reqTypeId));

		for (RequisiteProParentPackage pkg : packages) {
			for (RequisiteProView view : RequisiteProUtils.nullToEmptyList(pkg.getViews())) {
				// Sends one metadata request per view in every package, so the cost grows with the
				// total view count.
				Optional<RequisiteProViewMetadata> viewMetadata = getViewMetadata(pkg, view);

				// A view whose name is not in its package's metadata is logged and skipped, so one
				// inconsistent view does not fail the whole lookup.
				if (!viewMetadata.isPresent()) {
					LOG.warn("Failed to find view: {}. Project={}, package={}. Skipping.", view.getName(), project,
							pkg.getName());
					continue;
				}

				// A view matches when the requirement type id in its metadata equals the id of the
				// type resolved from the reqTypeId prefix.
				if (viewMetadata.get().getReqTypeId().equals(reqTypeMetadata.getId())) {
					result.add(view);
				}
			}
		}

		return result;
	}

	@VisibleForTesting
	Collection<RequisiteProParentPackage> getParentPackages() {
		// The includeattrmtrxviews flag makes each package carry its views, which getViews
		// iterates; a missing package list becomes empty.
		RestResponse<RequisiteProRqiposStream> response = client.createGet(
				"/{project}/package/*?explorer=true&includeattrmtrxviews=true", project)
				.execute(RequisiteProRqiposStream.class);

		return RequisiteProUtils.nullToEmptyList(response.getPayload().getParentPackages());
	}

	@VisibleForTesting
	Optional<RequisiteProViewMetadata> getViewMetadata(RequisiteProParentPackage pkg, RequisiteProView desiredView) {
		RestResponse<RequisiteProProjectMetadata> response = client
				.createGet("/{project}/package/*?query={key}&includeviews=true", project, pkg.getKey())
				.execute(RequisiteProProjectMetadata.class);
		Collection<RequisiteProViewMetadata> views = response.getPayload().getPackageMetadata().getViews();

		// Matches the view by name, so the first metadata entry with that name wins; absent yields
		// Optional.absent().
		return Iterables.tryFind(views, RequisiteProPredicates.hasName(desiredView.getName()));
	}

	private RequisiteProRequirementTypeMetadata getRequirementTypeMetadata(String reqTypeId) {
		Collection<RequisiteProRequirementTypeMetadata> metadatas = getProjectStructure().getRequirementTypeMetadata();

		return Iterables.find(metadatas, RequisiteProPredicates.hasPrefix(reqTypeId));
	}

	public RequisiteProRequirementType getRequirementType(ValueWithLabel type) {
		RestResponse<RequisiteProRequirementTypes> response = client
				.createGet("/{project}/requirementtype/{type}", project, type.getId())
				.execute(RequisiteProRequirementTypes.class);

		// Takes the first type of the response; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		return response.getPayload().getRequirementTypes().get(0);
	}

	/**
	 * Resolves a list attribute in three steps: the requirement type by prefix, the attribute id
	 * by its label, then the project-wide attribute with that id, whose list items are returned.
	 * Each find throws NoSuchElementException when nothing matches.
	 */
	public List<RequisiteProListItem> getListItems(String type, String attrLabel) {
		Collection<RequisiteProRequirementTypeMetadata> requirements = getProjectStructure()
				.getRequirementTypeMetadata();

		Collection<RequisiteProAttributeMetadata> attrMetadata = Iterables
				.find(requirements, RequisiteProPredicates.hasPrefix(type)).getAttributes();

		if (attrMetadata != null) {
			String attrId = Iterables.find(attrMetadata, RequisiteProPredicates.hasLabel(attrLabel)).getId();
			// The project structure is fetched a second time here, so this path costs two
			// identical requests.
			Collection<RequisiteProAttribute> attributes = getProjectStructure().getRequirementTypeAttributes();

			return Iterables.find(attributes, RequisiteProPredicates.hasAttributeId(attrId)).getListItems();
		} else {
			// A requirement type with no attribute metadata yields a fresh empty list instead of a
			// lookup failure.
			return new ArrayList<>();
		}
	}

	@VisibleForTesting
	RequisiteProProjectWithRequirementTypes getProjectStructure() {
		return client.createGet("/{project}/?projectstructure=true", project)
				.execute(RequisiteProProjectWithRequirementTypes.class).getPayload();
	}

	public RequisiteProProjects getProjects() {
		// Lists every project on the server; it does not use the configured project id.
		return client.doGet("/*", RequisiteProProjects.class);
	}

	/**
	 * Only sends the request and drops any body, so its use is to let an unreachable or unknown
	 * project show up as whatever the client raises on failure.
	 */
	public void getProject() {
		client.createGet("/{project}", project).execute(Void.class);
	}

	public Collection<RequisiteProParentPackage> getAllPackages() {
		RestResponse<RequisiteProRqiposStream> response = client
				.createGet("/{project}/package/*?explorer=true", project).execute(RequisiteProRqiposStream.class);
		// Unlike getParentPackages, a missing package list is not turned into an empty one;
		// checkNotNull throws NullPointerException.
		return Preconditions.checkNotNull(response.getPayload().getParentPackages());
	}

	public Collection<RequisiteProPackageWithReqs> getAllPackagesAndContainedRequirements() {
		return getAllPackagesAndContainedRequirements(new CollectAllVisitor());
	}

	public Collection<RequisiteProPackageWithReqs> getAllPackagesAndContainedRequirements(
			RequisiteProPackageVisitor visitor) {
		Collection<RequisiteProParentPackage> allPackages = getAllPackages();
		// The keys go into a set, so duplicate keys are removed and batch order follows set
		// iteration, not the explorer's listing order.
		Set<Long> packageKeys = allPackages.stream().map(pkg -> pkg.getKey()).collect(Collectors.toSet());

		return getPackagesAndContainedReqs(packageKeys, visitor);
	}

	public RequisiteProTree.Tree<RequisiteProParentPackage> getAllPackagesAsTree() {
		return RequisiteProTree.buildTree(getAllPackages());
	}

	/**
	 * Root package has parent package '*'; returns the first package listed
	 * under it.
	 */
	public RequisiteProParentPackage getRootParentPackage() {
		RestResponse<RequisiteProRqiposStream> response = client.createGet("/{project}/package/*", project)
				.execute(RequisiteProRqiposStream.class);

		return response.getPayload().getFirstPackage();
	}

	public List<RequisiteProRequirement> getRequirementsByType(ValueWithLabel type) {
		RestResponse<RequisiteProRequirements> response = client
				.createGet("/{project}/requirement/*?reqtype={type}", project, type.getId())
				.execute(RequisiteProRequirements.class);

		List<RequisiteProRequirement> requirements = response.getPayload().getRequirements();

		return requirements == null ? EMPTY_REQUIREMENTS_LIST : requirements;
	}

	public List<RequisiteProRequirement> getRequirementsByView(ValueWithLabel type, ValueWithLabel view) {
		RestResponse<RequisiteProViewResult> response = client.createGet("/{project}/requirement/*?view={view}",
				project, view.getId()).execute(RequisiteProViewResult.class);
		// The view result holds only tags of its requirements, so full requirements are fetched
		// again by tag, filtered to the given type.
		Collection<RequisiteProRequirementInView> reqsInView = response.getPayload().getView().getRequirements();

		return getRequirements(type, reqsInView);
	}

	@VisibleForTesting
	List<RequisiteProRequirement> getRequirementsByTag(ValueWithLabel type, Collection<String> tags) {
		return getRequirementsByTag(type, tags, "=");
	}

	private List<RequisiteProRequirement> getRequirementsByTag(ValueWithLabel type, Collection<String> tags,
			String operator) {
		// The result is sized for one requirement per tag, but a batch may return fewer or, for
		// LIKE patterns, more.
		List<RequisiteProRequirement> result = new ArrayList<>(tags.size());
		// For example 450 tags with the default batch size give three requests of 200, 200 and 50
		// tags, whose results are appended in batch order.
		List<List<String>> tagBatches = Lists.partition(new ArrayList<>(tags), maxBatchSize);

		for (List<String> batch : tagBatches) {
			result.addAll(RequisiteProUtils.nullToEmptyList(client
					.createGet("/{project}/requirement/*?query=REQTYPE.PREFIX({type})%20{type}.CRITERIA({criteria})",
							project, type.getId(), type.getId(), createCriteriaQuery(batch, operator))
					.execute(RequisiteProRequirements.class).getPayload().getRequirements()));
		}

		return result;
	}

	public List<RequisiteProRequirement> getRequirements(ValueWithLabel type,
			Collection<RequisiteProRequirementInView> reqs) {
		return getRequirementsByTag(type, collectTags(reqs));
	}

	/**
	 * Gathers the tag of each requirement in the view; the HashSet drops duplicates so no tag is
	 * queried twice.
	 */
	private static Collection<String> collectTags(Collection<RequisiteProRequirementInView> reqs) {
		Collection<String> tags = new HashSet<>();

		for (RequisiteProRequirementInView req : reqs) {
			tags.add(req.getPre());
		}

		return tags;
	}

	/**
	 * Joins one clause per tag with OR, e.g. tags A1 and A2 with "=" give "TAG = A1 OR TAG = A2".
	 * An empty collection yields an empty string.
	 */
	private static String createCriteriaQuery(Collection<String> tags, String operator) {
		StringBuilder sb = new StringBuilder();

		for (Iterator<String> it = tags.iterator(); it.hasNext();) {
			String tag = it.next();

			sb.append("TAG ").append(operator).append(' ').append(tag);

			if (it.hasNext()) {
				sb.append(" OR ");
			}
		}

		return sb.toString();
	}

	public RequisiteProPackageWithReqs getPackageAndContainedReqs(long key) {
		// getOnlyElement throws when the service returns no package or more than one for the
		// single key.
		return Iterables.getOnlyElement(getPackagesAndContainedReqs(Collections.singleton(key),
				new CollectAllVisitor()));
	}

	public Collection<RequisiteProPackageWithReqs> getPackagesAndContainedReqs(Set<Long> keys,
			RequisiteProPackageVisitor visitor) {
		List<List<Long>> keyBatches = Lists.partition(new ArrayList<>(keys), maxBatchSize);

		for (List<Long> batch : keyBatches) {
			// Keys of a batch are joined with commas, e.g. 17, 42 and 99 become "17,42,99", into
			// one query parameter.
			String query = batch.stream().map(k -> k.toString()).collect(Collectors.joining(","));

			Collection<RequisiteProPackageWithReqs> batchOfPackages = RequisiteProUtils
					.nullToEmptyList(client
							.createGet("/{project}/package/*?query={query}&includereqs=true", project, query)
							.execute(RequisiteProPackageWithReqsResult.class).getPayload().getPackages());

			for (RequisiteProPackageWithReqs pkg : batchOfPackages) {
				visitor.visit(pkg);

				// Once the visitor declines to continue, the remaining packages and any later
				// batches are not fetched, and what it saved so far is returned.
				if (!visitor.shouldContinue()) {
					return visitor.getSavedPackages();
				}
			}
		}

		return visitor.getSavedPackages();
	}

	@Nullable
	public RequisiteProRequirement getParentRequirement(ValueWithLabel type, RequisiteProRequirement req) {
		String tag = req.getTag();

		// Parentage is read from the tag: the parent's tag drops the last dot segment, e.g.
		// "PR1.2.3" gives "PR1.2", and a tag with no dot has no parent.
		if (tag.indexOf('.') == -1) {
			return null;
		} else {
			String parentTag = tag.substring(0, tag.lastIndexOf('.'));
			return getRequirementByTag(type, parentTag);
		}
	}

	@Nullable
	public RequisiteProRequirement getRequirementByTag(ValueWithLabel type, String tag) {
		// Returns the first match, or null when no requirement of the type has that tag.
		return Iterables.getFirst(getRequirementsByTag(type, Arrays.asList(tag)), null);
	}

	public List<RequisiteProRequirement> getChildrenRequirements(ValueWithLabel type, RequisiteProRequirement req) {
		// Returns early without a request when the requirement reports no children.
		if (!req.hasChildren()) {
			return Collections.emptyList();
		}

		// child tags with digit place holder => {parent_tag}.[0-9] or
		// {parent_tag}.[0-9][0-9] or ...

		String tag = req.getTag();
		Collection<String> tags = new ArrayList<>();

		// Builds nine patterns, from one to nine digit placeholders after the parent tag and a
		// dot, e.g. "PR1.[0-9]" through nine repetitions, all sent in one batch with the default
		// size.
		for (int i = 1; i < 10; i++) {
			tags.add(tag + "." + Strings.repeat("[0-9]", i));
		}

		return getRequirementsByTag(type, tags, "LIKE");
	}

	/**
	 * Keeps every package it is given and never stops the iteration, so callers get every package
	 * the requested keys return.
	 */
	private static class CollectAllVisitor extends RequisiteProPackageVisitor {

		@Override
		public void visit(RequisiteProPackageWithReqs pkg) {
			savePackage(pkg);
		}

		@Override
		public boolean shouldContinue() {
			return true;
		}
	}

}
