@NonNullByDefault
package com.selvovo.connector.ptc.integrity.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
