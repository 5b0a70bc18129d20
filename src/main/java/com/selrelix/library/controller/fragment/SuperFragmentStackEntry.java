/*
 * Wraps one SuperFragment as a single element of the fragment stack's history.
 */
package com.selrelix.library.controller.fragment;

public class SuperFragmentStackEntry {

    private final SuperFragment fragment;

    public SuperFragmentStackEntry(SuperFragment fragment) {
        this.fragment = fragment;
    }

    public SuperFragment getFragment() {
        return fragment;
    }

}
