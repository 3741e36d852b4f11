/*
 * Renders a NotificationMessageModel as an HTML email body, with the WikiText HtmlDocumentBuilder
 * writing into an in-memory StringWriter. A summary paragraph links the server URL. It is followed
 * by a paragraph linking the count of new issues and a paragraph linking the total of activity
 * errors, with a bulleted list of per-scenario links. A section with nothing to report is left
 * out.
 */
package com.selvovo.internal.hub.notification.mail;

import static java.text.MessageFormat.format;

import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.integration.IntegrationScenario;

import java.io.StringWriter;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.builder.HtmlDocumentBuilder;
import org.springframework.stereotype.Component;

@Component
class HtmlNotificationEmailMessageBuilder extends NotificationEmailMessageBuilder {

	@Override
	public String buildEmailMessage(NotificationMessageModel model) {
		// All builder output goes into this writer, and its text is read back only after the last
		// block has been closed.
		StringWriter writer = new StringWriter();
		HtmlDocumentBuilder documentBuilder = new HtmlDocumentBuilder(writer);
		documentBuilder.beginBlock(DocumentBuilder.BlockType.PARAGRAPH, new Attributes());
		documentBuilder.characters(SUMMARY_PREFIX);
		// link takes the target first and the visible text second, so the reader sees the plain
		// URL while the anchor points at the link form.
		documentBuilder.link(model.tasktopUrlLink(), model.tasktopUrl());
		documentBuilder.characters(SUMMARY_POSTFIX);
		documentBuilder.endBlock();
		appendHtmlErrorsSection(documentBuilder, model);
		appendHtmlActivityErrorsSection(documentBuilder, model);
		return writer.toString();
	}

	private void appendHtmlErrorsSection(HtmlDocumentBuilder documentBuilder, NotificationMessageModel model) {
		List<ApplicationError> newErrors = model.errors();
		if (!newErrors.isEmpty()) {
			documentBuilder.beginBlock(DocumentBuilder.BlockType.PARAGRAPH, new Attributes());
			documentBuilder.link(model.issuesLink(),
					format("{0} new {1}", newErrors.size(), pluralize("issue", newErrors.size())));
			documentBuilder.endBlock();
		}
	}

	private void appendHtmlActivityErrorsSection(HtmlDocumentBuilder documentBuilder, NotificationMessageModel model) {
		Map<IntegrationScenario, Integer> activityErrorCountsByIntegrationScenario = model
				.activityErrorsCountByIntegrationScenario();
		if (!activityErrorCountsByIntegrationScenario.isEmpty()) {
			documentBuilder.beginBlock(DocumentBuilder.BlockType.PARAGRAPH, new Attributes());
			int totalActivityErrors = computeTotalActivityErrorsFromMap(activityErrorCountsByIntegrationScenario);
			documentBuilder.link(model.activityErrorsLink(),
					format("{0} new {1}", totalActivityErrors, pluralize("error", totalActivityErrors)));
			// The list opens while the paragraph block is still open, so the per-scenario items
			// nest under the total link.
			appendHtmlActivityErrorsList(documentBuilder, model);
			documentBuilder.endBlock();
		}
	}

	private void appendHtmlActivityErrorsList(HtmlDocumentBuilder documentBuilder, NotificationMessageModel model) {
		documentBuilder.beginBlock(DocumentBuilder.BlockType.BULLETED_LIST, new Attributes());
		// Entries are sorted by scenario name, so the list order stays stable between emails. Each
		// scenario in the links map must also be in the count map: a missing key yields null, and
		// unboxing it into int throws NullPointerException.
		model.activityErrorsFilteredLinksPerIntegrationScenario().entrySet().stream()
				.sorted(Comparator.comparing(e -> e.getKey().getName())).forEach(entry -> {
					int count = model.activityErrorsCountByIntegrationScenario().get(entry.getKey());
					appendHtmlActivityErrorsIntegrationListItem(documentBuilder, entry.getValue(),
							format("{0} new {1} in {2}", count, pluralize("error", count), entry.getKey().getName()));
				});
		documentBuilder.endBlock();
	}

	private void appendHtmlActivityErrorsIntegrationListItem(HtmlDocumentBuilder documentBuilder, String errorLink,
			String linkText) {
		documentBuilder.beginBlock(DocumentBuilder.BlockType.LIST_ITEM, new Attributes());
		documentBuilder.link(errorLink, linkText);
		documentBuilder.endBlock();
	}
}
