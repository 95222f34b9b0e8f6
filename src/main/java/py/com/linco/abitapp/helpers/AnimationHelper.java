/*
 * Maps one shared AnimationType onto four kinds of Android animation: activity transitions,
 * fragment transactions, dialog window styles and property animations on a single view. The
 * activity, fragment and dialog helpers only pick resource ids and hand them to the framework,
 * while animateViewControl builds and starts its animators itself. Each method handles only some
 * of the enum values and ignores the rest, or, for dialogs, falls back to a default style. No
 * state is kept between calls.
 */
package py.com.linco.abitapp.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.fragment.app.FragmentTransaction;

import py.com.linco.abitapp.R;

public class AnimationHelper {

    /**
     * FADE and SLIDE_HORIZONTAL are handled by every method, SLIDE_VERTICAL only by animateDialog,
     * and SHAKE, ROTATE, BOUNCE and the SCALE values only by animateViewControl; NONE matches no
     * case anywhere.
     */
    public enum AnimationType {
        SLIDE_HORIZONTAL,
        FADE,
        SLIDE_VERTICAL,
        SHAKE,
        ROTATE,
        BOUNCE,
        SCALE_IN,
        SCALE_OUT,
        NONE
    }

    //ActivityAnimation
    public static void animateActivityEnter(Activity activity, AnimationType animationType) {
        // overridePendingTransition applies to the transition just started, so call this right
        // after startActivity. The incoming screen slides or fades in while the outgoing one plays
        // R.anim.translate. Other types keep the system transition, and a null type throws
        // NullPointerException from the switch.
        switch (animationType) {
            case SLIDE_HORIZONTAL:
                activity.overridePendingTransition(R.anim.slide_right_to_left, R.anim.translate);
                break;
            case FADE:
                activity.overridePendingTransition(R.anim.fade_in, R.anim.translate);
                break;

        }
    }

    /**
     * Mirror of the enter call, for use right after finish(): the closing screen slides back or
     * fades out while the revealed one plays R.anim.translate.
     */
    public static void animateActivityExit(Activity activity, AnimationType animationType) {
        switch (animationType) {
            case SLIDE_HORIZONTAL:
                activity.overridePendingTransition(R.anim.translate, R.anim.slide_left_to_right);
                break;
            case FADE:
                activity.overridePendingTransition(R.anim.translate, R.anim.fade_out);
                break;
        }
    }

    //FragmentAnimation
    public static void animateFragment(FragmentTransaction fragmentTransaction, AnimationType animationType) {
        // The arguments are enter, exit, popEnter and popExit, so popping the back stack reverses
        // the forward motion. Only add, replace or remove calls made after this one use them, so
        // call it first.
        switch (animationType) {
            case SLIDE_HORIZONTAL: {
                fragmentTransaction.setCustomAnimations(R.anim.slide_right_to_left, R.anim.translate,
                        R.anim.translate, R.anim.slide_left_to_right);
                break;
            }
            case FADE: {
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.translate,
                        R.anim.translate, R.anim.fade_out);
                break;
            }
        }

    }

    //DialogAnimation
    public static int animateDialog(AnimationType animationType) {
        int animationStyle;
        // Returns a style id for the dialog window's animations; every other type, NONE included,
        // gets DialogDefault.
        switch (animationType) {
            case SLIDE_HORIZONTAL:
                animationStyle = R.style.SlideHorizontalDialog;
                break;
            case FADE:
                animationStyle = R.style.FadeDialog;
                break;
            case SLIDE_VERTICAL:
                animationStyle = R.style.SlideVerticalDialog;
                break;


            default:
                animationStyle = R.style.DialogDefault;
                break;
        }
        return animationStyle;
    }

    /**
     * Starts the animation and returns at once; duration is in milliseconds. On an AnimatorSet,
     * setDuration reaches every child, so the four-step SHAKE and BOUNCE last four times duration:
     * 100 gives 400 ms.
     */
    public static void animateViewControl(View view, AnimationType animationType, int duration) {
        switch (animationType) {
            case FADE:
                // Starting at alpha 0 makes the fade always run from 0 to 1, even on a view that
                // was already visible.
                view.setAlpha(0f);
                AnimatorSet fadeAnimator = new AnimatorSet();
                fadeAnimator.play(ObjectAnimator.ofFloat(view, View.ALPHA, 1f));
                fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                fadeAnimator.setDuration(duration);
                fadeAnimator.start();
                break;

            case SHAKE:
                AnimatorSet shakeAnimator = new AnimatorSet();
                // The view goes right 20 px, left to -20, right again and back to 0, so it ends
                // where it started.
                shakeAnimator.playSequentially(
                        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 20f),
                        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -20f),
                        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 20f),
                        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f)
                );
                shakeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                shakeAnimator.setDuration(duration);
                shakeAnimator.start();
                break;

            case ROTATE:
                // The explicit 0 start lets a second call spin a full turn again instead of
                // staying at 360.
                ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f);
                rotateAnimator.setDuration(duration);
                rotateAnimator.start();
                break;

            case BOUNCE:
                AnimatorSet bounceAnimator = new AnimatorSet();
                bounceAnimator.playSequentially(
                        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 20f),
                        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -20f),
                        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 20f),
                        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f)
                );
                bounceAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                bounceAnimator.setDuration(duration);
                bounceAnimator.start();
                break;

            case SCALE_IN:
                // The view is collapsed before being made visible, so no frame shows it at full
                // size before it grows.
                view.setScaleX(0f);
                view.setScaleY(0f);
                view.setVisibility(View.VISIBLE);

                AnimatorSet scaleInAnimator = new AnimatorSet();
                scaleInAnimator.playTogether(
                        ObjectAnimator.ofFloat(view, View.SCALE_X, 1f),
                        ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f)
                );
                scaleInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleInAnimator.setDuration(duration);
                scaleInAnimator.start();
                break;

            case SCALE_OUT:
                // The scale is saved so the end listener can restore it; otherwise the view would
                // stay at scale 0 and be invisible when next shown.
                final float originalScaleX = view.getScaleX();
                final float originalScaleY = view.getScaleY();
                AnimatorSet scaleOutAnimator = new AnimatorSet();
                scaleOutAnimator.playTogether(
                        ObjectAnimator.ofFloat(view, View.SCALE_X, 0f),
                        ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f)
                );
                scaleOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleOutAnimator.setDuration(duration);
                scaleOutAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                        view.setScaleX(originalScaleX);
                        view.setScaleY(originalScaleY);
                    }
                });
                scaleOutAnimator.start();
                break;
        }
    }

}
