package com.selvovo.connector.irise;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.groups.Tuple.tuple;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.irise.schema.IRiseArtifactHandleSchema;
import com.selvovo.connector.irise.schema.IRiseArtifactSchemaScope;
import com.selvovo.connector.irise.schema.IRiseChapterTypes;
import com.selvovo.connector.irise.schema.IRiseListTypeOptionsOperation;
import com.selvovo.connector.irise.schema.IRisePersonSchemaOperation;
import com.selvovo.connector.irise.search.IRiseSearchByProjectDefinition;
import com.selvovo.connector.irise.search.IRiseSearchTypes;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.irise.IriseServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The iRise connector's job run through the SDK against the stand-in of iRise's data services REST API.
 */
class IRiseConnectorTest {

	private static final String KIND = "com.selvovo.connector.irise";
	private static final String USER = "hub.user";
	private static final String SECRET = "Ir1se-s3cret";
	private static final String DS = "/iRise/ds";

	@Test
	void requirementAndChapterJobRunsAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new IriseServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url() + DS, SECRET);
			// Validating first makes bad credentials fail here, with a status, rather than in a
			// later call.
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			ArtifactService service = connector.getArtifactService(repository);

			// a chapter of a type, sized by the type's defaults, and one made from a template
			ArtifactSchemaScope chapterScope = service.getArtifactSchemaScope();
			// Projects are picked by label, and iRise project labels start with a slash.
			ValueWithLabel webShop = service.listOptions(chapterScope, IRiseArtifactSchemaScope.PROJECT)
					.getUniqueValueByLabelChecked("/Web Shop");
			chapterScope.setAttribute(IRiseArtifactSchemaScope.PROJECT, webShop);
			chapterScope.setAttribute(IRiseArtifactSchemaScope.TYPE, IRiseListTypeOptionsOperation.CHAPTER);
			// No width or height is set, so the 1000 by 600 asserted below comes from the cloud
			// chapter type's defaults.
			ArtifactWorkingCopy cloud = service.newArtifactWorkingCopy(chapterScope);
			cloud.setAttribute(IRiseFields.NAME, "Payment");
			cloud.setAttribute(IRiseFields.CHAPTER_TYPE, IRiseChapterTypes.CLOUD.getValueWithLabel());
			ArtifactHandle payment = service.createArtifact(cloud.toDelta());
			ArtifactWorkingCopy fromTemplate = service.newArtifactWorkingCopy(chapterScope);
			// Templates are listed from the working copy before its chapter type is set. A
			// template that doesn't suit the type is only refused by the create, as the second
			// test shows.
			ValueWithLabel template = service.listOptions(fromTemplate.toArtifact(), IRiseFields.TEMPLATE)
					.getUniqueValueByLabelChecked("Standard Page");
			fromTemplate.setAttribute(IRiseFields.NAME, "Receipt");
			fromTemplate.setAttribute(IRiseFields.CHAPTER_TYPE, IRiseChapterTypes.PAGE.getValueWithLabel());
			fromTemplate.setAttribute(IRiseFields.TEMPLATE, template);
			ArtifactHandle receipt = service.createArtifact(fromTemplate.toDelta());

			Artifact paymentChapter = service.retrieveArtifact(payment);
			assertThat(paymentChapter.getAttribute(IRiseFields.NAME)).isEqualTo("Payment");
			assertThat(paymentChapter.getAttribute(IRiseFields.CHAPTER_TYPE).getId()).isEqualTo("CLOUD");
			assertThat(paymentChapter.getAttribute(IRiseFields.WIDTH)).isEqualTo(1000L);
			assertThat(paymentChapter.getAttribute(IRiseFields.HEIGHT)).isEqualTo(600L);
			assertThat(paymentChapter.getAttribute(IRiseFields.LOCATION).toString())
					.startsWith(run.url() + "/iRise/player/render?_project_key_=" + webShop.getId());
			Artifact receiptChapter = service.retrieveArtifact(receipt);
			assertThat(receiptChapter.getAttribute(IRiseFields.CHAPTER_TYPE).getId()).isEqualTo("PAGE");
			// The create set neither the alignment nor the 1280 width, so both come from the
			// template.
			assertThat(receiptChapter.getAttribute(IRiseFields.ALIGN)).isEqualTo("center");
			assertThat(receiptChapter.getAttribute(IRiseFields.WIDTH)).isEqualTo(1280L);

			ArtifactWorkingCopy renamed = receiptChapter.createWorkingCopy();
			renamed.setAttribute(IRiseFields.NAME, "Receipt and invoice");
			service.updateArtifact(renamed.toDelta());
			Artifact renamedChapter = service.retrieveArtifact(receipt);
			assertThat(renamedChapter.getAttribute(IRiseFields.NAME)).isEqualTo("Receipt and invoice");
			// An update gives the chapter a new revision.
			assertThat(renamedChapter.getAttribute(IRiseFields.REVISION))
					.isNotEqualTo(receiptChapter.getAttribute(IRiseFields.REVISION));

			// requirements: the schema from the project's metadata, then create, retrieve and update
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			scope.setAttribute(IRiseArtifactSchemaScope.PROJECT, webShop);
			scope.setAttribute(IRiseArtifactSchemaScope.TYPE, IRiseListTypeOptionsOperation.REQUIREMENT);
			Schema schema = service.getArtifactSchema(scope);
			// Custom fields are labelled with their group, as in "Details.Priority". The last
			// check keeps fields that aren't part of this project's requirement schema out of the
			// list.
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Text", "Chapter",
					"Details.Priority", "Details.Platforms", "Details.Estimate", "Details.Due", "Details.Owner",
					"Details.Notes", "Details.Depends On", "Details.References", "Files.Attachments")
					.doesNotContain("Details.Reviewed", "Details.Section");
			// customField casts unchecked, so each declared type has to be the field's real value
			// type, or a later read fails with a ClassCastException.
			Field<ValueWithLabel> priority = customField(schema, "Details.Priority");
			Field<List<ValueWithLabel>> platforms = customField(schema, "Details.Platforms");
			Field<Long> estimate = customField(schema, "Details.Estimate");
			Field<Date> due = customField(schema, "Details.Due");
			Field<PersonHandle> owner = customField(schema, "Details.Owner");
			Field<String> notes = customField(schema, "Details.Notes");
			Field<ArtifactLink> dependsOn = customField(schema, "Details.Depends On");
			Field<List<WebLink>> references = customField(schema, "Details.References");
			Field<List<Attachment>> attachments = customField(schema, "Files.Attachments");

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			ValueWithLabel high = service.listOptions(copy.toArtifact(), priority).getUniqueValueByLabelChecked("High");
			ValueWithLabel web = service.listOptions(copy.toArtifact(), platforms).getUniqueValueByLabelChecked("Web");
			PersonHandle ann = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					IRisePersonSchemaOperation.USERNAME, "ann.smith");
			// A fixed UTC instant, so the round-trip comparison doesn't depend on the local time
			// zone.
			Date friday = Date.from(Instant.parse("2030-05-17T16:00:00Z"));
			// The summary is taken from the first line of the text, so this one reads back as "Pay
			// with a gift card".
			copy.setAttribute(IRiseFields.TEXT, "Pay with a gift card\nGift cards are taken as well as credit cards.");
			copy.setAttribute(IRiseFields.CHAPTER, ArtifactLink.create(payment));
			copy.setAttribute(IRiseFields.SYNC_ENABLED, true);
			copy.setAttribute(priority, high);
			copy.setAttribute(platforms, List.of(web));
			copy.setAttribute(estimate, 8L);
			copy.setAttribute(due, friday);
			copy.setAttribute(owner, ann);
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			// setAttribute returns the copy, so the second requirement carries every value of the
			// first except its text. Because it is made second and never changed, the search below
			// lists it after handle.
			ArtifactHandle other = service.createArtifact(
					copy.setAttribute(IRiseFields.TEXT, "Gift card balance is shown").toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(IRiseFields.SUMMARY)).isEqualTo("Pay with a gift card");
			// The first requirement made in this run gets REQ-1.
			assertThat(created.getAttribute(IRiseFields.FORMATTED_ID)).isEqualTo("REQ-1");
			assertThat(created.getAttribute(IRiseFields.CHAPTER).getTarget().getAttribute(IRiseArtifactHandleSchema.KEY))
					.isEqualTo(payment.getAttribute(IRiseArtifactHandleSchema.KEY));
			assertThat(created.getAttribute(IRiseFields.SYNC_ENABLED)).isTrue();
			assertThat(created.getAttribute(priority).getId()).isEqualTo("High");
			assertThat(created.getAttribute(platforms)).extracting(ValueWithLabel::getId).containsExactly("Web");
			assertThat(created.getAttribute(estimate)).isEqualTo(8L);
			assertThat(created.getAttribute(due)).isEqualTo(friday);
			assertThat(created.getAttribute(owner)).isEqualTo(ann);
			// The creator is the repository's user, not the owner set on the copy.
			assertThat(created.getAttribute(IRiseFields.CREATED_BY).getAttribute(PersonFields.ID)).isEqualTo(USER);
			// Notes that were never set read back as an empty string, whereas an unset custom
			// number reads back as null (see the second test).
			assertThat(created.getAttribute(notes)).isEmpty();
			assertThat(created.getAttribute(IRiseFields.COMMENTS)).isEmpty();

			ArtifactWorkingCopy update = created.createWorkingCopy();
			PersonHandle bob = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					IRisePersonSchemaOperation.USERNAME, "bob.jones");
			update.setAttribute(IRiseFields.TEXT, "Pay with one or more gift cards");
			update.setAttribute(IRiseFields.DESCRIPTION, RichText.createTextPlain("Up to *three* cards"));
			update.setAttribute(notes, "Check the card provider's limits");
			update.setAttribute(estimate, 13L);
			update.setAttribute(dependsOn, ArtifactLink.create(other));
			update.setAttribute(references, List.of(service.newWebLinkBuilder(update, references)
					.setLocation(URI.create("https://example.com/gift-cards")).create()));
			// The creator is given explicitly here. Without it, the comment is credited to the
			// repository's user, as the second test checks.
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Which providers?"))
					.setAttribute(CommentFields.CREATOR, bob).create());
			service.updateArtifact(update.toDelta());
			byte[] content = "gift card flow".getBytes(StandardCharsets.UTF_8);
			// The attachment is added by handle in its own call after the update, not as part of
			// the delta.
			service.createAttachment(handle, service.newAttachmentBuilder(update)
					.setAttribute(AttachmentFields.FILENAME, "flow.txt").create(), source(content));

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(IRiseFields.TEXT)).isEqualTo("Pay with one or more gift cards");
			assertThat(updated.getAttribute(IRiseFields.DESCRIPTION).getContent()).isEqualTo("Up to *three* cards");
			assertThat(updated.getAttribute(notes)).isEqualTo("Check the card provider's limits");
			assertThat(updated.getAttribute(estimate)).isEqualTo(13L);
			assertThat(updated.getAttribute(priority).getId()).isEqualTo("High");
			assertThat(updated.getAttribute(dependsOn).getTarget()).isEqualTo(other);
			assertThat(updated.getAttribute(references)).extracting(link -> link.getLocation().toString())
					.containsExactly("https://example.com/gift-cards");
			// A change to fields moves MODIFIED forward. A change to comments alone does not (see
			// the second test).
			assertThat(updated.getAttribute(IRiseFields.MODIFIED)).isAfter(created.getAttribute(IRiseFields.MODIFIED));
			List<Comment> comments = updated.getAttribute(IRiseFields.COMMENTS);
			assertThat(comments).extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("Which providers?");
			assertThat(comments.get(0).getAttribute(CommentFields.CREATOR)).isEqualTo(bob);
			List<Attachment> files = updated.getAttribute(attachments);
			assertThat(files).extracting(Attachment::getFilename).containsExactly("flow.txt");
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(files.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).isEqualTo(content);

			// a reply to the comment
			ArtifactWorkingCopy reply = updated.createWorkingCopy();
			// A reply names its parent by the parent's comment id. A top-level comment reads back
			// with IN_REPLY_TO null.
			String question = comments.get(0).getAttribute(CommentFields.ID);
			reply.addComment(service.newCommentBuilder(reply)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Two for now"))
					.setAttribute(CommentFields.IN_REPLY_TO, question).create());
			service.updateArtifact(reply.toDelta());
			Artifact replied = service.retrieveArtifact(handle);
			assertThat(replied.getAttribute(IRiseFields.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent(),
							comment -> comment.getAttribute(CommentFields.IN_REPLY_TO))
					.containsExactly(tuple("Which providers?", null), tuple("Two for now", question));

			// the project's requirements, most recently changed first; its chapters with content
			assertThat(search(service, webShop, IRiseListTypeOptionsOperation.REQUIREMENT))
					.extracting(PartialArtifact::toHandle).containsExactly(handle, other);
			assertThat(search(service, webShop, IRiseListTypeOptionsOperation.REQUIREMENT).get(0).getRevision())
					.isEqualTo(replied.getAttribute(IRiseFields.REVISION));
			assertThat(search(service, webShop, IRiseListTypeOptionsOperation.CHAPTER))
					.extracting(PartialArtifact::toHandle).contains(payment, receipt).hasSize(4);

			Person person = service.retrievePerson(ann);
			assertThat(person.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo("Ann Smith");
			assertThat(person.getAttribute(PersonFields.EMAIL)).isEqualTo("ann.smith@example.com");

			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url() + DS, "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("Bad credentials");
		}
	}

	@Test
	void missingItemsTemplatesAndCommentOnlyChangesFollowTheConnectorsRules() {
		try (StandInRun run = StandInRun.start(new IriseServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url() + DS, SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			// A different project from the first test, so its requirements are kept apart from Web
			// Shop's.
			ValueWithLabel mobile = service.listOptions(scope, IRiseArtifactSchemaScope.PROJECT)
					.getUniqueValueByLabelChecked("/Mobile App");
			scope.setAttribute(IRiseArtifactSchemaScope.PROJECT, mobile);
			scope.setAttribute(IRiseArtifactSchemaScope.TYPE, IRiseListTypeOptionsOperation.REQUIREMENT);

			// a requirement without a chapter sits in "No Parent", which the connector doesn't show as its chapter
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			copy.setAttribute(IRiseFields.TEXT, "Sign in with a fingerprint");
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(IRiseFields.CHAPTER)).isNull();
			assertThat(created.getAttribute(IRiseFields.CHAPTER_SIMULATION_URL)).isNull();
			// a custom number without a value comes back as none
			Field<Long> estimate = customField(created.getSchema(), "Details.Estimate");
			assertThat(created.getAttribute(estimate)).isNull();

			// only comments changed: the requirement itself is not updated
			ArtifactWorkingCopy commented = created.createWorkingCopy();
			commented.addComment(service.newCommentBuilder(commented)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Face ID too?")).create());
			service.updateArtifact(commented.toDelta());
			Artifact afterComment = service.retrieveArtifact(handle);
			assertThat(afterComment.getAttribute(IRiseFields.MODIFIED))
					.isEqualTo(created.getAttribute(IRiseFields.MODIFIED));
			// No creator was set, so the comment is credited to the repository's user.
			assertThat(afterComment.getAttribute(IRiseFields.COMMENTS)).singleElement()
					.satisfies(comment -> assertThat(comment.getAttribute(CommentFields.CREATOR)
							.getAttribute(PersonFields.ID)).isEqualTo(USER));

			// missing requirement and chapter; a requirement naming a missing chapter; an unknown user
			ArtifactHandle missing = handle(connector, repository, mobile, IRiseListTypeOptionsOperation.REQUIREMENT,
					"999999");
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessage("Requirement 999999 not found");
			ArtifactHandle missingChapter = handle(connector, repository, mobile,
					IRiseListTypeOptionsOperation.CHAPTER, "888888");
			assertThatThrownBy(() -> service.retrieveArtifact(missingChapter))
					.isInstanceOf(ArtifactNotFoundException.class).hasMessage("Chapter 888888 not found");
			// The copy already used for the create is reused. Only the missing chapter makes this
			// create fail, with a linked-artifact error whose message contains the chapter's.
			copy.setAttribute(IRiseFields.CHAPTER, ArtifactLink.create(missingChapter));
			assertThatThrownBy(() -> service.createArtifact(copy.toDelta()))
					.isInstanceOf(LinkedArtifactNotFoundException.class)
					.hasMessageContaining("Chapter 888888 not found");
			// A handle carrying only an id. Retrieving it fails with the user's not-found message.
			PersonHandle nobody = service.newPersonHandleBuilder().setAttribute(PersonFields.ID, "nobody").create();
			assertThatThrownBy(() -> service.retrievePerson(nobody)).isInstanceOf(PersonNotFoundException.class)
					.hasMessage("User nobody not found");

			// a template only for pages
			ArtifactSchemaScope chapterScope = service.getArtifactSchemaScope();
			chapterScope.setAttribute(IRiseArtifactSchemaScope.PROJECT, mobile);
			chapterScope.setAttribute(IRiseArtifactSchemaScope.TYPE, IRiseListTypeOptionsOperation.CHAPTER);
			ArtifactWorkingCopy chapter = service.newArtifactWorkingCopy(chapterScope);
			chapter.setAttribute(IRiseFields.NAME, "Settings");
			chapter.setAttribute(IRiseFields.CHAPTER_TYPE, IRiseChapterTypes.MASTER.getValueWithLabel());
			// Standard Page is still offered for a master chapter. The refusal only comes from the
			// create.
			chapter.setAttribute(IRiseFields.TEMPLATE, service.listOptions(chapter.toArtifact(), IRiseFields.TEMPLATE)
					.getUniqueValueByLabelChecked("Standard Page"));
			assertThatThrownBy(() -> service.createArtifact(chapter.toDelta())).isInstanceOf(ConnectorException.class)
					.hasMessageContaining("Unable to use template when chapter type is Master");
		}
	}

	/**
	 * Runs a by-project search of the given type and collects every result in the order the
	 * service reports them.
	 */
	private static List<PartialArtifact> search(ArtifactService service, ValueWithLabel project, ValueWithLabel type) {
		SearchDefinition search = service.getSearchDefinition(IRiseSearchTypes.BY_PROJECT);
		search.setAttribute(IRiseSearchByProjectDefinition.PROJECT, project);
		search.setAttribute(IRiseSearchByProjectDefinition.TYPE, type);
		List<PartialArtifact> found = new ArrayList<>();
		service.search(search, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so every result is accepted.
				return found.add(result);
			}
		});
		return found;
	}

	/**
	 * Builds a handle without asking the server, so it can name keys that don't exist.
	 */
	private static ArtifactHandle handle(ArtifactConnector connector, ArtifactRepository repository,
			ValueWithLabel project, ValueWithLabel type, String key) {
		return ArtifactHandle.builder(connector, repository).setAttribute(IRiseArtifactHandleSchema.PROJECT, project)
				.setAttribute(IRiseArtifactHandleSchema.TYPE, type).setAttribute(IRiseArtifactHandleSchema.KEY, key)
				.create();
	}

	/**
	 * The user is always USER and only the password varies, so validation can also be checked with
	 * a wrong password.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String location, String password) {
		return ArtifactRepository.builder(connector).location(location)
				.setAttribute(IRiseRepositorySchema.USERNAME, USER).setAttribute(IRiseRepositorySchema.PASSWORD, password)
				.create();
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> customField(Schema schema, String label) {
		return (Field<T>) schema.getFields().stream().filter(field -> field.getLabel().equals(label)).findFirst()
				.orElseThrow();
	}

	/**
	 * Each openStream call gives a new stream over the same bytes, so the content can be read more
	 * than once.
	 */
	private static ContentSource source(byte[] content) {
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				return new ByteArrayInputStream(content);
			}
		};
	}

	/**
	 * Every openStream call hands back the same out. Closing a ByteArrayOutputStream has no
	 * effect, so the bytes can still be read after the download.
	 */
	private static ContentSink sink(ByteArrayOutputStream out) {
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				return out;
			}
		};
	}
}
