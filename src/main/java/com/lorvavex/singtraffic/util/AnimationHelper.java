/*
 * Animates the LinearLayout weight of a view to a new value, so the parent hands its space out
 * differently while the animation runs. One static ObjectAnimator is shared: starting a slide
 * cancels one still running, whose listener then snaps its own view to its target weight. The
 * nested wrapper exposes the weight as a "weight" property through a getter and a setter that the
 * animator finds by reflection.
 */
package com.lorvavex.singtraffic.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

public class AnimationHelper {
    /**
     * Holds only the latest animator, so at most one slide runs at a time across all views.
     */
    private static ObjectAnimator animation = null;

    public static void slideView(View v, float newWeight, long duration) {
        try {
            // Cancelling fires the old animator's cancel and end callbacks, which jump the earlier
            // view straight to its target weight.
            if (animation != null && animation.isRunning()) {
                animation.cancel();
            }

            final float targetWeight = newWeight;
            // The wrapper constructor throws for a view whose layout params are not
            // LinearLayout's; the catch below logs it and nothing animates.
            final ViewWeightAnimationWrapper weightWrapper = new ViewWeightAnimationWrapper(v);

            // The start value is read from the current weight, so a slide resumes from wherever
            // the view now sits.
            animation = ObjectAnimator.ofFloat(weightWrapper, "weight",
                    weightWrapper.getWeight(), newWeight);
            animation.setDuration(duration);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the animation is finished, set the weight to targetWeight.
                    weightWrapper.setWeight(targetWeight);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // When the animation is cancelled, set the weight to targetWeight.
                    weightWrapper.setWeight(targetWeight);
                }
            });

            animation.start();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Wraps a view whose parent is a LinearLayout so its weight can be read and set as a float
     * property.
     */
    public static class ViewWeightAnimationWrapper {
        private final View view;

        public ViewWeightAnimationWrapper(View view) {
            if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                this.view = view;
            } else {
                throw new IllegalArgumentException("The view should have LinearLayout as parent");
            }
        }

        @SuppressWarnings("UnusedDeclaration") // Accessed by reflection from the ObjectAnimator
        public void setWeight(float weight) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.weight = weight;
            // The parent must lay out again because the parent LinearLayout shares out the space
            // by weight.
            view.getParent().requestLayout();
        }

        @SuppressWarnings("UnusedDeclaration") // Accessed by reflection from the ObjectAnimator
        public float getWeight() {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            return params.weight;
        }
    }
}
