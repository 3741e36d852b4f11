/*
 * Gives JGit the configured username and password. When insecure connections are allowed, it
 * claims to support every credential item and fills them itself, answering each yes/no prompt with
 * yes. Otherwise it defers entirely to UsernamePasswordCredentialsProvider. The fields repeat the
 * constructor arguments so that get can fill items without the superclass.
 */
package com.selvovo.connector.git.authentication;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.jgit.errors.UnsupportedCredentialItem;
import org.eclipse.jgit.transport.CredentialItem;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

/**
 * Implementation of {@link CredentialsProvider} that will bypass any authentication based on
 * {@link ArtifactRepository#isInsecureConnectionAllowed()}
 */
class GitCredentialsProvider extends UsernamePasswordCredentialsProvider {
	private final String username;

	private final String password;

	private final boolean isInsecureConnectionAllowed;

	/**
	 * see {@link UsernamePasswordCredentialsProvider#UsernamePasswordCredentialsProvider(String, String)}
	 */
	public GitCredentialsProvider(String username, String password, boolean isInsecureConnectionAllowed) {
		super(username, password);
		this.username = username;
		this.password = password;
		this.isInsecureConnectionAllowed = isInsecureConnectionAllowed;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean supports(CredentialItem... items) {
		// Returning true for any item set means JGit goes on to call get, even for items the
		// superclass would reject.
		if (isInsecureConnectionAllowed) {
			return true;
		} else {
			return super.supports(items);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean get(URIish uri, CredentialItem... items) throws UnsupportedCredentialItem {
		if (isInsecureConnectionAllowed) {
			// All three setters run over the same array. Items of any other type are left unset,
			// yet true is still returned.
			setCredential(items, CredentialItem.YesNoType.class, yesNoType -> yesNoType.setValue(true));
			setCredential(items, CredentialItem.Username.class, u -> u.setValue(username));
			setCredential(items, CredentialItem.Password.class, p -> p.setValue(password.toCharArray()));
			return true;
		} else {
			return super.get(uri, items);
		}
	}

	/**
	 * For example, with items [Username, Password] and credentialType Password.class, only the
	 * second item passes the filter; it is cast and then given to the consumer.
	 */
	private <C extends CredentialItem> void setCredential(CredentialItem[] items, Class<C> credentialType,
			Consumer<C> setCredential) {
		Arrays.stream(items).filter(credentialType::isInstance).map(credentialType::cast).forEach(setCredential);
	}

}
