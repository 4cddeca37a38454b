package com.eltenix.analytics.internal.datacompression

import com.github.luben.zstd.Zstd

/**
 * Zstandard, one frame holding the content size.
 */
internal class DataCompressor : IDataCompressor {
    override fun compressData(value: ByteArray, compressionLevel: Int): ByteArray =
        Zstd.compress(value, compressionLevel)
}
