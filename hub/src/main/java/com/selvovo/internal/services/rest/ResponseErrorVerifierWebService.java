/*
 * Hands out cached exception content by response id, at most once per id. A cached entry is
 * removed as it is read and returned with 400 Bad Request. An unknown or already-read id gets an
 * empty 200 OK.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.hub.http.error.ExceptionContent;
import com.selvovo.hub.http.error.ExceptionContentCacheStorage;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(ResponseErrorVerifierWebService.BASE_PATH)
public class ResponseErrorVerifierWebService {

	public static final String BASE_PATH = "/api/response-error";

	private final ExceptionContentCacheStorage exceptionContentCacheStorage;

	@Inject
	public ResponseErrorVerifierWebService(ExceptionContentCacheStorage exceptionContentCacheStorage) {
		this.exceptionContentCacheStorage = exceptionContentCacheStorage;
	}

	@GetMapping
	public ResponseEntity<ExceptionContent> getExceptionContent(@RequestParam String responseId) {
		Optional<ExceptionContent> exception = exceptionContentCacheStorage.getById(responseId);
		if (exception.isPresent()) {
			// The entry is removed before the response is built, so a repeat request for the same
			// id falls through to 200.
			exceptionContentCacheStorage.removeById(responseId);
			return ResponseEntity.badRequest().body(exception.get());
		}
		return ResponseEntity.ok().build();
	}
}
