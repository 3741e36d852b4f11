package com.selvovo.connector.salesforce;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.salesforce.richtext.SalesforceFeedCommentBodyHtmlMarkupLanguage;
import com.selvovo.connector.salesforce.schema.SalesforceAttachmentCreationSchema;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;
import com.selvovo.connector.salesforce.schema.SalesforcePersonSchema;
import com.selvovo.connector.salesforce.search.SalesforceListArtifactSearchTypesOperation;
import com.selvovo.connector.salesforce.search.SalesforceRecentlyModifiedSearch;
import com.selvovo.connector.salesforce.search.SalesforceSearchByObjectView;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.salesforce.SalesforceServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Salesforce connector's job, run through the SDK against the stand-in of Salesforce's REST API.
 */
class SalesforceConnectorTest {

	private static final String KIND = "com.selvovo.connector.salesforce";
	private static final String USER = "avery@example.com";
	private static final String SECRET = "stand-in-password-42";

	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new SalesforceServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);

			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			RepositoryMetadata metadata = connector.getRepositoryService(repository).retrieveRepositoryMetadata();
			Field<Long> rateLimit = field(metadata, "apiRateLimit");
			assertThat(metadata.getAttribute(rateLimit)).isEqualTo(15000L);

			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope accountScope = scope(service, "Account");
			ArtifactSchemaScope caseScope = scope(service, "Case");
			assertThat(service.listOptions(caseScope, scopeType(caseScope))).extracting(ValueWithLabel::getId)
					.containsExactly("Account", "Case");
			Schema schema = service.getArtifactSchema(caseScope);
			assertThat(schema.getField(ArtifactFields.FORMATTED_ID).getIdentity()).isEqualTo("CaseNumber");
			assertThat(schema.getField(ArtifactFields.SUMMARY).getIdentity()).isEqualTo("Subject");
			assertThat(schema.getField(ArtifactFields.COMMENTS).getIdentity()).isEqualTo("CaseComments");
			assertThat(schema.getFieldByIdentity("Cases")).isNotNull();
			assertThat(schema.getFieldByIdentity("LastViewedDate")).isNull();
			Schema creation = service.getArtifactCreationSchema(caseScope);
			// Neither field is offered on creation. The case number is assigned on creation and
			// read back as eight digits.
			assertThat(creation.getFieldByIdentity("OwnerId")).isNull();
			assertThat(creation.getFieldByIdentity("CaseNumber")).isNull();

			ArtifactWorkingCopy newAccount = new ArtifactWorkingCopy(service.getArtifactCreationSchema(accountScope),
					accountScope, connector.getArtifactHandleSchema(), repository.toHandle());
			newAccount.setAttribute(field(newAccount, "Name"), "Acme Corporation");
			newAccount.setAttribute(field(newAccount, "Industry"), option(service, newAccount, "Industry", "Retail"));
			ArtifactHandle account = service.createArtifact(newAccount.toDelta());

			ArtifactWorkingCopy copy = new ArtifactWorkingCopy(creation, caseScope, connector.getArtifactHandleSchema(),
					repository.toHandle());
			copy.setAttribute(field(copy, "Subject"), "Sync stops at midnight");
			copy.setAttribute(field(copy, "Description"), "Steps:\nwait for midnight.");
			copy.setAttribute(field(copy, "Origin"), option(service, copy, "Origin", "Web"));
			copy.setAttribute(field(copy, "Type"), option(service, copy, "Type", "Problem"));
			// a dependent picklist offers the values valid for the controlling value
			assertThat(service.listOptions(copy, field(copy, "Reason"))).extracting(ValueWithLabel::getId)
					.containsExactly("Defect", "Other");
			// Reason's options depend on the Type already set in this copy, so Type has to be set
			// before Reason is listed or chosen.
			copy.setAttribute(field(copy, "Reason"), option(service, copy, "Reason", "Defect"));
			copy.setAttribute(field(copy, "AccountId"), ArtifactLink.create(account));
			copy.setAttribute(field(copy, "Products__c"), List.of(ValueWithLabel.create("Hub"),
					ValueWithLabel.create("Gateway")));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			String id = handle.getAttribute(SalesforceFieldTemplates.ID);
			// An 18-character id. Its first three characters are the key prefix the cases' ids
			// share, as in the absent case id used further on.
			assertThat(id).startsWith("500").hasSize(18);

			Artifact artifact = service.retrieveArtifact(handle);
			Field<ValueWithLabel> reason = field(schema, "Reason");
			Field<String> description = field(schema, "Description");
			Field<List<ValueWithLabel>> products = field(schema, "Products__c");
			Field<ArtifactLink> accountLink = field(schema, "AccountId");
			Field<List<ArtifactLink>> cases = field(schema, "Cases");
			assertThat(artifact.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Sync stops at midnight");
			assertThat(artifact.getAttribute(ArtifactFields.FORMATTED_ID)).matches("\\d{8}");
			assertThat(artifact.getAttribute(ArtifactFields.STATUS).getId()).isEqualTo("New");
			assertThat(artifact.getAttribute(reason).getId()).isEqualTo("Defect");
			assertThat(artifact.getAttribute(description)).isEqualTo("Steps:\nwait for midnight.");
			assertThat(artifact.getAttribute(products)).extracting(ValueWithLabel::getId).containsExactly("Hub",
					"Gateway");
			assertThat(artifact.getAttribute(accountLink).getTarget().getAttribute(SalesforceFieldTemplates.ID))
					.isEqualTo(account.getAttribute(SalesforceFieldTemplates.ID));
			// The location is the server address followed by "/" and the record id.
			assertThat(artifact.getAttribute(ArtifactFields.LOCATION).toString()).isEqualTo(run.url() + "/" + id);
			// record types: the available ones but the master
			assertThat(service.listOptions(artifact, schema.getFieldByIdentity("RecordTypeId")))
					.extracting(ValueWithLabel::getLabel).containsExactly("Support");
			PersonHandle creator = artifact.getAttribute(ArtifactFields.CREATOR);
			Person person = service.retrievePerson(creator);
			assertThat(person.getAttribute(SalesforcePersonSchema.USER_NAME)).isEqualTo(USER);
			// The creator resolves to the user the repository logs in with.
			assertThat(person.getAttribute(SalesforcePersonSchema.NAME)).isEqualTo("Avery Admin");

			// a second case under the first: a link of the first's Cases
			ArtifactWorkingCopy child = new ArtifactWorkingCopy(creation, caseScope,
					connector.getArtifactHandleSchema(), repository.toHandle());
			child.setAttribute(field(child, "Subject"), "Screen shows an old sync time");
			child.setAttribute(field(child, "ParentId"), ArtifactLink.create(handle));
			ArtifactHandle childHandle = service.createArtifact(child.toDelta());

			ArtifactWorkingCopy update = artifact.createWorkingCopy();
			update.setAttribute(field(update, "Subject"), "Sync stops at midnight UTC");
			update.setAttribute(ArtifactFields.STATUS, option(service, update, "Status", "Working"));
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Seen again today."))
					.setAttribute(CommentFields.PRIVATE, false).create());
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Only for support."))
					.setAttribute(CommentFields.PRIVATE, true).create());
			service.updateArtifact(update.toDelta());

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Sync stops at midnight UTC");
			assertThat(updated.getAttribute(ArtifactFields.STATUS).getId()).isEqualTo("Working");
			assertThat(updated.getAttribute(ArtifactFields.MODIFIED))
					.isAfter(artifact.getAttribute(ArtifactFields.MODIFIED));
			// Comments come back in the order they were added, each with its own private flag.
			assertThat(updated.getAttribute(ArtifactFields.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent(),
							comment -> comment.getAttribute(CommentFields.PRIVATE))
					.containsExactly(tuple("Seen again today.", false),
							tuple("Only for support.", true));
			// The child's ParentId alone puts it in the parent's Cases list; the update above set
			// no link there.
			assertThat(updated.getAttribute(cases)).extracting(
					link -> link.getTarget().getAttribute(SalesforceFieldTemplates.ID))
					.containsExactly(childHandle.getAttribute(SalesforceFieldTemplates.ID));

			// attachments: uploaded as files and read back
			Attachment attachment = service.newAttachmentBuilder(updated.createWorkingCopy())
					.setAttribute(SalesforceAttachmentCreationSchema.NAME, "sync.log")
					.setAttribute(SalesforceAttachmentCreationSchema.DESCRIPTION, "Log of the night").create();
			service.createAttachment(handle, attachment, source("00:00 sync stopped\n"));
			List<Attachment> attachments = service.retrieveArtifact(handle).getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("sync.log");
			// "00:00 sync stopped\n" is 5 + 1 + 4 + 1 + 7 + 1 = 19 characters, all ASCII, so 19
			// bytes in UTF-8.
			assertThat(attachments.get(0).getAttribute(AttachmentFields.SIZE)).isEqualTo(19L);
			assertThat(attachments.get(0).getAttribute(AttachmentFields.DESCRIPTION)).isEqualTo("Log of the night");
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(content));
			assertThat(content.toString(StandardCharsets.UTF_8)).isEqualTo("00:00 sync stopped\n");

			// change search: cases modified in the last 24 hours, the last modified first; by case number; by view
			SearchDefinition recent = service.getSearchDefinition(SalesforceListArtifactSearchTypesOperation.RECENTLY_MODIFIED);
			recent.setAttribute(ArtifactFields.TYPE, caseScope.getAttribute(ArtifactFields.TYPE));
			recent.setAttribute(SalesforceRecentlyModifiedSearch.LAST_MODIFIED,
					service.listOptions(recent, SalesforceRecentlyModifiedSearch.LAST_MODIFIED).getValueById("1"));
			// The parent was updated after the child was created, so it was modified last and
			// comes first. startsWith leaves room for other records changed within the window.
			assertThat(search(service, recent)).extracting(result -> result.getAttribute(ArtifactFields.SUMMARY))
					.startsWith("Sync stops at midnight UTC", "Screen shows an old sync time");
			SearchDefinition byNumber = service.getSearchDefinition(SalesforceListArtifactSearchTypesOperation.FORMATTED_ID);
			byNumber.setAttribute(ArtifactFields.TYPE, caseScope.getAttribute(ArtifactFields.TYPE));
			byNumber.setAttribute(ArtifactFields.FORMATTED_ID,
					service.retrieveArtifact(childHandle).getAttribute(ArtifactFields.FORMATTED_ID));
			assertThat(search(service, byNumber)).extracting(result -> result.getAttribute(SalesforceFieldTemplates.ID))
					.containsExactly(childHandle.getAttribute(SalesforceFieldTemplates.ID));
			SearchDefinition byView = service.getSearchDefinition(SalesforceListArtifactSearchTypesOperation.VIEW_BASED);
			byView.setAttribute(ArtifactFields.TYPE, caseScope.getAttribute(ArtifactFields.TYPE));
			Options views = service.listOptions(byView, SalesforceSearchByObjectView.VIEW);
			byView.setAttribute(SalesforceSearchByObjectView.VIEW, views.getUniqueValueByLabel("All Open Cases"));
			// Both cases are open; the parent comes first, and startsWith allows further open
			// cases after them.
			assertThat(search(service, byView)).extracting(result -> result.getAttribute(SalesforceFieldTemplates.ID))
					.startsWith(id, childHandle.getAttribute(SalesforceFieldTemplates.ID));

			// persons
			List<PersonHandle> found = new ArrayList<>();
			service.searchPerson(service.newPersonSearchScopeBuilder().create(), SalesforcePersonSchema.EMAIL,
					"dana.reyes@example.com", new PersonHandleVisitor() {
						@Override
						public boolean accept(PersonHandle handle) {
							// ArrayList.add always returns true, so the visitor answers true for
							// every handle.
							return found.add(handle);
						}
					});
			assertThat(found).hasSize(1);
			assertThat(service.retrievePerson(found.get(0)).getAttribute(SalesforcePersonSchema.NAME))
					.isEqualTo("Dana Reyes");

			ArtifactRepository wrongSecret = repository(connector, run.url(), "wrong-password");
			assertThat(connector.getRepositoryService(wrongSecret).validate().isError()).isTrue();
			// validate reports a bad login as an error result, while a service call throws.
			assertThatThrownBy(() -> connector.getArtifactService(wrongSecret).retrieveArtifact(handle))
					.isInstanceOf(AuthenticationFailedException.class).hasMessageContaining("authentication failure");
		}
	}

	/**
	 * Objects with a feed take feed items as comments: text posts in rich text, by the poster.
	 */
	@Test
	void commentsOfAnAccountAreItsFeedsTextPosts() throws Exception {
		try (StandInRun run = StandInRun.start(new SalesforceServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = scope(service, "Account");
			// Accounts keep their comments in the feed, where cases use CaseComments.
			assertThat(service.getArtifactSchema(scope).getField(ArtifactFields.COMMENTS).getIdentity())
					.isEqualTo("Feeds");
			ArtifactWorkingCopy copy = new ArtifactWorkingCopy(service.getArtifactCreationSchema(scope), scope,
					connector.getArtifactHandleSchema(), repository.toHandle());
			copy.setAttribute(field(copy, "Name"), "Globex");
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			Artifact account = service.retrieveArtifact(handle);
			ArtifactWorkingCopy update = account.createWorkingCopy();
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.create("<p>Renewal <b>due</b></p>",
							SalesforceFeedCommentBodyHtmlMarkupLanguage.MEDIA_TYPE_HTML))
					.create());
			service.updateArtifact(update.toDelta());

			List<Comment> comments = service.retrieveArtifact(handle).getAttribute(ArtifactFields.COMMENTS);
			assertThat(comments).extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("<p>Renewal <b>due</b></p>");
			// One user made both the account and the post, so the post's creator is the account's
			// creator.
			assertThat(comments.get(0).getAttribute(CommentFields.CREATOR).getAttribute(PersonFields.ID))
					.isEqualTo(account.getAttribute(ArtifactFields.CREATOR).getAttribute(PersonFields.ID));
		}
	}

	/**
	 * The tool's refusals come back as the connector's exceptions: a missing case or user, an owner id of the wrong
	 * form, a case changed since it was read; a changed parent link is written after the check of its key prefix.
	 */
	@Test
	void reportsTheToolsRefusalsAsTheConnectorsExceptions() throws Exception {
		try (StandInRun run = StandInRun.start(new SalesforceServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = scope(service, "Case");
			Schema creation = service.getArtifactCreationSchema(scope);
			List<ArtifactHandle> cases = new ArrayList<>();
			// The first case becomes the parent of the other two: index 0 is the parent, 1 and 2
			// its children.
			for (String subject : new String[] { "Export is slow", "Import is slow", "Login fails" }) {
				ArtifactWorkingCopy copy = new ArtifactWorkingCopy(creation, scope, connector.getArtifactHandleSchema(),
						repository.toHandle());
				copy.setAttribute(field(copy, "Subject"), subject);
				if (!cases.isEmpty()) {
					copy.setAttribute(field(copy, "ParentId"), ArtifactLink.create(cases.get(0)));
				}
				cases.add(service.createArtifact(copy.toDelta()));
			}

			ArtifactWorkingCopy moved = service.retrieveArtifact(cases.get(2)).createWorkingCopy();
			Field<ArtifactLink> parent = field(moved, "ParentId");
			// Moves the third case from the first parent to the second, so the changed link goes
			// through the key prefix check before it is written.
			moved.setAttribute(parent, ArtifactLink.create(cases.get(1)));
			service.updateArtifact(moved.toDelta());
			assertThat(service.retrieveArtifact(cases.get(2)).getAttribute(parent).getTarget()
					.getAttribute(SalesforceFieldTemplates.ID)).isEqualTo(cases.get(1).getAttribute(SalesforceFieldTemplates.ID));

			SearchDefinition byId = service.getSearchDefinition(SalesforceListArtifactSearchTypesOperation.ID);
			byId.setAttribute(ArtifactFields.TYPE, scope.getAttribute(ArtifactFields.TYPE));
			byId.setAttribute(SalesforceFieldTemplates.ID, cases.get(1).getAttribute(SalesforceFieldTemplates.ID));
			assertThat(search(service, byId)).extracting(result -> result.getAttribute(ArtifactFields.SUMMARY))
					.containsExactly("Import is slow");
			// An id of the case form that no record holds. A search by id answers with no results,
			// while retrieving the same id throws.
			byId.setAttribute(SalesforceFieldTemplates.ID, "500000000000999AAA");
			assertThat(search(service, byId)).isEmpty();
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(ArtifactFields.TYPE, scope.getAttribute(ArtifactFields.TYPE))
					.setAttribute(SalesforceFieldTemplates.ID, "500000000000999AAA").create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class);
			assertThatThrownBy(() -> service.retrievePerson(service.newPersonHandleBuilder().id("005000000000999AAA")
					.create())).isInstanceOf(PersonNotFoundException.class);

			ArtifactWorkingCopy owned = service.retrieveArtifact(cases.get(0)).createWorkingCopy();
			// Not of the id form, so the tool refuses it as malformed. The refusal comes back as
			// PersonNotFoundException carrying the tool's own message.
			owned.setAttribute(ArtifactFields.ASSIGNEE, service.newPersonHandleBuilder().id("nobody").create());
			assertThatThrownBy(() -> service.updateArtifact(owned.toDelta())).isInstanceOf(PersonNotFoundException.class)
					.hasMessage("Malformed ID provided for User");

			// HTTP dates hold whole seconds: a change a second after the read is later than the read
			Artifact read = service.retrieveArtifact(cases.get(0));
			// Longer than one second, so the first update's modification time falls in a later
			// whole second than the read's. With 1000 ms or less both could share a second, and
			// the staleness check below could not tell them apart.
			Thread.sleep(1100);
			ArtifactWorkingCopy first = read.createWorkingCopy();
			first.setAttribute(ArtifactFields.SUMMARY, "Export is slow on Mondays");
			service.updateArtifact(first.toDelta());
			// Built from the same read as the first copy, so it still carries the state from
			// before the first update. Its refusal leaves the first update's summary in place.
			ArtifactWorkingCopy second = read.createWorkingCopy();
			second.setAttribute(ArtifactFields.SUMMARY, "Export is slow on Fridays");
			assertThatThrownBy(() -> service.updateArtifact(second.toDelta())).isInstanceOf(StaleArtifactException.class);
			assertThat(service.retrieveArtifact(cases.get(0)).getAttribute(ArtifactFields.SUMMARY))
					.isEqualTo("Export is slow on Mondays");
		}
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String password) {
		return ArtifactRepository.builder(connector).location(url)
				.setAttribute(SalesforceRepositorySchema.USERNAME, USER)
				.setAttribute(SalesforceRepositorySchema.PASSWORD, password)
				.setAttribute(SalesforceRepositorySchema.OAUTH_CONSUMER_KEY, SalesforceServer.CONSUMER_KEY)
				.setAttribute(SalesforceRepositorySchema.OAUTH_CONSUMER_SECRET, SalesforceServer.CONSUMER_SECRET)
				.setAttribute(SalesforceRepositorySchema.CASE_COMMENT_TYPE,
						ValueWithLabel.create("CaseComment", "Case Comment"))
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, url.startsWith("https"))
				.create();
	}

	private static ArtifactSchemaScope scope(ArtifactService service, String type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(ArtifactFields.TYPE, service.listOptions(scope, scopeType(scope)).getValueById(type));
		return scope;
	}

	/**
	 * The type field of the scope's own schema. Its options are the object types, Account and Case
	 * here.
	 */
	private static Field<ValueWithLabel> scopeType(ArtifactSchemaScope scope) {
		return scope.getSchema().getField(ArtifactFields.TYPE);
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Entity entity, String identity) {
		// The cast is unchecked. T is whatever the caller's variable declares, and a mismatch
		// shows only where the value is used. An unknown identity gives null, as the
		// LastViewedDate check shows.
		return (Field<T>) entity.getSchema().getFieldByIdentity(identity);
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String identity) {
		return (Field<T>) schema.getFieldByIdentity(identity);
	}

	/**
	 * Options are listed against the working copy itself, so a dependent field sees the values set
	 * on the copy before it.
	 */
	private static ValueWithLabel option(ArtifactService service, ArtifactWorkingCopy copy, String identity,
			String id) {
		return service.listOptions(copy, copy.getSchema().getFieldByIdentity(identity)).getValueById(id);
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> results = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so every result is collected and answered
				// with true.
				return results.add(result);
			}
		});
		return results;
	}

	private static ContentSource source(String text) {
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				// A fresh stream on each call, so the content can be opened more than once.
				return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	private static ContentSink sink(ByteArrayOutputStream content) {
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				// The same stream is handed out on every call. ByteArrayOutputStream ignores
				// close, so its bytes can still be read after the transfer.
				return content;
			}
		};
	}
}
