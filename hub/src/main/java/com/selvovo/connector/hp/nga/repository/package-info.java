/**
 * Eclipse null analysis treats every type in this package as non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.hp.nga.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
