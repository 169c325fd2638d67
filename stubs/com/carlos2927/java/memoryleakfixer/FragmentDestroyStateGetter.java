/*
 * Stand-in for JavaMemoryLeakFixer's FragmentDestroyStateGetter (not served): implemented by the
 * project's fragments so that a life-cycle check can ask whether a fragment is destroyed.
 */
package com.carlos2927.java.memoryleakfixer;

public interface FragmentDestroyStateGetter {
    boolean isFragmentDestroyed();
}
