package com.selvovo.connector.git;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.git.authentication.GitUsernamePasswordAuthenticationSchema;
import com.selvovo.connector.git.options.GitArtifactTypes;
import com.selvovo.connector.git.person.GitPersonSchema;
import com.selvovo.connector.git.schema.GitArtifactHandleSchema;
import com.selvovo.connector.git.schema.GitArtifactSchema;
import com.selvovo.connector.git.search.GitCommitSearchDefinition;
import com.selvovo.connector.git.search.GitListSearchesTypes;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.TreeFormatter;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Git connector's job run through the SDK against a real bare repository in a temporary folder, reached by its
 * file URL: JGit, the connector's own client, clones and fetches it.
 */
class GitConnectorTest {

	private static final String KIND = "com.selvovo.connector.git";
	private static final String USER = "hub-integration";
	private static final String SECRET = "token-0123456789abcdef";

	private static final PersonIdent ALICE = new PersonIdent("Alice Archer", "alice@selvovo.example");
	private static final PersonIdent BOB = new PersonIdent("Bob Baker", "bob@selvovo.example");
	private static final PersonIdent CAROL = new PersonIdent("Carol Clark", "carol@selvovo.example");

	@TempDir
	File folder;

	@Test
	void commitJobRunsAgainstARepository() throws IOException {
		String location = checkout();
		ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
		ArtifactRepository repository = repository(connector, location, SECRET);
		assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
		ArtifactService service = connector.getArtifactService(repository);

		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		Schema schema = service.getArtifactSchema(scope);
		assertThat(schema.getFields()).extracting(Field::getLabel).contains("Object Id", "Branches",
				"Short Commit Message", "Commit Message", "Committed", "Authored", "Author", "Committer");

		// the change search: all commits, most recently committed first, starting from a branch of the remote
		SearchDefinition commits = service.getSearchDefinition(GitListSearchesTypes.REPOSITORY);
		List<ValueWithLabel> branches = service.listOptions(commits, GitCommitSearchDefinition.BRANCH).toList();
		assertThat(branches).extracting(ValueWithLabel::getLabel).containsExactly("feature/invoices", "main");
		ValueWithLabel main = branches.get(1);
		assertThat(main.getId()).isEqualTo("refs/remotes/origin/main");
		commits.setAttribute(GitCommitSearchDefinition.BRANCH, main);
		List<PartialArtifact> found = search(service, commits);
		assertThat(found).extracting(commit -> commit.getAttribute(GitArtifactSchema.SHORT_COMMIT_MESSAGE))
				.containsExactly("Add invoice export", "Fix pay button on Safari", "Add checkout page");
		PartialArtifact fixFound = found.get(1);
		String fixId = fixFound.toHandle().getAttribute(GitArtifactHandleSchema.OBJECT_ID);
		assertThat(fixId).hasSize(40);
		assertThat(fixFound.getAttribute(GitArtifactSchema.FORMATTED_ID)).isEqualTo(fixId);

		Artifact fix = service.retrieveArtifact(fixFound.toHandle());
		assertThat(fix.getAttribute(GitArtifactSchema.TYPE)).isEqualTo(GitArtifactTypes.COMMIT);
		assertThat(fix.getAttribute(GitArtifactSchema.OBJECT_ID)).isEqualTo(fixId);
		assertThat(fix.toHandle()).isEqualTo(fixFound.toHandle());
		assertThat(fix.getAttribute(GitArtifactSchema.SHORT_COMMIT_MESSAGE))
				.isEqualTo("Fix pay button on Safari");
		assertThat(fix.getAttribute(GitArtifactSchema.COMMIT_MESSAGE))
				.isEqualTo("Fix pay button on Safari\n\nThe pay button did nothing when clicked in Safari.\n");
		assertThat(fix.getAttribute(GitArtifactSchema.BRANCHES)).extracting(ValueWithLabel::getId)
				.containsExactly("refs/remotes/origin/main");
		assertThat(fix.getAttribute(GitArtifactSchema.LOCATION))
				.isEqualTo(URI.create("https://github.com" + location.substring("file://".length(),
						location.length() - ".git".length()) + "/commit/" + fixId));
		assertThat(fix.getAttribute(GitArtifactSchema.AUTHORED))
				.isEqualTo(Date.from(Instant.parse("2024-03-05T16:40:00Z")));
		assertThat(fix.getAttribute(GitArtifactSchema.COMMITTED))
				.isEqualTo(Date.from(Instant.parse("2024-03-06T08:05:00Z")));
		assertThat(fix.getAttribute(GitArtifactSchema.AUTHOR).getAttribute(GitPersonSchema.ID))
				.isEqualTo("Bob Baker <bob@selvovo.example>");
		assertThat(fix.getAttribute(GitArtifactSchema.COMMITTER).getAttribute(GitPersonSchema.ID))
				.isEqualTo("Alice Archer <alice@selvovo.example>");
		assertThat(fix.getAttribute(GitArtifactSchema.REVISION)).isEqualTo(fixFound.getRevision());
		// the first commit is on both branches
		Artifact page = service.retrieveArtifact(found.get(2).toHandle());
		assertThat(page.getAttribute(GitArtifactSchema.BRANCHES)).extracting(ValueWithLabel::getLabel)
				.containsExactlyInAnyOrder("main", "feature/invoices");

		// persons: the authors and committers of the commits
		List<PersonHandle> carol = searchPersons(service, GitPersonSchema.EMAIL, "carol@selvovo.example");
		assertThat(carol).extracting(handle -> handle.getAttribute(GitPersonSchema.ID))
				.containsExactly("Carol Clark <carol@selvovo.example>");
		assertThat(service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
				GitPersonSchema.NAME, "Bob Baker")).isEqualTo(fix.getAttribute(GitArtifactSchema.AUTHOR));

		ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
				.setAttribute(GitArtifactHandleSchema.OBJECT_ID, "0123456789abcdef0123456789abcdef01234567")
				.create();
		assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class);
	}

	@Test
	void repositorySettingsAndCommitLocationsFollowTheConnectorsRules() throws IOException {
		String location = checkout();
		ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
		ArtifactRepository repository = repository(connector, location, SECRET);

		// the hosting services by label, Custom URL last
		assertThat(connector.listOptions(repository, GitRepositorySchema.HOSTING_SERVICE))
				.extracting(ValueWithLabel::getLabel).containsExactly("Bitbucket", "GitHub", "GitLab", "Custom URL");

		// the web location of a commit: on the service's own host or the base URL set, or the custom URL
		ArtifactService service = connector.getArtifactService(repository);
		SearchDefinition commits = service.getSearchDefinition(GitListSearchesTypes.REPOSITORY);
		commits.setAttribute(GitCommitSearchDefinition.BRANCH, service.listOptions(commits,
				GitCommitSearchDefinition.BRANCH).getUniqueValueByLabelChecked("main"));
		ArtifactHandle fix = search(service, commits).get(1).toHandle();
		String fixId = fix.getAttribute(GitArtifactHandleSchema.OBJECT_ID);
		ArtifactRepository gitLab = repository.copy()
				.setAttribute(GitRepositorySchema.HOSTING_SERVICE, ValueWithLabel.create("gitlab", "GitLab"))
				.setAttribute(GitRepositorySchema.HOSTING_SERVICE_BASE_URL,
						URI.create("https://git.selvovo.example/"))
				.create();
		ArtifactRepository custom = repository.copy()
				.setAttribute(GitRepositorySchema.HOSTING_SERVICE, ValueWithLabel.create("custom", "Custom URL"))
				.setAttribute(GitRepositorySchema.HOSTING_SERVICE_BASE_URL,
						URI.create("https://code.selvovo.example/commits/(commit)?view=diff"))
				.create();
		assertThat(connector.getArtifactService(gitLab).retrieveArtifact(fix)
				.getAttribute(GitArtifactSchema.LOCATION))
				.isEqualTo(URI.create("https://git.selvovo.example" + location.substring("file://".length(),
				location.length() - ".git".length()) + "/-/commit/" + fixId));
		assertThat(connector.getArtifactService(custom).retrieveArtifact(fix)
				.getAttribute(GitArtifactSchema.LOCATION))
				.isEqualTo(URI.create("https://code.selvovo.example/commits/" + fixId + "?view=diff"));

		// validation: the hosting settings, the location's scheme for the authenticator, plain HTTP only where
		// insecure connections are allowed, and a repository that isn't there
		assertThat(connector.getRepositoryService(repository.copy()
				.setAttribute(GitRepositorySchema.HOSTING_SERVICE, ValueWithLabel.create("custom", "Custom URL"))
				.create()).validate().getMessage())
				.isEqualTo("A Git Hosting Web URL is required when \"Custom URL\" is selected.");
		assertThat(connector.getRepositoryService(repository.copy().location(location.replace("file:", "ssh:"))
				.create()).validate().getMessage())
				.isEqualTo("Location must not use ssh scheme when using username/password authentication.");
		String http = "http://localhost/selvovo/checkout.git";
		assertThat(connector.getRepositoryService(repository.copy().location(http)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, false).create()).validate()
				.getMessage()).isEqualTo("Connection to " + http + " is not secure");
		String none = location.replace("checkout.git", "none.git");
		ValidationStatus missing = connector.getRepositoryService(repository.copy().location(none).create())
				.validate();
		assertThat(missing.isError()).isTrue();
		assertThat(missing.getMessage()).startsWith("Unable to reach remote \"" + none + "\". ");
	}

	/**
	 * A bare repository {@code selvovo/checkout.git} in the temporary folder, and its file URL: a checkout page on
	 * {@code main}, then a fix authored by Bob and committed by Alice a day later; an invoice export by Carol on
	 * {@code feature/invoices}, branched from the first commit.
	 */
	private String checkout() throws IOException {
		File directory = new File(folder, "selvovo/checkout.git");
		try (Repository repository = new FileRepositoryBuilder().setGitDir(directory).setBare().build()) {
			repository.create(true);
			try (ObjectInserter inserter = repository.newObjectInserter()) {
				Map<String, String> files = new LinkedHashMap<>();
				files.put("README.md", "# Checkout\n");
				files.put("checkout.html", "<button>Pay</button>\n");
				ObjectId page = commit(inserter, files, null, "Add checkout page", ALICE, "2024-03-04T09:15:00Z",
						ALICE, "2024-03-04T09:15:00Z");
				files.put("checkout.html", "<button type=\"submit\">Pay</button>\n");
				ObjectId fix = commit(inserter, files, page,
						"Fix pay button on Safari\n\nThe pay button did nothing when clicked in Safari.\n", BOB,
						"2024-03-05T16:40:00Z", ALICE, "2024-03-06T08:05:00Z");
				files.put("checkout.html", "<button>Pay</button>\n");
				files.put("invoices.csv", "number,amount\n");
				ObjectId invoices = commit(inserter, files, page, "Add invoice export", CAROL,
						"2024-03-07T11:30:00Z", CAROL, "2024-03-07T11:30:00Z");
				inserter.flush();
				setBranch(repository, "main", fix);
				setBranch(repository, "feature/invoices", invoices);
			}
			RefUpdate head = repository.updateRef(Constants.HEAD);
			head.disableRefLog();
			head.link(Constants.R_HEADS + "main");
		}
		return "file://" + directory.getAbsolutePath();
	}

	private static ObjectId commit(ObjectInserter inserter, Map<String, String> files, ObjectId parent,
			String message, PersonIdent author, String authored, PersonIdent committer, String committed)
			throws IOException {
		TreeFormatter tree = new TreeFormatter();
		// a tree lists its entries sorted by name
		for (String name : files.keySet().stream().sorted().toArray(String[]::new)) {
			tree.append(name, FileMode.REGULAR_FILE,
					inserter.insert(Constants.OBJ_BLOB, files.get(name).getBytes(StandardCharsets.UTF_8)));
		}
		CommitBuilder commit = new CommitBuilder();
		commit.setTreeId(inserter.insert(tree));
		if (parent != null) {
			commit.setParentId(parent);
		}
		commit.setAuthor(at(author, authored));
		commit.setCommitter(at(committer, committed));
		commit.setMessage(message);
		return inserter.insert(commit);
	}

	private static PersonIdent at(PersonIdent person, String time) {
		return new PersonIdent(person, Date.from(Instant.parse(time)), TimeZone.getTimeZone("UTC"));
	}

	private static void setBranch(Repository repository, String branch, ObjectId commit) throws IOException {
		RefUpdate update = repository.updateRef(Constants.R_HEADS + branch);
		update.setNewObjectId(commit);
		update.disableRefLog();
		update.forceUpdate();
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> found = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				return found.add(result);
			}
		});
		return found;
	}

	private static List<PersonHandle> searchPersons(ArtifactService service, Field<?> field, Object value) {
		List<PersonHandle> found = new ArrayList<>();
		service.searchPerson(service.newPersonSearchScopeBuilder().create(), field, value, new PersonHandleVisitor() {
			@Override
			public boolean accept(PersonHandle person) {
				return found.add(person);
			}
		});
		return found;
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String password) {
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url)
				.setAttribute(GitRepositorySchema.HOSTING_SERVICE, ValueWithLabel.create("github", "GitHub"))
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, true).create();
		Authenticator authenticator = connector.getDefaultAuthenticator();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(GitUsernamePasswordAuthenticationSchema.USERNAME, USER);
		settings.setAttribute(GitUsernamePasswordAuthenticationSchema.PASSWORD, password);
		return bare.copy().authenticationSettings(settings.create()).create();
	}
}
