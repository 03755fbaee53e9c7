/*
 * Runs rotation animations on views, choosing an implementation by API level: view Animations
 * below Honeycomb, ObjectAnimator from Honeycomb up to Jelly Bean, and the view's property
 * animator from Jelly Bean on for a plain rotate. Each public method only checks
 * Build.VERSION.SDK_INT and forwards to one of the private nested classes, so the classes that use
 * newer APIs are reached only on devices that have them. The rotate overload that takes a pivot
 * and duration forwards to the Animation-based class on every level.
 */
package hu.bririlio.hir24.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import hu.bririlio.hir24.R;
import hu.bririlio.hir24.StaticContextApplication;

/**
 * Animation utilities.
 */
public class AnimationUtils {
	/**
	 * Time for one full 360 degree turn of the continuous rotation, in milliseconds.
	 */
	private static final long DURATION_ROTATION = 750;
	/**
	 * Duration of rotate(view, degree) on Jelly Bean and later; the Honeycomb path uses a duration
	 * of 0 instead.
	 */
	private static final long DURATION_ROTATE = 400;

	public static enum DIRECTION {
		TO_LEFT, UP, TO_RIGHT, DOWN
	}

	/**
	 * Sets an continuous rotation animation on given view.
	 * 
	 * @param view view.
	 */
	public static void setRotationAnimation(View view) {
		// Levels are checked from lowest to highest, so each branch only runs on versions at or
		// above the previous bound.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AnimationUtilsV1.setRotationAnimation(view);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			AnimationUtilsV11.setRotationAnimation(view);
		} else {
			AnimationUtilsV16.setRotationAnimation(view);
		}
	}

	/**
	 * Rotates view to a given degree value on a pivot point. Animates between the two positions.
	 * 
	 * @param view view.
	 * @param duration duration.
	 * @param fromDegrees from degrees.
	 * @param toDegrees toDegrees.
	 * @param pivotX pivot on x axis.
	 * @param pivotY pivot on y axis.
	 */
	public static void rotate(View view, long duration, float fromDegrees, float toDegrees, float pivotX, float pivotY) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AnimationUtilsV1.rotate(view, duration, fromDegrees, toDegrees, pivotX, pivotY);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			AnimationUtilsV1.rotate(view, duration, fromDegrees, toDegrees, pivotX, pivotY);
		} else {
			AnimationUtilsV1.rotate(view, duration, fromDegrees, toDegrees, pivotX, pivotY);
		}
	}

	/**
	 * Rotates view to a given degree value.
	 * 
	 * @param view view.
	 * @param degree degree.
	 */
	public static void rotate(View view, float degree) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AnimationUtilsV1.rotate(view, degree);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			AnimationUtilsV11.rotate(view, degree);
		} else {
			AnimationUtilsV16.rotate(view, degree);
		}
	}

	/**
	 * Service method to get a random rotation amount. Right now it returns values between [-15, 15].
	 * 
	 * @return random number.
	 */
	public static float getPhotoRotation() {
		// Math.random() is in [0, 1), so the result is in [-15, 15); for example 0.25 gives 0.25 *
		// 30 - 15 = -7.5.
		return (float) (Math.random() * 30 - 15);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static class AnimationUtilsV16 {
		public static void setRotationAnimation(View view) {
			// Rotates from 0 to 360 with a linear interpolator and restarts without end, so the
			// speed is constant and each restart lines up, because 360 and 0 degrees look the
			// same.
			ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
			rotation.setInterpolator(new LinearInterpolator());
			rotation.setRepeatCount(ObjectAnimator.INFINITE);
			rotation.setRepeatMode(ObjectAnimator.RESTART);

			AnimatorSet animatorSet = new AnimatorSet();
			// The duration set on the AnimatorSet is applied to its child animator, giving one
			// turn every 750 ms.
			animatorSet.setDuration(DURATION_ROTATION);
			animatorSet.play(rotation);
			animatorSet.start();
		}

		public static void rotate(View view, float degree) {
			// Animates to an absolute angle from the view's current rotation, rendering through a
			// hardware layer while it runs.
			view.animate().withLayer().setDuration(DURATION_ROTATE).rotation(degree);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static class AnimationUtilsV11 {
		public static void setRotationAnimation(View view) {
			ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
			rotation.setInterpolator(new LinearInterpolator());
			rotation.setRepeatCount(ObjectAnimator.INFINITE);
			rotation.setRepeatMode(ObjectAnimator.RESTART);

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(DURATION_ROTATION);
			animatorSet.play(rotation);
			animatorSet.start();
		}

		public static void rotate(View view, float degree) {
			// With a duration of 0 the view jumps straight to the target angle; passing a single
			// value makes the animator start from the property's current value.
			animate(view, "rotation", 0, 0, degree);
		}

		private static void animate(View view, String propertyName, long duration, float... values) {
			ObjectAnimator rotation = ObjectAnimator.ofFloat(view, propertyName, values);
			rotation.setInterpolator(new LinearInterpolator());

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(duration);
			animatorSet.play(rotation);
			animatorSet.start();
		}
	}

	@TargetApi(Build.VERSION_CODES.BASE)
	private static class AnimationUtilsV1 {
		public static void setRotationAnimation(View view) {
			// The animation resource is loaded with the current activity as context, so one has to
			// exist when this is called.
			Animation rotateAnim = android.view.animation.AnimationUtils.loadAnimation(StaticContextApplication.getCurrentActivity(),
					R.anim.refresh);
			view.startAnimation(rotateAnim);
		}

		public static void rotate(View view, float degree) {
			// A pivot of 0.5 relative to the view itself is its centre; a duration of 0 applies
			// the angle at once.
			rotate(view, 0, 0, degree, .5f, .5f);
		}

		public static void rotate(View view, long duration, float fromDegrees, float toDegrees, float pivotX, float pivotY) {
			final RotateAnimation anim =
					new RotateAnimation(fromDegrees, toDegrees, RotateAnimation.RELATIVE_TO_SELF, pivotX, RotateAnimation.RELATIVE_TO_SELF,
							pivotY);
			anim.setDuration(duration);
			// A view Animation changes only how the view is drawn, not its properties, so the fill
			// flags keep the end angle after the animation finishes and apply the start angle
			// before it begins.
			anim.setFillBefore(true);
			anim.setFillAfter(true);
			anim.setFillEnabled(true);
			view.startAnimation(anim);
			// Queues a redraw on the view's message queue so the new transform appears on the next
			// pass.
			view.post(new UpdateRunnable(view));
		}

		/**
		 * Holds a reference to the view until the posted run() has invalidated it.
		 */
		private static class UpdateRunnable implements Runnable {
			private View mView;

			public UpdateRunnable(View view) {
				mView = view;
			}

			@Override
			public void run() {
				mView.invalidate();
			}
		}
	}


}
