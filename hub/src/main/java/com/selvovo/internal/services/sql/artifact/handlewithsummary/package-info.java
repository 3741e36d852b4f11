@NonNullByDefault
package com.selvovo.internal.services.sql.artifact.handlewithsummary;

import org.eclipse.jdt.annotation.NonNullByDefault;
