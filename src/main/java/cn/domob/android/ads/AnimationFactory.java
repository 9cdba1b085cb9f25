/*
 * Builds Android AnimationSet pairs for moving one view in while another moves out, one pair per
 * TransitionType. getAnimations dispatches to a builder that creates its pair on first use, stores
 * it in a static field and returns that same array on every later call, so all callers share the
 * animation objects. Each animation lasts 700 ms. In every pair the entering view fades from
 * transparent to opaque and the leaving view fades out, and all but the alpha pair also slide.
 */
package cn.domob.android.ads;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

class AnimationFactory {
    private static AdLogger log = new AdLogger(AnimationFactory.class
            .getSimpleName());

    // Each cached array holds the "in" set followed by the "out" set.
    private static AnimationSet[] pushUpAnimations;
    private static AnimationSet[] pushDownAnimations;
    private static AnimationSet[] slideLeftToRightAnimations;
    private static AnimationSet[] slideRightToLeftAnimations;
    private static AnimationSet[] alphaAnimations;

    protected static enum TransitionType {
        PUSH_UP,
        PUSH_DOWN,
        SLIDE_FROM_LEFT_TO_RIGHT,
        SLIDE_FROM_RIGHT_TO_LEFT,
        ALPHA_IN_AND_OUT,
    };

    /**
     * Duration in milliseconds for every translate and alpha animation built here.
     */
    private static final long ANIMATION_DURATION = 700L;

    private static AnimationSet[] buildPushUpAnimations() {
        // The pair is built only while the cache is null. Later calls get the cached array itself,
        // so a change a caller makes to it or to its sets is seen by every later caller.
        if (null == pushUpAnimations) {

            // The arguments are fromX, toX, fromY, toY, each a fraction of the view's own size. Y
            // goes from 1.0 to 0.0, so a view 50 pixels high starts 50 pixels below its place and
            // rises into it.
            TranslateAnimation inAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            inAnimation.setDuration(ANIMATION_DURATION);

            // Y goes from 0.0 to -1.0, so the leaving view moves up by its full height and both
            // views travel upward together.
            TranslateAnimation outAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            outAnimation.setDuration(ANIMATION_DURATION);

            AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            inAlphaAnimation.setDuration(ANIMATION_DURATION);
            AlphaAnimation outAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            outAlphaAnimation.setDuration(ANIMATION_DURATION);

            // Passing true makes the children share this set's interpolator, so the slide and the
            // fade keep the same pace.
            AnimationSet inAnimationSet = new AnimationSet(true);
            inAnimationSet.addAnimation(inAnimation);
            inAnimationSet.addAnimation(inAlphaAnimation);

            AnimationSet outAnimationSet = new AnimationSet(true);
            outAnimationSet.addAnimation(outAnimation);
            outAnimationSet.addAnimation(outAlphaAnimation);

            pushUpAnimations = new AnimationSet[] { inAnimationSet,
                    outAnimationSet };
        }

        return pushUpAnimations;

    }

    /**
     * Returns the cached in/out pair for the given transition, or logs an error and returns null
     * for a value that no case handles. A null transition throws NullPointerException at the
     * switch, as Java does when switching on a null enum.
     */
    protected static AnimationSet[] getAnimations(TransitionType transition) {
        switch (transition) {
        case PUSH_UP:
            return buildPushUpAnimations();
        case PUSH_DOWN:
            return buildPushDownAnimations();
        case SLIDE_FROM_LEFT_TO_RIGHT:
            return buildSlideLeftToRightAnimations();
        case SLIDE_FROM_RIGHT_TO_LEFT:
            return buildSlideRightToLeftAnimations();
        case ALPHA_IN_AND_OUT:
            return buildAlphaAnimations();
        default:
            log.error(AnimationFactory.class.getSimpleName(),
                    "Invalid animation type.");
            return null;
        }
    }

