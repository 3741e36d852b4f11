@NonNullByDefault
package com.selvovo.connector.pivotal.tracker;

import org.eclipse.jdt.annotation.NonNullByDefault;
