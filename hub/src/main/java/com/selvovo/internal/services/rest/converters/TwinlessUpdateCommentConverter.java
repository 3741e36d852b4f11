/*
 * Converts an optional twinless-update comment to and from its REST form, copying content and
 * visibility; absence is null on the REST side and an empty Optional on the service side.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.integration.TwinlessUpdateComment;
import com.selvovo.services.rest.model.RestTwinlessUpdateComment;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class TwinlessUpdateCommentConverter {

	@Nullable
	RestTwinlessUpdateComment toRest(Optional<TwinlessUpdateComment> comment) {
		return comment.<RestTwinlessUpdateComment>map(c -> new RestTwinlessUpdateComment(c.getContent(), c.getVisibility()))
				.orElse(null);
	}

	Optional<TwinlessUpdateComment> toService(@Nullable RestTwinlessUpdateComment comment) {
		// A missing REST comment becomes empty, mirroring how toRest maps empty to null.
		if (comment == null) {
			return Optional.empty();
		}
		return Optional.of(new TwinlessUpdateComment(comment.getContent(), comment.getVisibility()));
	}

}