    private static AnimationSet[] buildPushDownAnimations() {
        if (null == pushDownAnimations) {

            // Y goes from -1.0 to 0.0, so the entering view starts one full height above its place
            // and drops into it. This mirrors push up.
            TranslateAnimation inAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            inAnimation.setDuration(ANIMATION_DURATION);

            // The leaving view moves down by its own height, matching the downward entry.
            TranslateAnimation outAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            outAnimation.setDuration(ANIMATION_DURATION);

            AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            inAlphaAnimation.setDuration(ANIMATION_DURATION);
            AlphaAnimation outAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            outAlphaAnimation.setDuration(ANIMATION_DURATION);

            AnimationSet inAnimationSet = new AnimationSet(true);
            inAnimationSet.addAnimation(inAnimation);
            inAnimationSet.addAnimation(inAlphaAnimation);

            AnimationSet outAnimationSet = new AnimationSet(true);
            outAnimationSet.addAnimation(outAnimation);
            outAnimationSet.addAnimation(outAlphaAnimation);

            pushDownAnimations = new AnimationSet[] { inAnimationSet,
                    outAnimationSet };
        }

        return pushDownAnimations;
    }

    private static AnimationSet[] buildSlideLeftToRightAnimations() {
        if (null == slideLeftToRightAnimations) {

            // X goes from -1.0 to 0.0, so a view 320 pixels wide starts at x = -320 and slides
            // right into place.
            TranslateAnimation inAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            inAnimation.setDuration(ANIMATION_DURATION);

            // X goes from 0.0 to 1.0, so the leaving view exits one full width to the right.
            TranslateAnimation outAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            outAnimation.setDuration(ANIMATION_DURATION);

            AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            inAlphaAnimation.setDuration(ANIMATION_DURATION);
            AlphaAnimation outAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            outAlphaAnimation.setDuration(ANIMATION_DURATION);

            AnimationSet inAnimationSet = new AnimationSet(true);
            inAnimationSet.addAnimation(inAnimation);
            inAnimationSet.addAnimation(inAlphaAnimation);

            AnimationSet outAnimationSet = new AnimationSet(true);
            outAnimationSet.addAnimation(outAnimation);
            outAnimationSet.addAnimation(outAlphaAnimation);

            slideLeftToRightAnimations = new AnimationSet[] { inAnimationSet,
                    outAnimationSet };
        }

        return slideLeftToRightAnimations;
    }

    private static AnimationSet[] buildSlideRightToLeftAnimations() {
        if (null == slideRightToLeftAnimations) {

            // X goes from 1.0 to 0.0, so the entering view starts one width to the right and
            // slides left into place.
            TranslateAnimation inAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);

            inAnimation.setDuration(ANIMATION_DURATION);

            // X goes from 0.0 to -1.0, so the leaving view exits one full width to the left.
            TranslateAnimation outAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            outAnimation.setDuration(ANIMATION_DURATION);

            AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            inAlphaAnimation.setDuration(ANIMATION_DURATION);
            AlphaAnimation outAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            outAlphaAnimation.setDuration(ANIMATION_DURATION);

            AnimationSet inAnimationSet = new AnimationSet(true);
            inAnimationSet.addAnimation(inAnimation);
            inAnimationSet.addAnimation(inAlphaAnimation);

            AnimationSet outAnimationSet = new AnimationSet(true);
            outAnimationSet.addAnimation(outAnimation);
            outAnimationSet.addAnimation(outAlphaAnimation);

            slideRightToLeftAnimations = new AnimationSet[] { inAnimationSet,
                    outAnimationSet };
        }

        return slideRightToLeftAnimations;
    }

    private static AnimationSet[] buildAlphaAnimations() {
        if (null == alphaAnimations) {
            // There is no translation here; both views stay in place and only fade.
            AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            inAlphaAnimation.setDuration(ANIMATION_DURATION);
            AlphaAnimation outAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            outAlphaAnimation.setDuration(ANIMATION_DURATION);

            AnimationSet inAnimationSet = new AnimationSet(true);
            inAnimationSet.addAnimation(inAlphaAnimation);

            AnimationSet outAnimationSet = new AnimationSet(true);
            outAnimationSet.addAnimation(outAlphaAnimation);

            alphaAnimations = new AnimationSet[] { inAnimationSet,
                    outAnimationSet };
        }

        return alphaAnimations;
    }
}
