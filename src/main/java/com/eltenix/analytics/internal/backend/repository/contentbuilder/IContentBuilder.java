package com.eltenix.analytics.internal.backend.repository.contentbuilder;

import com.eltenix.analytics.internal.backend.Identifiers;

/**
 * Builds the request content for a single named event from the given identifiers.
 */
public interface IContentBuilder {
    IRequestContent getContent(String eventName, Identifiers identifiers);
}
