package com.eltenix.analytics.internal.domain.events;

/**
 * T is inferred at each call site, so the interface does not tie the result to the implementing
 * type.
 */
public interface IDecodable {
    /**
     * Decode from json method
     * @param json data
     * @param <T> result type
     * @return parsed object
     */
    <T> T fromJson(String json);
}
