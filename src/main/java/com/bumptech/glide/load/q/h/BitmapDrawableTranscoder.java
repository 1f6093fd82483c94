package com.bumptech.glide.load.q.h;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.h0;
import androidx.annotation.i0;

import c.b.a.a0.k;

import com.bumptech.glide.load.j_2;
import com.bumptech.glide.load.o.v;
import com.bumptech.glide.load.q.c.u;

/**
 * An {@link e_2} that converts {@link Bitmap}s into {@link BitmapDrawable}s.
 */
public class BitmapDrawableTranscoder implements e_2<Bitmap, BitmapDrawable> {

  /**
   * Non-null by the annotation on the constructor parameter; the same Resources is used to wrap
   * every Bitmap this transcoder handles.
   */
  private final Resources resources;

  /**
   * Accepts a second argument only for older callers. It is ignored, and construction delegates to
   * the single-Resources constructor.
   */
  @Deprecated
  public BitmapDrawableTranscoder(@h0 Resources resources, com.bumptech.glide.load.o.a0.e_2 unused) {
    this(resources);
  }

  public BitmapDrawableTranscoder(@h0 Resources resources) {
    this.resources = k.a(resources);
  }

  public BitmapDrawableTranscoder(@h0 Context context) {
    this(context.getResources());
  }

  @Override
  @i0
  public v<BitmapDrawable> a(@h0 v<Bitmap> toTranscode,
      @h0 j_2 options) {
    // The options argument is not consulted.
    return u.a(resources, toTranscode);
  }
}
