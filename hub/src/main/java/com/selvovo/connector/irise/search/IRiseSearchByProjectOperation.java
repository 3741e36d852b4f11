/*
 * Runs a search by project. It reads the PROJECT and TYPE attributes from the search definition,
 * fetches items for that project through an IRiseClient wrapped around the injected RestClient,
 * and hands one partial artifact per item to the visitor. A type equal to the requirement option
 * fetches requirements, flattens their child trees and orders them newest first. Any other type
 * fetches chapters and keeps only those that have content with a chapter type. Both paths set
 * project, type, key and formatted ID the same way, then add a summary or name and a revision.
 */
package com.selvovo.connector.irise.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.IRiseFields;
import com.selvovo.connector.irise.crud.IRiseCompositeRevisionBuilder;
import com.selvovo.connector.irise.model.IRiseArtifact;
import com.selvovo.connector.irise.model.IRiseChapter;
import com.selvovo.connector.irise.model.IRiseChapterContent;
import com.selvovo.connector.irise.model.IRiseRequirement;
import com.selvovo.connector.irise.schema.IRiseListTypeOptionsOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class IRiseSearchByProjectOperation extends SearchArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	@Blocking
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		// Checked reads mean both attributes must be present before any remote call is made.
		ValueWithLabel project = searchDefinition.getAttributeChecked(IRiseSearchByProjectDefinition.PROJECT);
		ValueWithLabel type = searchDefinition.getAttributeChecked(IRiseSearchByProjectDefinition.TYPE);
		IRiseClient iRiseClient = new IRiseClient(client);
		// Only the requirement option takes this branch; every other type value is treated as a
		// chapter search.
		if (type.equals(IRiseListTypeOptionsOperation.REQUIREMENT)) {
			List<IRiseRequirement> reqs = toFlatList(iRiseClient.getRequirements(project));
			sortByVersionDateTime(reqs);
			acceptRequirements(visitor, reqs, project, type);
		} else {
			List<IRiseChapter> chapters = Lists.newArrayList(iRiseClient.getChapters(project));
			chapters.removeIf(chapter -> chapter.getContent() == null);
			// After the previous removal every remaining chapter has content, so this check is
			// expected to pass and only drops chapters whose content lacks a chapter type.
			chapters.removeIf(chapter -> Preconditions.checkNotNull(chapter.getContent()).getChapterType() == null);
			acceptChapters(visitor, chapters, project, type);
		}
	}

	// newest first
	private static void sortByVersionDateTime(List<IRiseRequirement> reqs) {
		Collections.sort(reqs, new Comparator<IRiseRequirement>() {

			@Override
			public int compare(IRiseRequirement req1, IRiseRequirement req2) {
				Date date1 = req1.getLastModifiedTime();
				Date date2 = req2.getLastModifiedTime();
				// Arguments are swapped to sort descending, so times 5 and 1 come out as 5 then 1.
				// Collections.sort is stable, so equal times keep their flattened order.
				return date2.compareTo(date1);
			}
		});
	}

	private void acceptRequirements(SearchResultVisitor visitor, List<IRiseRequirement> requirements,
			ValueWithLabel project, ValueWithLabel type) {
		for (IRiseRequirement requirement : requirements) {
			// Each result gets its own builder and conversion, so values never carry over from one
			// result to the next.
			PartialArtifactBuilder builder = partialArtifactBuilder(IRiseFields.REVISION, IRiseFields.SUMMARY,
					IRiseFields.FORMATTED_ID);
			ToEntityValueConversion conversion = conversions.forEntity(builder);
			setCommonFields(builder, conversion, requirement, project, type);

			apply(conversion, IRiseFields.SUMMARY, requirement.getSummary());
			// Requirements use their last modified time directly as the revision.
			apply(conversion, IRiseFields.REVISION, requirement.getLastModifiedTime());
			visitor.accept(builder);
		}
	}

	private void acceptChapters(SearchResultVisitor visitor, List<IRiseChapter> chapters, ValueWithLabel project,
			ValueWithLabel type) {
		for (IRiseChapter chapter : chapters) {
			PartialArtifactBuilder builder = partialArtifactBuilder(IRiseFields.REVISION, IRiseFields.NAME,
					IRiseFields.FORMATTED_ID);
			ToEntityValueConversion conversion = conversions.forEntity(builder);
			setCommonFields(builder, conversion, chapter, project, type);
			apply(conversion, IRiseFields.NAME, chapter.getSummary());

			// Chapters derive their revision from the composite builder instead of a single
			// timestamp.
			IRiseCompositeRevisionBuilder revisionBuilder = new IRiseCompositeRevisionBuilder();
			Revision revision = revisionBuilder.buildRevision(chapter);
			builder.setAttribute(IRiseFields.REVISION, revision);
			visitor.accept(builder);
		}
	}

	private void setCommonFields(PartialArtifactBuilder builder, ToEntityValueConversion conversion,
			IRiseArtifact artifact, ValueWithLabel project, ValueWithLabel type) {
		builder.setAttribute(IRiseFields.PROJECT, project);
		builder.setAttribute(IRiseFields.TYPE, type);
		apply(conversion, IRiseFields.KEY, artifact.getId());
		apply(conversion, IRiseFields.FORMATTED_ID, artifact.getFormattedId());
	}

	/**
	 * Null values are skipped, which leaves the field unset on the artifact instead of converting
	 * a null.
	 */
	private void apply(ToEntityValueConversion conversion, Field<?> field, @Nullable Object value) {
		if (value != null) {
			conversion.convert(value).applyTo(field);
		}
	}

	@VisibleForTesting
	static List<IRiseRequirement> toFlatList(Collection<IRiseRequirement> reqs) {
		List<IRiseRequirement> result = new ArrayList<>();
		for (IRiseRequirement req : reqs) {
			result.add(req);
			result.addAll(toFlatList(req.getChildren()));
		}
		return result;
	}
}
