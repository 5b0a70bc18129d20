/*
 * Keeps its own stack of fragment entries that mirrors the fragments added to one container view,
 * with only the top one shown. push hides the current top and adds the new fragment. pop removes
 * the top and shows the one beneath. clear, pop and shrinkToSize empty the FragmentManager back
 * stack, so this stack alone holds the history. When push grows the stack past the limit,
 * shrinkToSize removes the oldest fragments in one transaction.
 */
package com.selrelix.library.controller.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Stack;

public class FragmentStackManager {

	private final FragmentManager fm;
	private final Stack<SuperFragmentStackEntry> stack = new Stack<SuperFragmentStackEntry>();
	private final int rootId;

	private int limit = 3;
	private boolean keepFirstInStack = true;

	public FragmentStackManager(FragmentManager fm, int rootId) {
		this.fm = fm;
		this.rootId = rootId;
	}

	public void clear() {
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		final FragmentTransaction ft = fm.beginTransaction();
		while (stack.isEmpty() == false)
			ft.remove(stack.pop().getFragment());
		ft.commit();

		System.gc();
	}

	public SuperFragment getCurrentTopFragment() {
		return stack.isEmpty() ? null : stack.peek().getFragment();
	}

	/**
	 * Counts the entries below the top, so an empty stack gives -1.
	 */
	public int getHistorySize() {
		return stack.size() - 1;
	}

	/**
	 * Returns the live stack, so changing it bypasses the fragment transactions.
	 */
	public Stack<SuperFragmentStackEntry> getStack() {
		return stack;
	}

	public SuperFragmentStackEntry pop() {
		if (stack.size() == 0) return null;

		fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).remove(stack.pop().getFragment()).commit();
		if (stack.isEmpty() == false) fm.beginTransaction().show(getCurrentTopFragment()).commit();
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		System.gc();
		return stack.isEmpty() ? null : stack.peek();
	}

	public void push(SuperFragmentStackEntry entry) {
		if (getCurrentTopFragment() != null && getCurrentTopFragment().isHidden() == false)
			fm.beginTransaction().hide(getCurrentTopFragment()).commit();

		stack.push(entry);
		fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(rootId, entry.getFragment()).commit();

		if (stack.size() > limit) shrinkToSize();
	}


	public void setBackStackLimit(int limit) {
		this.limit = limit;
	}

	public void setKeepFirstInStackAlways(boolean is) {
		this.keepFirstInStack = is;
	}

	/**
	 * Keeps the newest limit entries, plus the bottom one when keepFirstInStack is set, and
	 * removes the rest. With stack A,B,C,D,E and limit 3, temp gets E,D,C and then A, and B is
	 * removed. Pushing temp back yields A,C,D,E, so popping twice undoes the reversal and the
	 * order survives.
	 */
	private synchronized void shrinkToSize() {
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		final Stack<SuperFragmentStackEntry> temp = new Stack<SuperFragmentStackEntry>();

		int N = stack.size();
		for (int i = 0; i < N && i < limit; i++)
			temp.push(stack.pop());

		N = stack.size();
		if (keepFirstInStack && N > 0) {
			temp.push(stack.elementAt(0));
			stack.remove(0);
		}

		final FragmentTransaction ft = fm.beginTransaction();

		N = stack.size();
		for (int i = 0; i < N; i++)
			ft.remove(stack.pop().getFragment());
		N = temp.size();
		for (int i = 0; i < N; i++)
			stack.push(temp.pop());

		ft.commit();
		System.gc();
	}
}
