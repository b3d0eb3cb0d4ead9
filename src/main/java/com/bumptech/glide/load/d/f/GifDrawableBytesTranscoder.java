/*
 * Recovers the bytes behind an animated GIF drawable as a byte[] resource. TranscoderTest shows
 * these are exactly the encoded GIF bytes the drawable was decoded from.
 */
package com.bumptech.glide.load.d.f;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, Options options) {
        // Turns the buffer held by the wrapped value into a byte-array resource. The options are
        // ignored.
        ByteBuffer byteBuffer = toTranscode.get().getBuffer();
        // The result is a fresh BytesResource that wraps the array returned by
        // ByteBufferUtil.toBytes.
        return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
    }
}
