@NonNullByDefault
package com.selvovo.connector.jama.crud.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
