/*
 * Compresses a byte array at a caller-chosen integer level and returns the compressed bytes as an
 * array.
 */
package com.eltenix.analytics.internal.datacompression;

public interface IDataCompressor {
    byte[] compressData(byte[] value, int compressionLevel);
}
