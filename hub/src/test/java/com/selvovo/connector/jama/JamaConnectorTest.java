package com.selvovo.connector.jama;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.ArtifactValidationException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.constraint.StringFieldConstraints;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.jama.authentication.JamaOAuth2AuthenticationSchema;
import com.selvovo.connector.jama.richtext.JamaHtmlLanguage;
import com.selvovo.connector.jama.schema.JamaArtifactSchemaScope;
import com.selvovo.connector.jama.schema.JamaAttachmentCreationSchema;
import com.selvovo.connector.jama.schema.JamaCommentSchema;
import com.selvovo.connector.jama.schema.JamaFieldTemplates;
import com.selvovo.connector.jama.schema.JamaFields;
import com.selvovo.connector.jama.schema.JamaPersonSchema;
import com.selvovo.connector.jama.schema.JamaTestStepFields;
import com.selvovo.connector.jama.schema.rest.JamaPersonSearchScopeSchema;
import com.selvovo.connector.jama.search.JamaSearchTypes;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.jama.JamaServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The Jama connector's job run through the SDK against the stand-in of Jama Connect's REST API. The job runs first,
 * so that both tests can share one stand-in started from servers.jar.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JamaConnectorTest {

	/**
	 * Key the registry resolves to the Jama connector.
	 */
	private static final String KIND = "com.selvovo.connector.jama";
	private static final String USER = "hub-integration";
	private static final String SECRET = "q7Hd9Zv0Kp8Gk3Vu";

	@Test
	@Order(1)
	void requirementJobRunsAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new JamaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			// Projects and item types come back in label order, which the exact-order checks rely
			// on.
			assertThat(service.listOptions(scope, JamaArtifactSchemaScope.PROJECT)).extracting(ValueWithLabel::getLabel)
					.containsExactly("Mobile App", "Web Shop");
			ValueWithLabel project = service.listOptions(scope, JamaArtifactSchemaScope.PROJECT)
					.getUniqueValueByLabelChecked("Web Shop");
			scope.setAttribute(JamaArtifactSchemaScope.PROJECT, project);
			assertThat(service.listOptions(scope, JamaArtifactSchemaScope.TYPE)).extracting(ValueWithLabel::getLabel)
					.containsExactly("Component", "Folder", "Requirement", "Set", "Test Case", "Text");
			scope.setAttribute(JamaArtifactSchemaScope.TYPE, service.listOptions(scope, JamaArtifactSchemaScope.TYPE)
					.getUniqueValueByLabelChecked("Requirement"));

			Schema schema = service.getArtifactSchema(scope);
			// The requirement schema leaves out Item Path and Steps, and lists Tags only once.
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Name", "Status", "Priority", "Risk",
					"Release", "Estimate", "Due Date", "Reviewed", "Rationale", "Reference", "Verified By",
					"Assigned To", "Set", "Verifies downstream", "Related to upstream").doesNotContain("Item Path",
							"Steps").containsOnlyOnce("Tags");
			Field<ValueWithLabel> status = field(schema, "Status");
			Field<ValueWithLabel> priority = field(schema, "Priority");
			Field<List<ValueWithLabel>> risk = field(schema, "Risk");
			Field<ValueWithLabel> release = field(schema, "Release");
			Field<Long> estimate = field(schema, "Estimate");
			Field<Date> dueDate = field(schema, "Due Date");
			Field<Boolean> reviewed = field(schema, "Reviewed");
			Field<RichText> rationale = field(schema, "Rationale");
			Field<String> reference = field(schema, "Reference");
			Field<PersonHandle> assignedTo = field(schema, "Assigned To");
			// The downstream side is looked up here even though the check above names only the
			// upstream one. field throws if the label is missing.
			Field<List<ArtifactLink>> relatedTo = field(schema, "Related to downstream");
			Field<ArtifactLink> verifiedBy = field(schema, "Verified By");
			// Reference is a plain string field with a maximum length of 255.
			assertThat(reference.getConstraints().getConfiguration(StringFieldConstraints.MAX_LENGTH).getMaxLength())
					.isEqualTo(255);

			PersonSearchScope people = service.newPersonSearchScopeBuilder()
					.setAttribute(JamaPersonSearchScopeSchema.PROJECT, project).create();
			PersonHandle alice = service.retrievePersonHandle(people, JamaPersonSchema.EMAIL, "alice@example.com");
			Person aliceAsPerson = service.retrievePerson(alice);
			assertThat(aliceAsPerson.getAttribute(JamaPersonSchema.FULL_NAME)).isEqualTo("Alice Archer");
			assertThat(aliceAsPerson.getAttribute(JamaPersonSchema.USERNAME)).isEqualTo("alice");
			// A full-name search matches regardless of case. An id that matches nobody gives an
			// empty list, not an error.
			assertThat(persons(service, people, JamaPersonSchema.FULL_NAME, "bob baker")).hasSize(1);
			assertThat(persons(service, people, JamaPersonSchema.ID, "999999")).isEmpty();

			// the set of requirements and the folder in it, which the seed made
			ArtifactWorkingCopy copy = creation(service, connector, repository, scope);
			Field<ContainerLink> set = copy.getSchema().getFieldChecked(JamaFieldTemplates.SET);
			ContainerLink requirements = container(service.listContainers(copy.toArtifact(), set), "Web requirements");
			// Only the requirement set is offered for a requirement.
			assertThat(service.listContainers(copy.toArtifact(), set)).hasSize(1);
			copy.setAttribute(set, requirements);
			// Parents are listed from the copy after the set has been put on it.
			Field<ContainerLink> parent = copy.getSchema().getFieldChecked(JamaFieldTemplates.REQUIREMENT_PARENT);
			ContainerLink checkout = container(service.listContainers(copy.toArtifact(), parent), "Checkout");
			copy.setAttribute(parent, checkout);
			copy.setAttribute(JamaFields.NAME, "Pay with a voucher");
			copy.setAttribute(JamaFields.DESCRIPTION, html("<p>A voucher pays <b>part</b> of the order</p>"));
			ValueWithLabel high = option(service, copy, priority, "High");
			copy.setAttribute(priority, high);
			ValueWithLabel safety = option(service, copy, risk, "Safety");
			ValueWithLabel cost = option(service, copy, risk, "Cost");
			copy.setAttribute(risk, List.of(safety, cost));
			assertThat(service.listOptions(copy.toArtifact(), release)).extracting(ValueWithLabel::getLabel)
					.containsExactly("1.0");
			copy.setAttribute(release, option(service, copy, release, "1.0"));
			copy.setAttribute(estimate, 5L);
			// Midnight UTC, so the date reads back equal whatever the local zone is.
			Date due = Date.from(LocalDate.of(2027, 3, 1).atStartOfDay(ZoneOffset.UTC).toInstant());
			copy.setAttribute(dueDate, due);
			copy.setAttribute(reviewed, true);
			copy.setAttribute(rationale, html("<p>Customers ask for it</p>"));
			copy.setAttribute(reference, "MKT-12");
			copy.setAttribute(assignedTo, alice);
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(JamaFields.NAME)).isEqualTo("Pay with a voucher");
			// The seed holds WEB-REQ-1, so this is the project's second requirement.
			assertThat(created.getAttribute(JamaFields.FORMATTED_ID)).isEqualTo("WEB-REQ-2");
			assertThat(created.getAttribute(JamaFields.DESCRIPTION).getContent()).isEqualTo(
					"<p>A voucher pays <b>part</b> of the order</p>");
			// Status was never set, so a new requirement starts in Draft.
			assertThat(created.getAttribute(status).getId()).isEqualTo(option(service, copy, status, "Draft").getId());
			assertThat(created.getAttribute(priority).getId()).isEqualTo(high.getId());
			// options come back with their id alone
			assertThat(created.getAttribute(risk)).extracting(ValueWithLabel::getId).containsExactly(safety.getId(),
					cost.getId());
			assertThat(created.getAttribute(estimate)).isEqualTo(5L);
			assertThat(created.getAttribute(dueDate)).isEqualTo(due);
			assertThat(created.getAttribute(reviewed)).isTrue();
			assertThat(created.getAttribute(rationale).getContent()).isEqualTo("<p>Customers ask for it</p>");
			assertThat(created.getAttribute(reference)).isEqualTo("MKT-12");
			assertThat(created.getAttribute(assignedTo).getAttribute(PersonFields.ID)).isEqualTo(
					alice.getAttribute(PersonFields.ID));
			assertThat(created.getAttribute(set).getTarget()).isEqualTo(requirements.getTarget());
			assertThat(created.getAttribute(parent).getTarget()).isEqualTo(checkout.getTarget());
			// Rank 1.1.2: the Checkout folder is the set's first child (1.1), and this is its
			// second item after the seeded requirement.
			assertThat(created.getAttribute(ArtifactFields.STRING_RANK)).isEqualTo("1.1.2");
			// VERSION starts at 1 and becomes 2 after the update below.
			assertThat(created.getAttribute(JamaFields.VERSION)).isEqualTo(1L);
			assertThat(created.getAttribute(JamaFields.ITEM_URL).toString()).isEqualTo(run.url()
					+ "/perspective.req?projectId=" + project.getId() + "&docId=" + handle.getAttribute(JamaFields.ID));
			// The creator is the account behind the OAuth client, whose username is USER.
			Person creator = service.retrievePerson(created.getAttribute(ArtifactFields.CREATOR));
			assertThat(creator.getAttribute(JamaPersonSchema.USERNAME)).isEqualTo(USER);

			// the requirement of the seed, to link to
			ArtifactHandle payByCard = formattedId(service, "WEB-REQ-1").get(0).toHandle();
			Artifact seeded = service.retrieveArtifact(payByCard);
			// The seeded requirement already has a Verified By link, which the update copies.
			assertThat(seeded.getAttribute(verifiedBy)).isNotNull();

			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(JamaFields.NAME, "Pay with a gift voucher");
			ValueWithLabel low = option(service, update, priority, "Low");
			update.setAttribute(priority, low);
			update.setAttribute(reviewed, false);
			update.setAttribute(risk, List.of(cost));
			// Null clears the reference, and it reads back as null.
			update.setAttribute(reference, null);
			update.setAttribute(verifiedBy, seeded.getAttribute(verifiedBy));
			// The downstream link to the seeded requirement appears on that requirement as an
			// upstream link, checked below.
			update.setAttribute(relatedTo, List.of(ArtifactLink.create(payByCard)));
			// One tag is taken from the offered options and one new tag is made from a bare id and
			// label. Both read back by label.
			update.setAttribute(JamaFields.TAGS, List.of(option(service, update, JamaFields.TAGS, "payment"),
					ValueWithLabel.create("voucher", "voucher")));
			Field<List<WebLink>> webLinks = update.getSchema().getFieldChecked(JamaFieldTemplates.LINKS);
			update.setAttribute(webLinks, List.of(service.newWebLinkBuilder(update, webLinks)
					.setLocation(URI.create("https://wiki.example.com/vouchers")).setLabel("Vouchers").create()));
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, html("<p>Check with finance</p>")).create());
			service.updateArtifact(update.toDelta());
			byte[] content = "voucher;amount\nV-1;20".getBytes(StandardCharsets.UTF_8);
			service.createAttachment(handle, service.newAttachmentBuilder(update)
					.setAttribute(AttachmentFields.FILENAME, "vouchers.csv")
					.setAttribute(JamaAttachmentCreationSchema.DESCRIPTION, "Vouchers of the test")
					.setAttribute(AttachmentFields.SIZE, (long) content.length).create(), source(content));

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(JamaFields.NAME)).isEqualTo("Pay with a gift voucher");
			assertThat(updated.getAttribute(priority).getId()).isEqualTo(low.getId());
			assertThat(updated.getAttribute(reviewed)).isFalse();
			assertThat(updated.getAttribute(risk)).extracting(ValueWithLabel::getId).containsExactly(cost.getId());
			assertThat(updated.getAttribute(reference)).isNull();
			assertThat(updated.getAttribute(verifiedBy).getTarget()).isEqualTo(
					seeded.getAttribute(verifiedBy).getTarget());
			// Estimate wasn't touched in the update, so it keeps its value.
			assertThat(updated.getAttribute(estimate)).isEqualTo(5L);
			assertThat(updated.getAttribute(JamaFields.VERSION)).isEqualTo(2L);
			assertThat(updated.getAttribute(relatedTo)).extracting(ArtifactLink::getTarget).containsExactly(
					payByCard);
			// field is an instance method, so an explicit type argument needs this as its
			// qualifier.
			assertThat(service.retrieveArtifact(payByCard).getAttribute(this.<List<ArtifactLink>> field(schema,
					"Related to upstream"))).extracting(ArtifactLink::getTarget).containsExactly(handle);
			assertThat(updated.getAttribute(JamaFields.TAGS)).extracting(ValueWithLabel::getLabel)
					.containsExactly("payment", "voucher");
			assertThat(updated.getAttribute(webLinks)).singleElement().satisfies(link -> {
				assertThat(link.getLocation()).isEqualTo(URI.create("https://wiki.example.com/vouchers"));
				assertThat(link.getLabel()).isEqualTo("Vouchers");
			});
			assertThat(updated.getAttribute(ArtifactFields.COMMENTS)).singleElement().satisfies(comment -> {
				assertThat(comment.getAttribute(JamaCommentSchema.CONTENT).getContent()).isEqualTo(
						"<p>Check with finance</p>");
				assertThat(comment.getAttribute(JamaCommentSchema.CREATOR).getAttribute(PersonFields.ID)).isEqualTo(
						creator.getAttribute(PersonFields.ID));
			});
			List<Attachment> attachments = updated.getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).singleElement().satisfies(attachment -> {
				assertThat(attachment.getFilename()).isEqualTo("vouchers.csv");
				assertThat(attachment.getAttribute(AttachmentFields.DESCRIPTION)).isEqualTo("Vouchers of the test");
				assertThat(attachment.getAttribute(AttachmentFields.SIZE)).isEqualTo((long) content.length);
			});
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).isEqualTo(content);

			// a reply to the comment, the link, tag and web link taken away again, and the workflow's next state
			ArtifactWorkingCopy reply = updated.createWorkingCopy();
			reply.setAttribute(relatedTo, List.of());
			// subList(1, 2) keeps only the second tag, "voucher", going by the order checked
			// above.
			reply.setAttribute(JamaFields.TAGS, updated.getAttribute(JamaFields.TAGS).subList(1, 2));
			reply.setAttribute(webLinks, List.of());
			Comment first = updated.getAttribute(ArtifactFields.COMMENTS).get(0);
			reply.addComment(service.newCommentBuilder(reply).setAttribute(CommentFields.CONTENT,
					html("<p>Finance agrees</p>")).setAttribute(JamaFieldTemplates.IN_REPLY_TO, first.getAttribute(
							JamaCommentSchema.ID)).create());
			service.updateArtifact(reply.toDelta());
			// Transitions are listed from updated, which was read before the reply was saved. A
			// Draft requirement offers only "Submit for review".
			List<Transition> transitions = service.listTransitions(updated);
			assertThat(transitions).extracting(Transition::getLabel).containsExactly("Submit for review");
			service.performTransition(handle, transitions.get(0).copy().toDelta());

			Artifact reviewedArtifact = service.retrieveArtifact(handle);
			assertThat(reviewedArtifact.getAttribute(status).getId()).isEqualTo(option(service, copy, status,
					"In Review").getId());
			// Comments come back oldest first, and the reply points at the first one by its id.
			assertThat(reviewedArtifact.getAttribute(ArtifactFields.COMMENTS)).extracting(
					comment -> comment.getAttribute(JamaCommentSchema.CONTENT).getContent()).containsExactly(
							"<p>Check with finance</p>", "<p>Finance agrees</p>");
			assertThat(reviewedArtifact.getAttribute(ArtifactFields.COMMENTS).get(1).getAttribute(
					JamaCommentSchema.IN_REPLY_TO)).isEqualTo(first.getAttribute(JamaCommentSchema.ID));
			assertThat(reviewedArtifact.getAttribute(relatedTo)).isEmpty();
			assertThat(reviewedArtifact.getAttribute(JamaFields.TAGS)).extracting(ValueWithLabel::getLabel)
					.containsExactly("voucher");
			assertThat(reviewedArtifact.getAttribute(webLinks)).isEmpty();

			// the change search: the project's requirements, last changed first
			SearchDefinition changes = service.getSearchDefinition(JamaSearchTypes.SEARCH_TYPE_PROJECT);
			changes.setAttribute(JamaFields.SEARCH_PROJECT, project);
			changes.setAttribute(JamaFields.SEARCH_TYPE, scope.getAttribute(JamaArtifactSchemaScope.TYPE));
			List<PartialArtifact> found = search(service, changes);
			// handle was changed last, so it comes before the seeded requirement.
			assertThat(found).extracting(PartialArtifact::toHandle).containsExactly(handle, payByCard);
			// The search reports the revision the requirement has after the transition.
			assertThat(found.get(0).getRevision()).isEqualTo(reviewedArtifact.getAttribute(JamaFields.REVISION));
			SearchDefinition filter = service.getSearchDefinition(JamaSearchTypes.SEARCH_TYPE_FILTER);
			filter.setAttribute(JamaFields.SEARCH_PROJECT, project);
			filter.setAttribute(JamaFields.FILTER, service.listOptions(filter, JamaFields.FILTER)
					.getUniqueValueByLabelChecked("Open requirements"));
			// The saved filter's results are checked in any order.
			assertThat(search(service, filter)).extracting(PartialArtifact::toHandle).containsExactlyInAnyOrder(
					handle, payByCard);
			assertThat(formattedId(service, "WEB-REQ-2")).extracting(PartialArtifact::toHandle).containsExactly(
					handle);

			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("HTTP 401").hasMessageContaining("Bad client credentials");
		}
	}

	@Test
	@Order(2)
	void setsFoldersStepsAndMovesFollowTheConnectorsRules() {
		try (StandInRun run = StandInRun.start(new JamaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope projectScope = service.getArtifactSchemaScope();
			ValueWithLabel project = service.listOptions(projectScope, JamaArtifactSchemaScope.PROJECT)
					.getUniqueValueByLabelChecked("Web Shop");
			projectScope.setAttribute(JamaArtifactSchemaScope.PROJECT, project);
			ArtifactSchemaScope requirementScope = scope(service, project, "Requirement");

			// a test case takes its steps as rich text, as its item type's steps field says
			ArtifactSchemaScope caseScope = scope(service, project, "Test Case");
			ArtifactWorkingCopy testCase = creation(service, connector, repository, caseScope);
			Field<ContainerLink> caseSet = testCase.getSchema().getFieldChecked(JamaFieldTemplates.SET);
			testCase.setAttribute(caseSet, container(service.listContainers(testCase.toArtifact(), caseSet),
					"Web test cases"));
			testCase.setAttribute(JamaFields.NAME, "Pay with a voucher");
			// Steps go in and come back as Jama HTML in the rich-text action and expected-result
			// fields.
			testCase.setAttribute(JamaTestStepFields.TEST_STEP, List.of(
					step(service, caseScope, "<p>Enter the voucher</p>", "<p>The total drops</p>"),
					step(service, caseScope, "<p>Pay</p>", "<p>The order is paid</p>")));
			ArtifactHandle caseHandle = service.createArtifact(testCase.toDelta());
			Artifact createdCase = service.retrieveArtifact(caseHandle);
			assertThat(createdCase.getAttribute(JamaTestStepFields.TEST_STEP)).extracting(step -> step.getAttribute(
					JamaTestStepFields.EXPECTED_RESULT_RICH_TEXT).getContent()).containsExactly(
							"<p>The total drops</p>", "<p>The order is paid</p>");
			ArtifactWorkingCopy moreSteps = createdCase.createWorkingCopy();
			// Setting the steps replaces all of them: after the update only this one step is left.
			moreSteps.setAttribute(JamaTestStepFields.TEST_STEP, List.of(step(service, caseScope,
					"<p>Enter an expired voucher</p>", "<p>The voucher is refused</p>")));
			service.updateArtifact(moreSteps.toDelta());
			assertThat(service.retrieveArtifact(caseHandle).getAttribute(JamaTestStepFields.TEST_STEP)).extracting(
					step -> step.getAttribute(JamaTestStepFields.ACTION_RICH_TEXT).getContent()).containsExactly(
							"<p>Enter an expired voucher</p>");

			// a set made through the connector holds the items of its child item type; the children of a folder in it
			// come in pages of 50
			ArtifactSchemaScope setScope = scope(service, project, "Set");
			ArtifactWorkingCopy newSet = creation(service, connector, repository, setScope);
			newSet.setAttribute(JamaFields.NAME, "Bulk requirements");
			newSet.setAttribute(this.<String> field(newSet.getSchema(), "Set Key"), "BULK");
			Field<ValueWithLabel> childItemType = newSet.getSchema().getFieldChecked(
					JamaFieldTemplates.CHILD_ITEM_TYPE);
			// A set can only be given Requirement, Test Case or Text as its child item type.
			assertThat(service.listOptions(newSet.toArtifact(), childItemType)).extracting(ValueWithLabel::getLabel)
					.containsExactly("Requirement", "Test Case", "Text");
			newSet.setAttribute(childItemType, requirementScope.getAttribute(JamaArtifactSchemaScope.TYPE));
			ArtifactHandle bulk = service.createArtifact(newSet.toDelta());
			Artifact bulkSet = service.retrieveArtifact(bulk);
			// Two sets come with the seed, so this is WEB-SET-3. The set key given above does not
			// appear in it.
			assertThat(bulkSet.getAttribute(JamaFields.FORMATTED_ID)).isEqualTo("WEB-SET-3");
			assertThat(bulkSet.getAttribute(childItemType).getId()).isEqualTo(requirementScope.getAttribute(
					JamaArtifactSchemaScope.TYPE).getId());
			ArtifactWorkingCopy newFolder = creation(service, connector, repository, scope(service, project,
					"Folder"));
			Field<ContainerLink> folderSet = newFolder.getSchema().getFieldChecked(JamaFieldTemplates.SET);
			ContainerLink bulkLink = container(service.listContainers(newFolder.toArtifact(), folderSet),
					"Bulk requirements");
			newFolder.setAttribute(folderSet, bulkLink);
			newFolder.setAttribute(JamaFields.NAME, "Imported");
			ArtifactHandle imported = service.createArtifact(newFolder.toDelta());
			List<ArtifactHandle> bulkRequirements = new ArrayList<>();
			ContainerLink importedLink = null;
			// 51 requirements is one more than a page of 50. CHILDREN only matches if the second
			// page is read, and read in creation order.
			for (int i = 1; i <= 51; i++) {
				ArtifactWorkingCopy requirement = creation(service, connector, repository, requirementScope);
				Field<ContainerLink> set = requirement.getSchema().getFieldChecked(JamaFieldTemplates.SET);
				Field<ContainerLink> parent = requirement.getSchema().getFieldChecked(
						JamaFieldTemplates.REQUIREMENT_PARENT);
				requirement.setAttribute(set, bulkLink);
				// The Imported folder is looked up once, from the first copy that carries the set,
				// and reused for the other 50.
				if (importedLink == null) {
					importedLink = container(service.listContainers(requirement.toArtifact(), parent), "Imported");
				}
				requirement.setAttribute(parent, importedLink);
				requirement.setAttribute(JamaFields.NAME, "Bulk requirement " + i);
				bulkRequirements.add(service.createArtifact(requirement.toDelta()));
			}
			assertThat(service.retrieveArtifact(imported).getAttribute(JamaFields.CHILDREN)).extracting(
					ArtifactLink::getTarget).containsExactlyElementsOf(bulkRequirements);

			// a requirement moved out of its folder to its set's root, and refused a set of test cases
			ArtifactHandle payByCard = formattedId(service, "WEB-REQ-1").get(0).toHandle();
			Artifact inFolder = service.retrieveArtifact(payByCard);
			Field<ContainerLink> parent = inFolder.getSchema().getFieldChecked(JamaFieldTemplates.REQUIREMENT_PARENT);
			Field<ContainerLink> set = inFolder.getSchema().getFieldChecked(JamaFieldTemplates.SET);
			// The folder's handle is kept so the requirement can be given back to it later.
			ArtifactHandle checkout = inFolder.getAttribute(parent).getTarget();
			ArtifactWorkingCopy toSetRoot = inFolder.createWorkingCopy();
			// A null parent moves the requirement to the root of its set.
			toSetRoot.setAttribute(parent, null);
			service.updateArtifact(toSetRoot.toDelta());
			Artifact atSetRoot = service.retrieveArtifact(payByCard);
			assertThat(atSetRoot.getAttribute(parent)).isNull();
			assertThat(atSetRoot.getAttribute(set).getSummary()).startsWith("Web requirements (");
			// At the set's root, after Checkout at 1.1, the requirement ranks 1.2.
			assertThat(atSetRoot.getAttribute(ArtifactFields.STRING_RANK)).isEqualTo("1.2");
			ArtifactWorkingCopy toCases = atSetRoot.createWorkingCopy();
			// A link to the test case set, built by hand from that set's target and summary.
			toCases.setAttribute(set, ContainerLink.newBuilder().target(createdCase.getAttribute(set).getTarget())
					.summary(createdCase.getAttribute(set).getSummary()).create());
			// Validation refuses the move and names the set it could not find.
			assertThatThrownBy(() -> service.updateArtifact(toCases.toDelta())).isInstanceOf(
					ArtifactValidationException.class).hasMessageContaining("Could not find Web test cases");

			// the folder renamed and given the requirement back as its child: the child keeps its own name
			Artifact folder = service.retrieveArtifact(checkout);
			ArtifactWorkingCopy renamed = folder.createWorkingCopy();
			renamed.setAttribute(JamaFields.NAME, "Checkout flow");
			// Giving the folder the requirement as a child moves it back under the folder. The
			// folder's new name leaves the child's name alone.
			renamed.setAttribute(JamaFields.CHILDREN, List.of(ArtifactLink.create(payByCard)));
			service.updateArtifact(renamed.toDelta());
			assertThat(service.retrieveArtifact(checkout).getAttribute(JamaFields.NAME)).isEqualTo("Checkout flow");
			Artifact backInFolder = service.retrieveArtifact(payByCard);
			assertThat(backInFolder.getAttribute(JamaFields.NAME)).isEqualTo("Pay by card");
			assertThat(backInFolder.getAttribute(parent).getTarget()).isEqualTo(checkout);
		}
	}

	/**
	 * A schema scope for the project and the item type with this label.
	 */
	private static ArtifactSchemaScope scope(ArtifactService service, ValueWithLabel project, String type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(JamaArtifactSchemaScope.PROJECT, project);
		scope.setAttribute(JamaArtifactSchemaScope.TYPE, service.listOptions(scope, JamaArtifactSchemaScope.TYPE)
				.getUniqueValueByLabelChecked(type));
		return scope;
	}

	/**
	 * Builds the copy on the creation schema, which is where the set, parent and child item type
	 * fields are looked up.
	 */
	private static ArtifactWorkingCopy creation(ArtifactService service, ArtifactConnector connector,
			ArtifactRepository repository, ArtifactSchemaScope scope) {
		return new ArtifactWorkingCopy(service.getArtifactCreationSchema(scope), scope,
				connector.getArtifactHandleSchema(), repository.toHandle());
	}

	/**
	 * One test step, with its action and expected result as Jama HTML.
	 */
	private static TestStep step(ArtifactService service, ArtifactSchemaScope scope, String action,
			String expected) {
		return service.newTestStepBuilder(scope).setAttribute(JamaTestStepFields.ACTION_RICH_TEXT, html(action))
				.setAttribute(JamaTestStepFields.EXPECTED_RESULT_RICH_TEXT, html(expected)).create();
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		Authenticator authenticator = connector.getDefaultAuthenticator();
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, true).create();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(JamaOAuth2AuthenticationSchema.CLIENT_ID, USER);
		settings.setAttribute(JamaOAuth2AuthenticationSchema.CLIENT_SECRET, secret);
		// bare stays as it is. Its copy gets the settings.
		return bare.copy().authenticationSettings(settings.create()).create();
	}

	/**
	 * Search by formatted id, returning every match.
	 */
	private static List<PartialArtifact> formattedId(ArtifactService service, String formattedId) {
		SearchDefinition search = service.getSearchDefinition(JamaSearchTypes.SEARCH_TYPE_FORMATTED_ID);
		search.setAttribute(JamaFields.SEARCH_FORMATTED_ID, formattedId);
		return search(service, search);
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition search) {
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

	private static List<PersonHandle> persons(ArtifactService service, PersonSearchScope scope, Field<?> field,
			Object value) {
		List<PersonHandle> found = new ArrayList<>();
		service.searchPerson(scope, field, value, new PersonHandleVisitor() {
			@Override
			public boolean accept(PersonHandle person) {
				// Every person found is kept.
				return found.add(person);
			}
		});
		return found;
	}

	private static ValueWithLabel option(ArtifactService service, ArtifactWorkingCopy copy, Field<?> field,
			String label) {
		// Options are listed for the copy as it stands, and one is picked by label.
		return service.listOptions(copy.toArtifact(), field).getUniqueValueByLabelChecked(label);
	}

	private static ContainerLink container(List<ContainerLink> containers, String name) {
		// Container summaries read as the name followed by " (". Matching on that prefix keeps a
		// name from matching a longer one that starts the same way. Throws NoSuchElementException
		// when nothing matches.
		return containers.stream().filter(container -> container.getSummary().startsWith(name + " (")).findFirst()
				.orElseThrow();
	}

	private static RichText html(String content) {
		// Rich text in Jama's HTML media type, which every HTML value in these tests uses.
		return RichText.create(content, JamaHtmlLanguage.MEDIA_TYPE_JAMA_HTML);
	}

	@SuppressWarnings("unchecked")
	private <T> Field<T> field(Schema schema, String label) {
		return (Field<T>) schema.getFields().stream().filter(field -> field.getLabel().equals(label)).findFirst()
				.orElseThrow();
	}

	/**
	 * Each openStream call gives a new stream over the same bytes.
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
	 * The same out is returned every time. Closing it has no effect, so the download can be read
	 * afterwards.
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
