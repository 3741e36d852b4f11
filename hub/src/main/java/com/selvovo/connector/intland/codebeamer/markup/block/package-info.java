@NonNullByDefault
package com.selvovo.connector.intland.codebeamer.markup.block;

import org.eclipse.jdt.annotation.NonNullByDefault;
