/*
 * Listener that acts only when an animation ends. At that point it sets S.j to null and passes the
 * four stored ints to S.a, in the order they were given. It then calls S.c.a with r's name,
 * p2.AnimateToFinished and the stored string.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import android.view.animation.Animation;

public final class P implements Animation.AnimationListener {
   public final S a;
   public final int b;
   public final int c;
   public final int d;
   public final int e;
   public final String f;

   public P(final S controller, final int x, final int y, final int width, final int height, final String identifier) {
      this.a = controller;
      this.b = x;
      this.c = y;
      this.d = width;
      this.e = height;
      this.f = identifier;
   }

   @Override
   public final void onAnimationEnd(final Animation animation) {
      final S controller = this.a;
      controller.j = null;
      controller.a(this.b, this.c, this.d, this.e);
      // The finished event is sent only after the a call with the stored values has run.
      this.a.c.a(this.a.r.getName(), p2.AnimateToFinished, this.f);
   }

   /**
    * Repeat and start need no action here, so only the end of the animation triggers any work.
    */
   @Override
   public final void onAnimationRepeat(final Animation animation) {
   }

   @Override
   public final void onAnimationStart(final Animation animation) {
   }
}
