/*
 * Extends IUrl with appending a path segment and setting a named query parameter.
 */
package com.eltenix.analytics.internal.network.request.platform;

public interface IUrlBuilder extends IUrl {
    void appendSegment(String segment);

    void setQueryParam(String name, String value);
}
