package com.bumptech.glide.load.d.f;

import com.bumptech.glide.load.b.s;
import com.bumptech.glide.load.i;

import java.nio.ByteBuffer;

public class c implements d<com.bumptech.glide.load.d.e.c, byte[]> {
    @Override
    public s<byte[]> a(s<com.bumptech.glide.load.d.e.c> toTranscode, i options) {
        // Turns the buffer held by the wrapped value into a byte-array resource. The options are
        // ignored.
        ByteBuffer byteBuffer = toTranscode.c().c();
        return new com.bumptech.glide.load.d.b.b(com.bumptech.glide.h.a_2.a(byteBuffer));
    }
}
