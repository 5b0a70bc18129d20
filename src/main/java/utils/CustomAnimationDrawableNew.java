/*
 * An AnimationDrawable built by copying every frame and its duration from another
 * AnimationDrawable. It reports each frame selection to an optional listener, passing the index
 * and the result of the superclass call.
 */
package utils;

import android.graphics.drawable.AnimationDrawable;

@SuppressWarnings("deprecation")
public class CustomAnimationDrawableNew extends AnimationDrawable {

	public AnimationDrawableListener animationDrawableListener;

	/**
	 * The superclass runs first so the listener receives its actual return value. With no listener
	 * set, this behaves like a plain AnimationDrawable.
	 */
	public boolean selectDrawable(int idx){
		boolean selectDrawable = super.selectDrawable(idx);
		if(animationDrawableListener!=null){
			animationDrawableListener.selectIndex(idx,selectDrawable);
		}
		return selectDrawable;
	}

	public void setAnimationDrawableListener(AnimationDrawableListener animationDrawableListener) {
		this.animationDrawableListener = animationDrawableListener;
	}

	public interface AnimationDrawableListener{
		void selectIndex(int index,boolean superReturn);
	}


	public CustomAnimationDrawableNew(AnimationDrawable aniDrawable) {
		/* Add each frame to our animation drawable */
		for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
			this.addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
		}
	}

}
