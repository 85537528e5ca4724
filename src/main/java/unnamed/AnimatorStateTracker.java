package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.StateSet;

import java.util.ArrayList;

/**
 * Keeps track of the animator registered for the current state and starts the matching animator
 * when the state changes, cancelling the one that is still running.
 */
final class AnimatorStateTracker {

	private final ArrayList<StateAnimatorEntry> transitions = new ArrayList<StateAnimatorEntry>();
	private StateAnimatorEntry currentEntry = null;

	ValueAnimator runningAnimator = null;

	/**
	 * The field is only cleared when the ending animator is still the running one, so a replaced
	 * animator finishing late cannot clear its successor.
	 */
	private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {

		@Override
		public void onAnimationEnd(Animator animation) {
			if (runningAnimator == animation) {
				runningAnimator = null;
			}
		}

	};

	public void addTransition(int[] stateSpecs, ValueAnimator animator) {
		StateAnimatorEntry entry = new StateAnimatorEntry(stateSpecs, animator);
		animator.addListener(animatorListener);
		transitions.add(entry);
	}

	/**
	 * Iterates over all animators in search for the one that matches the current state.
	 * Quits once it finds one and starts it.
	 */
	void setState(int[] state) {
		final int size = transitions.size();
		StateAnimatorEntry entry = null;
		// The first entry whose spec matches wins, so transitions added earlier take priority. If
		// none match, entry stays null.
		for (int i = 0; i < size; i++) {
			entry = transitions.get(i);
			if (StateSet.stateSetMatches(entry.stateSpecs, state)) {
				break;
			} else {
				entry = null;
			}
		}
		// A state that maps to the current entry restarts nothing. A state matching no entry
		// cancels the running animator and starts none.
		if (entry != currentEntry) {
			if (currentEntry != null) {
				// we first cancel the running animator, and then start the next animator
				cancel();
			}
			currentEntry = entry;
			if (entry != null) {
				startEntry(entry);
			}
		}
	}

	private void startEntry(StateAnimatorEntry entry){
		runningAnimator = entry.animator;
		runningAnimator.start();
	}

	private void cancel() {
		if (runningAnimator != null) {
			runningAnimator.cancel();
			runningAnimator = null;
		}
	}

	//	ends the running animator, which jumps to the current state
	public void jumpToCurrentState() {
		// end() moves the animator to its final value at once, unlike cancel(), which stops it
		// where it is.
		if (runningAnimator != null) {
			runningAnimator.end();
			runningAnimator = null;
		}
	}

	static class StateAnimatorEntry {
		final int[] stateSpecs;
		final ValueAnimator animator;

		StateAnimatorEntry(int[] stateSpecs, ValueAnimator runningAnimation) {
			this.stateSpecs = stateSpecs;
			this.animator = runningAnimation;
		}
	}
}
