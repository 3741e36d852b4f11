package com.selvovo.artifacts.rest;

/**
 * Whether the client keeps the cookies that servers set and sends them back.
 */
public enum CookiePolicy {
	/** Cookies are kept per client, following RFC 6265. */
	STANDARD,
	/** Server cookies are ignored; only cookies added to a request by hand are sent. */
	DISABLED
}
