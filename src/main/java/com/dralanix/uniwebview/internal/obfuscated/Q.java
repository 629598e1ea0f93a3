/*
 * Listener for the end of a transition on S, with the boolean picking the branch. It first sets
 * S.j to null. When the flag is true it reports ShowTransitionFinished; otherwise it makes S.e
 * INVISIBLE and then reports HideTransitionFinished. Both reports go through S.c.a with r's name
 * and the stored string.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import android.view.View;
import android.view.animation.Animation;

public final class Q implements Animation.AnimationListener {
   public final S a;
   public final boolean b;
   public final String c;

   public Q(final S controller, final boolean show, final String identifier) {
      this.a = controller;
      this.b = show;
      this.c = identifier;
   }

   @Override
   public final void onAnimationEnd(final Animation animation) {
      final S controller = this.a;
      controller.j = null;
      if (this.b) {
         controller.c.a(controller.r.getName(), p2.ShowTransitionFinished, this.c);
      } else {
         // Visibility is changed before the hide event is sent.
         controller.e.setVisibility(View.INVISIBLE);
         controller.c.a(controller.r.getName(), p2.HideTransitionFinished, this.c);
      }
   }

   @Override
   public final void onAnimationRepeat(final Animation animation) {
   }

   @Override
   public final void onAnimationStart(final Animation animation) {
   }
}
