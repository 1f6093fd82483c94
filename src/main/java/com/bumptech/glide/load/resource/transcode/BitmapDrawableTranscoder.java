/*
 * Turns a decoded Bitmap resource into a BitmapDrawable resource tied to the Resources given at
 * construction. transcode hands both to LazyBitmapDrawableResource.obtain and never reads the
 * Options.
 */
package com.bumptech.glide.load.resource.transcode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

/**
 * An {@link ResourceTranscoder} that converts {@link Bitmap}s into {@link BitmapDrawable}s.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {

  private final Resources resources;

  /**
   * The pool argument is not stored; this overload only delegates to the Resources constructor.
   */
  @Deprecated
  public BitmapDrawableTranscoder(@NonNull Resources resources, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool unused) {
    this(resources);
  }

  public BitmapDrawableTranscoder(@NonNull Resources resources) {
    // Preconditions.checkNotNull rejects a null Resources here, at construction, before any
    // transcode call.
    this.resources = Preconditions.checkNotNull(resources);
  }

  /**
   * Takes its Resources from the given Context.
   */
  public BitmapDrawableTranscoder(@NonNull Context context) {
    this(context.getResources());
  }

  @Override
  @Nullable
  public Resource<BitmapDrawable> transcode(@NonNull Resource<Bitmap> toTranscode,
      @NonNull Options options) {
    return LazyBitmapDrawableResource.obtain(resources, toTranscode);
  }
}
