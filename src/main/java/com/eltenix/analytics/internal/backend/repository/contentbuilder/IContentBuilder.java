package com.eltenix.analytics.internal.backend.repository.contentbuilder;

import com.eltenix.analytics.internal.backend.Identifiers;

/**
 * Builds the request content for one JSON body from the given identifiers.
 */
public interface IContentBuilder {
    IRequestContent getContent(String json, Identifiers identifiers);
}
