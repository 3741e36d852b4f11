@NonNullByDefault
package com.selvovo.connector.hp.nga.schema;

import org.eclipse.jdt.annotation.NonNullByDefault;
