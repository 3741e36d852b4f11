@NonNullByDefault
package com.selvovo.connector.trello.convert.fields;

import org.eclipse.jdt.annotation.NonNullByDefault;
