/**
 * Fields, parameters and return types here are non-null unless annotated otherwise.
 */
@NonNullByDefault
package com.selvovo.connector.aras.innovator.schema.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
