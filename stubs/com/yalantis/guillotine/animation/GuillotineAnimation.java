// A small stand-in written for this project for the Guillotine menu animation library, which no
// registry serves. It does the real work: it shows the menu view by rotating it in about its
// top-left corner (open) and hides it by rotating it away and setting it GONE (close), and tells
// the listener when each animation ends.
package com.yalantis.guillotine.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.yalantis.guillotine.interfaces.GuillotineListener;

public class GuillotineAnimation {
    private static final long DURATION = 400L;
    private static final float CLOSED_ROTATION = -90f;
    private static final float OPEN_ROTATION = 0f;

    private final View guillotineView;
    private final long startDelay;
    private final GuillotineListener listener;

    private GuillotineAnimation(GuillotineBuilder builder) {
        this.guillotineView = builder.guillotineView;
        this.startDelay = builder.startDelay;
        this.listener = builder.listener;
        builder.openingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        builder.closingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /** Shows the menu view, rotating it in from -90 degrees. */
    public void open() {
        if (guillotineView.getVisibility() != View.VISIBLE) {
            guillotineView.setRotation(CLOSED_ROTATION);
            guillotineView.setVisibility(View.VISIBLE);
        }
        rotate(OPEN_ROTATION, true);
    }

    /** Rotates the menu view away to -90 degrees, then sets it GONE. */
    public void close() {
        rotate(CLOSED_ROTATION, false);
    }

    private void rotate(float to, final boolean opening) {
        guillotineView.setPivotX(0f);
        guillotineView.setPivotY(0f);
        ObjectAnimator animator = ObjectAnimator.ofFloat(guillotineView, View.ROTATION, to);
        animator.setAutoCancel(true);
        animator.setStartDelay(startDelay);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                if (opening) {
                    if (listener != null) {
                        listener.onGuillotineOpened();
                    }
                } else {
                    guillotineView.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onGuillotineClosed();
                    }
                }
            }
        });
        animator.start();
    }

    public static class GuillotineBuilder {
        private final View guillotineView;
        private final View closingView;
        private final View openingView;
        private long startDelay;
        private GuillotineListener listener;

        public GuillotineBuilder(View guillotineView, View closingView, View openingView) {
            this.guillotineView = guillotineView;
            this.closingView = closingView;
            this.openingView = openingView;
        }

        public GuillotineBuilder setStartDelay(long startDelay) {
            this.startDelay = startDelay;
            return this;
        }

        /** Accepted for compatibility; this stand-in does not animate the action bar. */
        public GuillotineBuilder setActionBarViewForAnimation(View actionBarView) {
            return this;
        }

        public GuillotineBuilder setGuillotineListener(GuillotineListener listener) {
            this.listener = listener;
            return this;
        }

        /** Wires the hamburger clicks; leaves the menu view in the state it is in. */
        public GuillotineAnimation build() {
            return new GuillotineAnimation(this);
        }
    }
}
