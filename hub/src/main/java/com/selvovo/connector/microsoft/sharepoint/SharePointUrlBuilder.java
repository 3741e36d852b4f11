/*
 * Assembles relative SharePoint REST paths and OData query strings from values set through chained
 * fluent setters. Each setter stores one value on the builder and returns it, and each to...Url
 * method walks a chain of private builders nested from /web/lists down through one list, its
 * items, one item and its attachments, or its content types and fields. Optional query options are
 * appended only for values that were set, the first after '?' and later ones after '&'. Checks in
 * the chain make a missing list, item or attachment id throw when the URL is built.
 */
package com.selvovo.connector.microsoft.sharepoint;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.net.UrlEscapers;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class SharePointUrlBuilder {

	/**
	 * Fixed path for site users; toSiteUserUrl starts from it and needs no list id.
	 */
	public static final String PERSON_ENDPOINT = "/web/siteusers";

	/**
	 * Placed inside guid'...' in every list-scoped path; toListUrlStringBuilder rejects a null
	 * value.
	 */
	@Nullable
	private String listId;

	@Nullable
	private String typeId;

	@Nullable
	private String itemId;

	@Nullable
	private String attachmentId;

	/**
	 * Holds the property followed by " desc", so ordering from this builder is always descending.
	 */
	@Nullable
	private String orderby;

	/**
	 * Shared by item queries and toSiteUserUrl; both filter overloads overwrite whatever was
	 * stored before.
	 */
	@Nullable
	private String filter;

	/**
	 * Comma-joined field names; an empty list gives an empty string, not null, so a select option
	 * is still appended and the attachment URLs are still rejected.
	 */
	@Nullable
	private String select;

	public SharePointUrlBuilder forList(ValueWithLabel list) {
		listId = list.getId();
		return this;
	}

	public SharePointUrlBuilder forType(ValueWithLabel type) {
		typeId = type.getId();
		return this;
	}

	public SharePointUrlBuilder forItem(String itemIdParameter) {
		itemId = itemIdParameter;
		return this;
	}

	public SharePointUrlBuilder forAttachment(String attachmentIdParameter) {
		attachmentId = attachmentIdParameter;
		return this;
	}

	/**
	 * Example: orderBy("Modified") stores "Modified desc".
	 */
	public SharePointUrlBuilder orderBy(final String propertyId) {
		StringBuilder sb = new StringBuilder(propertyId);
		sb.append(" desc");
		orderby = sb.toString();

		return this;
	}

	public SharePointUrlBuilder filter(String filterParameter) {
		filter = filterParameter;
		return this;
	}

	/**
	 * Example: key "ID" and value "5" give "ID eq 5"; the value is inserted without added quoting.
	 */
	public SharePointUrlBuilder filter(String key, String value) {
		filter = MessageFormat.format("{0} eq {1}", key , value);
		return this;
	}

	public SharePointUrlBuilder selectedFields(List<String> fieldsToSelect) {
		select = Joiner.on(',').join(fieldsToSelect);
		return this;
	}

	public String toListsUrl() {
		return toListsUrlStringBuilder().toString();
	}

	public String toItemsUrl() {
		return toItemsUrlBuilder().toString();
	}

	/**
	 * The paging options come after filter, orderby and select, so they always close the query;
	 * the page size is fixed at 200.
	 */
	public String toItemsUrlPaged() {
		final StringBuilder sb = toItemsUrlBuilder();

		appendUriVariable(sb, "skiptoken", "PAGED=true");
		appendUriVariable(sb, "top", "200");

		return sb.toString();
	}

	private StringBuilder toItemsUrlBuilder() {
		final StringBuilder sb = toItemsUrlStringBuilder();

		appendUriVariable(sb, "filter", filter);
		appendUriVariable(sb, "orderby", orderby);
		appendSelect(sb);

		return sb;
	}

	public String toParentIdUrl() {
		final StringBuilder sb = toItemUrlBuilder();
		// The item URL may already carry a select query, so the segment goes before '?' to stay in
		// the path: ".../items(7)?..." becomes ".../items(7)/ParentID?...", and without a query it
		// is simply appended.
		final int queryStart = sb.indexOf("?");
		sb.insert(queryStart < 0 ? sb.length() : queryStart, "/ParentID");

		return sb.toString();
	}

	/**
	 * A null value appends nothing; the separator depends on whether '?' is already present, so
	 * call order decides which option comes first.
	 */
	private void appendUriVariable(final StringBuilder sb, final String name, @Nullable final String value) {
		if (value != null) {
			sb.append(sb.indexOf("?") < 0 ? '?' : '&');
			sb.append(UriUtil.replaceUriVariables("${name}={value}", name, value));
		}
	}

	private void appendSelect(final StringBuilder sb) {
		appendUriVariable(sb, "select", select);
	}

	public String toItemUrl() {
		final StringBuilder sb = toItemUrlBuilder();

		return sb.toString();
	}

	/**
	 * The list id is checked before the item id because the list path is built first; the item id
	 * goes in unquoted parentheses, e.g. "/web/lists(guid'L')/items(7)".
	 */
	private StringBuilder toItemUrlBuilder() {
		final StringBuilder sb = toItemsUrlStringBuilder();

		Preconditions.checkState(itemId != null, "Item id is required to build URL");
		sb.append("(");
		sb.append(itemId);
		sb.append(")");
		appendSelect(sb);

		return sb;
	}

	public String toFieldsUrl() {
		final StringBuilder sb = toContentTypeUrlStringBuilder();
		sb.append("/fields");

		return sb.toString();
	}

	public String toContentTypesUrl() {
		return toContentTypesUrlStringBuilder().toString();
	}

	public StringBuilder toContentTypesUrlStringBuilder() {
		final StringBuilder sb = toListUrlStringBuilder();
		sb.append("/contenttypes");
		return sb;
	}

	public String toAttachmentUrl() {
		return toAttachmentUrlStringBuilder().toString();
	}

	public String toAttachmentFetchUrl() {
		final StringBuilder sb = toAttachmentUrlStringBuilder();
		sb.append("/$value");
		return sb.toString();
	}

	public String toAttachmentsUrl() {
		return toAttachmentsUrlStringBuilder().toString();
	}

	public String toAttachmentAddUrl() {
		return toAttachmentAddUrlStringBuilder().toString();
	}

	private StringBuilder toAttachmentsUrlStringBuilder() {
		// The item builder would append a select query before this segment and push
		// /AttachmentFiles into the query string, so any set select is rejected.
		Preconditions.checkState(select == null, "Cannot select fields when appending AttachmentFiles");
		final StringBuilder sb = toItemUrlBuilder();
		sb.append("/AttachmentFiles");
		return sb;
	}

	private StringBuilder toAttachmentUrlStringBuilder() {
		// Checked before the chain runs, so a missing attachment id throws NullPointerException
		// even when list and item are set.
		Preconditions.checkNotNull(attachmentId, "Attachment id is required to build the URL");
		final StringBuilder sb = toAttachmentsUrlStringBuilder();
		sb.append("('");
		sb.append(escapeStringForUrl(attachmentId));
		sb.append("')");
		return sb;
	}

	private StringBuilder toAttachmentAddUrlStringBuilder() {
		Preconditions.checkNotNull(attachmentId, "Attachment id is required to build the URL");
		final StringBuilder sb = toAttachmentsUrlStringBuilder();
		sb.append("/add(FileName='");
		sb.append(escapeStringForUrl(attachmentId));
		sb.append("')");
		return sb;
	}

	/**
	 * Single quotes are doubled so the name stays inside the quoted literal, then
	 * fragment-escaped: "a'b c.txt" becomes "a''b%20c.txt".
	 */
	private String escapeStringForUrl(@Nullable final String escapeString) {
		Preconditions.checkNotNull(escapeString, "Null string cannot be escaped");
		return UrlEscapers.urlFragmentEscaper().escape(escapeString.replace("'", "''"));
	}

	/**
	 * Gives "/web/lists(guid'L')/contenttypes('T')"; toFieldsUrl appends /fields to it.
	 */
	private StringBuilder toContentTypeUrlStringBuilder() {
		final StringBuilder sb = toContentTypesUrlStringBuilder();
		sb.append("('");
		sb.append(typeId);
		sb.append("')");
		return sb;
	}

	private StringBuilder toListsUrlStringBuilder() {
		final StringBuilder sb = new StringBuilder("/web");
		sb.append("/lists");
		return sb;
	}

	private StringBuilder toListUrlStringBuilder() {
		Preconditions.checkState(listId != null, "List id is required to build URL");
		final StringBuilder sb = toListsUrlStringBuilder();
		sb.append("(guid'");
		sb.append(listId);
		sb.append("')");
		return sb;
	}

	private StringBuilder toItemsUrlStringBuilder() {
		final StringBuilder sb = toListUrlStringBuilder();
		sb.append("/items");
		return sb;
	}

	/**
	 * Uses only the stored filter; list, item and select are ignored.
	 */
	public String toSiteUserUrl() {
		final StringBuilder sb = new StringBuilder(PERSON_ENDPOINT);

		appendUriVariable(sb, "filter", filter);

		return sb.toString();
	}

}
