/*
 * Lets scripts run LDAP subtree searches and get the matches back as JSON. connect only records
 * the URL and credentials. Each search then opens its own JNDI context from them, turns every
 * result into a map of its single-valued string or number attributes, drops empty maps, keeps at
 * most MAX_ENTRIES, serializes with Gson and closes the enumeration and the context. Connection
 * failures surface as LdapConnectException and other naming failures as LdapException.
 */
package com.selvovo.internal.hub.scripting.js.api;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.hub.scripting.js.exceptions.LdapConnectException;
import com.selvovo.hub.scripting.js.exceptions.LdapException;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

import org.eclipse.jdt.annotation.Nullable;

public class Ldap {

	/**
	 * Applied after empty entries are filtered out, so entries with no kept attributes never count
	 * toward the cap.
	 */
	private static final int MAX_ENTRIES = 100;

	private final Gson gson = new GsonBuilder().serializeNulls().create();

	@Nullable
	private String connectionUrl;
	@Nullable
	private String principal;
	@Nullable
	private String password;

	/**
	 * Opens no connection. A null URL throws NullPointerException at once; a null principal or
	 * password is allowed and is simply omitted from the environment later.
	 */
	public void connect(String connectionUrl, String principal, String password) {
		this.connectionUrl = Preconditions.checkNotNull(connectionUrl);
		this.principal = principal;
		this.password = password;
	}

	/**
	 * Throws IllegalStateException unless connect was called first. A null fields list keeps every
	 * attribute; otherwise an attribute is kept only if its ID is in the list as an exact,
	 * case-sensitive match.
	 */
	public String search(String base, String query, @Nullable List<String> fields) {
		InitialLdapContext ldapContext = connect();

		try {
			try {
				SearchControls searchControls = new SearchControls();
				searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				NamingEnumeration<SearchResult> results = search(base, query, ldapContext, searchControls);

				try {
					// Collections.list reads the whole enumeration before the limit applies.
					// Example: 250 results, 30 of them with no kept attribute, leave 220 maps, of
					// which the first 100 are returned.
					List<Map<String, Object>> resultMaps = Collections.list(results).stream()
							.map(r -> toMap(r, field -> fields == null || fields.contains(field)))
							.filter(m -> !m.isEmpty()).limit(MAX_ENTRIES)
							.collect(Collectors.toList());

					return gson.toJson(resultMaps);
				} finally {
					// Runs before the outer finally, so the enumeration is closed while its
					// context is still open.
					results.close();
				}
			} finally {
				ldapContext.close();
			}
		} catch (NamingException e) {
			// Wraps failures from the search, the iteration or either close; connection failures
			// are thrown earlier by connect(), outside this try.
			throw new LdapException(e);
		}
	}

	public String escape(String value) {
		return new LdapEscaper().escape(value);
	}

	NamingEnumeration<SearchResult> search(String base, String query, InitialLdapContext ldapContext,
			SearchControls searchControls)
			throws NamingException {
		return ldapContext.search(base, query, searchControls);
	}

	/**
	 * Drops multi-valued attributes and any value that is neither a String nor a Number, such as a
	 * byte array.
	 */
	private Map<String, Object> toMap(SearchResult result, Predicate<String> includeAttribute) {
		ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();

		for (Attribute attribute : Collections.list(result.getAttributes().getAll())) {
			if (attribute.size() == 1 && includeAttribute.test(attribute.getID())) {
				try {
					// process only simple values
					Object value = attribute.get();
					if (value instanceof String || value instanceof Number) {
						builder.put(attribute.getID(), value);
					}
				} catch (NamingException e) {
					throw new LdapException(e);
				}
			}
		}

		return builder.build();
	}

	private InitialLdapContext connect() {

		// Without a recorded URL there is nothing to connect to.
		Preconditions.checkState(connectionUrl != null, "Must invoke connect() first");

		Hashtable<String, Object> env = new Hashtable<String, Object>();

		// JNDI LDAP provider and the URL of the LDAP name space
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, connectionUrl);

		// Simple authentication is used when either value is set, and a null one is left out of
		// the environment.
		if (principal != null || password != null) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			if (principal != null) {
				env.put(Context.SECURITY_PRINCIPAL, principal);
			}
			if (password != null) {
				env.put(Context.SECURITY_CREDENTIALS, password);
			}
		}

		try {
			return createLdapContext(env);
		} catch (NamingException e) {
			throw new LdapConnectException(e);
		}
	}

	InitialLdapContext createLdapContext(Hashtable<String, Object> env) throws NamingException {
		return new InitialLdapContext(env, null);
	}
}
