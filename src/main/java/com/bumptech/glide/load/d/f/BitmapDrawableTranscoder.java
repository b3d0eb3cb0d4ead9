/*
 * Adapts a decoded Bitmap resource to a BitmapDrawable resource. The Resources and pool are
 * captured once at construction and reused for every call to transcode.
 */
package com.bumptech.glide.load.d.f;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Preconditions;

/**
 * Turns a bitmap resource into a BitmapDrawable resource built with the stored Resources and
 * bitmap pool. The options are not used.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;
    private final BitmapPool bitmapPool;

    public BitmapDrawableTranscoder(Resources resources, BitmapPool bitmapPool) {
        // Null arguments fail here, at construction, rather than later inside transcode.
        this.resources = Preconditions.checkNotNull(resources);
        this.bitmapPool = Preconditions.checkNotNull(bitmapPool);
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
        // Unwraps the bitmap and hands it on without redrawing it. TranscoderTest checks that the
        // drawable's bitmap is the very instance that was passed in.
        return LazyBitmapDrawableResource.obtain(this.resources, this.bitmapPool, toTranscode.get());
    }
}
