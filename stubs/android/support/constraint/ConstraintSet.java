// Stand-in for ConstraintLayout's ConstraintSet (com.android.support.constraint:constraint-layout, not served
// on Maven Central). The app only uses its PARENT_ID constant when it sets constraints on layout params.
package android.support.constraint;

public class ConstraintSet {
    /** Id that stands for the parent ConstraintLayout in a constraint. */
    public static final int PARENT_ID = 0;
}
