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
public class b implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources a;
    private final BitmapPool b;

    public b(Resources resources, BitmapPool bitmapPool) {
        this.a = Preconditions.checkNotNull(resources);
        this.b = Preconditions.checkNotNull(bitmapPool);
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
        return LazyBitmapDrawableResource.obtain(this.a, this.b, toTranscode.get());
    }
}
