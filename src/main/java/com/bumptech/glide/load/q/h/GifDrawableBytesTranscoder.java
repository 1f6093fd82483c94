package com.bumptech.glide.load.q.h;

import androidx.annotation.h0;
import androidx.annotation.i0;

import com.bumptech.glide.load.j_2;
import com.bumptech.glide.load.o.v;

import java.nio.ByteBuffer;

/**
 * An {@link e_2} that transcodes {@link com.bumptech.glide.load.q.g.c_2}s
 * into bytes by obtaining the original bytes of the GIF from the {@link
 * com.bumptech.glide.load.q.g.c_2}.
 */
public class GifDrawableBytesTranscoder
    implements e_2<com.bumptech.glide.load.q.g.c_2, byte[]> {
  /**
   * Options are ignored. The result holds a byte array built from the ByteBuffer returned by the
   * decoded GIF data, not from re-encoded frames.
   */
  @Override
  @i0
  public v<byte[]> a(@h0 v<com.bumptech.glide.load.q.g.c_2> toTranscode,
      @h0 j_2 options) {
    com.bumptech.glide.load.q.g.c_2 gifData = toTranscode.get();
    ByteBuffer byteBuffer = gifData.c();
    return new com.bumptech.glide.load.q.d.b_2(c.b.a.a0.a_2.b(byteBuffer));
  }
}
