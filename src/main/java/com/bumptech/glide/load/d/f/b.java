package com.bumptech.glide.load.d.f;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.h.h;
import com.bumptech.glide.load.b.s;
import com.bumptech.glide.load.d.a.p;
import com.bumptech.glide.load.i;

/**
 * Turns a bitmap resource into a BitmapDrawable resource built with the stored Resources and
 * bitmap pool. The options are not used.
 */
public class b implements d<Bitmap, BitmapDrawable> {
    private final Resources a;
    private final com.bumptech.glide.load.b.a.e b;

    public b(Resources resources, com.bumptech.glide.load.b.a.e bitmapPool) {
        this.a = h.a(resources);
        this.b = h.a(bitmapPool);
    }

    @Override
    public s<BitmapDrawable> a(s<Bitmap> toTranscode, i options) {
        return p.a(this.a, this.b, toTranscode.c());
    }
}
