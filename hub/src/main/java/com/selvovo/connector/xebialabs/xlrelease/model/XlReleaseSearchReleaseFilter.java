/*
 * Builds the filter object for a release search request, which Gson serialises with the field
 * names shown and with "from" and "to" for the two date bounds. Static factories create a filter,
 * may switch on planned, active or inactive, and then may run apply() against a query language
 * search definition. apply() finds conditions by field among the definition's top-level
 * expressions. It copies status, title, start date, due date and tags into the matching fields,
 * and fields with no condition stay null.
 */
package com.selvovo.connector.xebialabs.xlrelease.model;

import static com.google.common.base.Preconditions.checkState;
import static com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListStatusOptionOperation.ABORTED;
import static com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListStatusOptionOperation.COMPLETED;
import static com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListStatusOptionOperation.FAILED;
import static com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListStatusOptionOperation.FAILING;
import static com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListStatusOptionOperation.IN_PROGRESS;
import static com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListStatusOptionOperation.PAUSED;
import static com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListStatusOptionOperation.PLANNED;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.xebialabs.xlrelease.search.XlReleaseDefineQueryLanguageSearch;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class XlReleaseSearchReleaseFilter {
	/**
	 * Each status flag stays null unless a factory or setStatus() sets it to true; nothing here
	 * sets any flag to false.
	 */
	@Nullable
	private Boolean active;
	@Nullable
	private Boolean inactive;
	@Nullable
	private Boolean planned;
	@Nullable
	private Boolean inProgress;
	@Nullable
	private Boolean paused;
	@Nullable
	private Boolean failing;
	@Nullable
	private Boolean failed;
	@Nullable
	private Boolean completed;
	@Nullable
	private Boolean aborted;
	@Nullable
	private String title;
	/**
	 * Set from the due date condition, one past its time value.
	 */
	@SerializedName("from")
	@Nullable
	private Long endDateAfter;
	/**
	 * Set from the start date condition's time value.
	 */
	@SerializedName("to")
	@Nullable
	private Long startDateBefore;
	@Nullable
	private JsonArray tags;

	/**
	 * Only planned is set; every other field stays null.
	 */
	public static XlReleaseSearchReleaseFilter forPlannedReleases() {
		XlReleaseSearchReleaseFilter filter = new XlReleaseSearchReleaseFilter();
		filter.planned = true;
		return filter;
	}

	public static XlReleaseSearchReleaseFilter forActiveReleases() {
		XlReleaseSearchReleaseFilter filter = new XlReleaseSearchReleaseFilter();
		filter.active = true;
		return filter;
	}

	public static XlReleaseSearchReleaseFilter forInactiveReleases() {
		XlReleaseSearchReleaseFilter filter = new XlReleaseSearchReleaseFilter();
		filter.inactive = true;
		return filter;
	}

	/**
	 * Sets no state flag of its own, so only a status condition in the definition narrows the
	 * search.
	 */
	public static XlReleaseSearchReleaseFilter forQueryLanguageSearchWithStatus(
			QueryLanguageSearchDefinition queryLanguageSearchDefinition) {
		XlReleaseSearchReleaseFilter filter = new XlReleaseSearchReleaseFilter();
		filter.apply(queryLanguageSearchDefinition);
		return filter;
	}

	/**
	 * A status condition is added on top of planned, so a condition of IN_PROGRESS leaves both
	 * planned and inProgress true.
	 */
	public static XlReleaseSearchReleaseFilter forPlannedReleases(
			QueryLanguageSearchDefinition queryLanguageSearchDefinition) {
		XlReleaseSearchReleaseFilter filter = new XlReleaseSearchReleaseFilter();
		filter.planned = true;
		filter.apply(queryLanguageSearchDefinition);
		return filter;
	}

	public static XlReleaseSearchReleaseFilter forActiveReleases(
			QueryLanguageSearchDefinition queryLanguageSearchDefinition) {
		XlReleaseSearchReleaseFilter filter = new XlReleaseSearchReleaseFilter();
		filter.active = true;
		filter.apply(queryLanguageSearchDefinition);
		return filter;
	}

	public static XlReleaseSearchReleaseFilter forInactiveReleases(
			QueryLanguageSearchDefinition queryLanguageSearchDefinition) {
		XlReleaseSearchReleaseFilter filter = new XlReleaseSearchReleaseFilter();
		filter.inactive = true;
		filter.apply(queryLanguageSearchDefinition);
		return filter;
	}

	/**
	 * Each field that appears must have exactly one condition; two conditions on the same field
	 * make getSingleAttributeConditionValueFor throw IllegalStateException.
	 */
	private void apply(QueryLanguageSearchDefinition searchDefinition) {
		if (hasValue(XlReleaseDefineQueryLanguageSearch.STATUS, searchDefinition)) {
			setStatusValues(searchDefinition);
		}
		if (hasValue(XlReleaseDefineQueryLanguageSearch.RELEASE_TITLE, searchDefinition)) {
			setTitle(searchDefinition);
		}
		if (hasValue(XlReleaseDefineQueryLanguageSearch.START_DATE, searchDefinition)) {
			setStartDate(searchDefinition);
		}
		if (hasValue(XlReleaseDefineQueryLanguageSearch.DUE_DATE, searchDefinition)) {
			setDueDate(searchDefinition);
		}
		if (hasValue(XlReleaseDefineQueryLanguageSearch.TAGS, searchDefinition)) {
			setTags(searchDefinition);
		}
	}

	/**
	 * True when at least one top-level condition targets the field.
	 */
	private boolean hasValue(Field<?> field, QueryLanguageSearchDefinition searchDefinition) {
		return !getAttributeConditionsFor(field, searchDefinition).isEmpty();
	}

	private void setStatusValues(QueryLanguageSearchDefinition searchDefinition) {
		ValueWithLabel status = getSingleAttributeConditionValueFor(XlReleaseDefineQueryLanguageSearch.STATUS,
				searchDefinition);
		setStatus(status);
	}

	/**
	 * Matches the value by equals() against the status option constants and sets one flag. Any
	 * other value throws IllegalArgumentException, with the status named in the message.
	 */
	private void setStatus(ValueWithLabel status) {
		if (status.equals(ABORTED)) {
			aborted = true;
		} else if (status.equals(COMPLETED)) {
			completed = true;
		} else if (status.equals(FAILED)) {
			failed = true;
		} else if (status.equals(FAILING)) {
			failing = true;
		} else if (status.equals(IN_PROGRESS)) {
			inProgress = true;
		} else if (status.equals(PAUSED)) {
			paused = true;
		} else if (status.equals(PLANNED)) {
			planned = true;
		} else {
			throw new IllegalArgumentException(MessageFormat.format("Unknown status ({0}), cannot generate query",
					status));
		}
	}

	private void setTitle(QueryLanguageSearchDefinition searchDefinition) {
		title = getSingleAttributeConditionValueFor(XlReleaseDefineQueryLanguageSearch.RELEASE_TITLE, searchDefinition);
	}

	/**
	 * The start date condition becomes the upper bound, sent as "to".
	 */
	private void setStartDate(QueryLanguageSearchDefinition searchDefinition) {
		startDateBefore = getSingleAttributeConditionValueFor(XlReleaseDefineQueryLanguageSearch.START_DATE,
				searchDefinition).getTime();
	}

	/**
	 * The due date condition becomes the lower bound, sent as "from", moved one unit past the
	 * given time: a getTime() of 1000 yields 1001.
	 */
	private void setDueDate(QueryLanguageSearchDefinition searchDefinition) {
		endDateAfter = getSingleAttributeConditionValueFor(XlReleaseDefineQueryLanguageSearch.DUE_DATE, searchDefinition)
				.getTime() + 1;
	}

	/**
	 * Sends the labels, not the ids, of the chosen values, and replaces any tags set before.
	 */
	private void setTags(QueryLanguageSearchDefinition searchDefinition) {
		List<ValueWithLabel> tagsVWL = getSingleAttributeConditionValueFor(XlReleaseDefineQueryLanguageSearch.TAGS,
				searchDefinition);
		tags = new JsonArray();
		tagsVWL.forEach((vwl) -> tags.add(vwl.getLabel()));
	}

	/**
	 * The cast to T is unchecked, so a stored value of another type surfaces as ClassCastException
	 * where the caller uses it.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getSingleAttributeConditionValueFor(Field<T> field,
			QueryLanguageSearchDefinition searchDefinition) {
		List<AttributeCondition> attributeConditions = getAttributeConditionsFor(field, searchDefinition);
		checkState(attributeConditions.size() == 1, "Only expected a single attribute condition for field %s",
				field.logIdentity());
		return (T) attributeConditions.get(0).getValue();
	}

	/**
	 * Only top-level expressions are searched, and each is cast to AttributeCondition, so any
	 * other kind of expression throws ClassCastException before the field filter runs.
	 */
	private List<AttributeCondition> getAttributeConditionsFor(Field<?> field,
			QueryLanguageSearchDefinition searchDefinition) {
		return searchDefinition.getExpression().getExpressions().stream().map((expression) -> ((AttributeCondition) expression)).filter(
						(condition) -> condition.getField().equals(field)).collect(Collectors.toList());
	}

	/**
	 * Lists every filter field, nulls included, for logging.
	 */
	@Override
	public String toString() {
		return "XlReleaseSearchReleaseFilter [active=" + active + ", inactive=" + inactive + ", planned=" + planned
				+ ", inProgress=" + inProgress + ", paused=" + paused + ", failing=" + failing + ", failed=" + failed
				+ ", completed=" + completed + ", aborted=" + aborted + ", title=" + title + ", endDateAfter="
				+ endDateAfter + ", startDateBefore=" + startDateBefore + ", tags=" + tags + "]";
	}

}
