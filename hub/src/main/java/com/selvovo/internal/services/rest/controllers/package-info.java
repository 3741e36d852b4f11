/**
 * Makes non-null the default for Eclipse null analysis across this package.
 */
@NonNullByDefault
package com.selvovo.internal.services.rest.controllers;

import org.eclipse.jdt.annotation.NonNullByDefault;
