// Stand-in for ConstraintLayout 1.x (com.android.support.constraint:constraint-layout, not served on Maven
// Central). A ViewGroup that places each child from the constraints in its LayoutParams: a side tied to a side
// of the parent (PARENT_ID, inside the padding) or of a sibling (by id), margins, sizes of 0 (MATCH_CONSTRAINT)
// that fill the space between both anchors, and centring between two anchors with a bias. A child with no
// constraint on an axis is placed by android:layout_gravity (default top/left), as in a FrameLayout.
// Layout XML may give constraints as app:layout_constraintXxx_toYyyOf / app:layout_constraintVertical_bias;
// they are read by attribute name (the res must declare those attrs).
package android.support.constraint;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class ConstraintLayout extends ViewGroup {

    // Resolved position of each child (by child index) from the last measure pass.
    private int[] mLeft = new int[0];
    private int[] mTop = new int[0];

    // Per-axis scratch arrays used while solving.
    private int[] mPos = new int[0];
    private int[] mSize = new int[0];
    private int[] mState = new int[0];
    private boolean[] mFills = new boolean[0];

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (mLeft.length < count) {
            mLeft = new int[count];
            mTop = new int[count];
            mPos = new int[count];
            mSize = new int[count];
            mState = new int[count];
            mFills = new boolean[count];
        }
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);

        // 1. natural sizes
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(naturalSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight()
                            + lp.leftMargin + lp.rightMargin, lp.width),
                    naturalSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom()
                            + lp.topMargin + lp.bottomMargin, lp.height));
        }

        // 2. horizontal axis: own width, then positions and widths of the children
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (wMode != MeasureSpec.EXACTLY) {
            int extent = solve(true, -1);
            width = resolveSize(Math.max(extent, getSuggestedMinimumWidth()), widthMeasureSpec);
        }
        solve(true, width);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            mLeft[i] = mPos[i];
            if (child.getVisibility() != GONE && mFills[i] && child.getMeasuredWidth() != mSize[i]) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                child.measure(MeasureSpec.makeMeasureSpec(mSize[i], MeasureSpec.EXACTLY),
                        naturalSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom()
                                + lp.topMargin + lp.bottomMargin, lp.height));
            }
        }

        // 3. vertical axis
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (hMode != MeasureSpec.EXACTLY) {
            int extent = solve(false, -1);
            height = resolveSize(Math.max(extent, getSuggestedMinimumHeight()), heightMeasureSpec);
        }
        solve(false, height);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            mTop[i] = mPos[i];
            if (child.getVisibility() != GONE && mFills[i] && child.getMeasuredHeight() != mSize[i]) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mSize[i], MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    // Spec for a child's first measure: MATCH_CONSTRAINT (0) measures like WRAP_CONTENT.
    private static int naturalSpec(int parentSpec, int padding, int dimension) {
        return getChildMeasureSpec(parentSpec, padding, dimension == LayoutParams.MATCH_CONSTRAINT
                ? LayoutParams.WRAP_CONTENT : dimension);
    }

    // Solves one axis for all children into mPos/mSize/mFills. parentSize < 0 means "not known yet": anchors
    // to the parent's far side then count as its near side, and the needed extent is returned.
    private int solve(boolean horizontal, int parentSize) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            mState[i] = 0;
        }
        int extent = 0;
        for (int i = 0; i < count; i++) {
            resolve(i, horizontal, parentSize);
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int farMargin = horizontal ? lp.rightMargin : lp.bottomMargin;
                extent = Math.max(extent, mPos[i] + mSize[i] + farMargin);
            }
        }
        return extent + (horizontal ? getPaddingRight() : getPaddingBottom());
    }

    private void resolve(int i, boolean horizontal, int parentSize) {
        if (mState[i] == 2) {
            return;
        }
        View child = getChildAt(i);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        boolean gone = child.getVisibility() == GONE;
        int size = gone ? 0 : (horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight());
        int padNear = horizontal ? getPaddingLeft() : getPaddingTop();
        int padFar = horizontal ? getPaddingRight() : getPaddingBottom();
        int marginNear = gone ? 0 : (horizontal ? lp.leftMargin : lp.topMargin);
        int marginFar = gone ? 0 : (horizontal ? lp.rightMargin : lp.bottomMargin);
        int dimension = horizontal ? lp.width : lp.height;
        mSize[i] = size;
        mPos[i] = padNear + marginNear;
        mFills[i] = false;
        if (mState[i] == 1) {
            // a cycle of constraints: leave this child at the start
            return;
        }
        mState[i] = 1;

        int near = Integer.MIN_VALUE;
        int far = Integer.MIN_VALUE;
        if (dimension == LayoutParams.MATCH_PARENT) {
            near = padNear;
            far = parentSize < 0 ? Integer.MIN_VALUE : parentSize - padFar;
        } else if (horizontal) {
            near = anchor(lp.leftToLeft != LayoutParams.UNSET ? lp.leftToLeft : lp.startToStart,
                    false, true, parentSize);
            far = anchor(lp.rightToRight != LayoutParams.UNSET ? lp.rightToRight : lp.endToEnd,
                    true, true, parentSize);
        } else {
            near = lp.topToTop != LayoutParams.UNSET ? anchor(lp.topToTop, false, false, parentSize)
                    : anchor(lp.topToBottom, true, false, parentSize);
            far = lp.bottomToBottom != LayoutParams.UNSET ? anchor(lp.bottomToBottom, true, false, parentSize)
                    : anchor(lp.bottomToTop, false, false, parentSize);
        }
        boolean farIsParent = dimension != LayoutParams.MATCH_PARENT && (horizontal
                ? (lp.rightToRight == LayoutParams.PARENT_ID || lp.endToEnd == LayoutParams.PARENT_ID)
                : lp.bottomToBottom == LayoutParams.PARENT_ID);
        if (parentSize < 0 && farIsParent && near == Integer.MIN_VALUE) {
            // size unknown yet: a child tied only to the far side starts at the near side
            near = padNear;
        }

        if (near != Integer.MIN_VALUE && far != Integer.MIN_VALUE) {
            near += marginNear;
            far -= marginFar;
            if (dimension == LayoutParams.MATCH_CONSTRAINT || dimension == LayoutParams.MATCH_PARENT) {
                int fill = Math.max(0, far - near);
                if (!horizontal && lp.matchConstraintMaxHeight > 0 && dimension == LayoutParams.MATCH_CONSTRAINT) {
                    fill = Math.min(fill, lp.matchConstraintMaxHeight);
                }
                mFills[i] = !gone;
                mSize[i] = gone ? 0 : fill;
                float bias = horizontal ? 0.5f : lp.verticalBias;
                mPos[i] = near + Math.round((far - near - mSize[i]) * bias);
            } else {
                float bias = horizontal ? 0.5f : lp.verticalBias;
                mPos[i] = near + Math.round((far - near - size) * bias);
            }
        } else if (near != Integer.MIN_VALUE) {
            mPos[i] = near + marginNear;
        } else if (far != Integer.MIN_VALUE) {
            mPos[i] = far - marginFar - size;
        } else if (parentSize >= 0) {
            // no constraint on this axis: place by layout_gravity
            int gravity = lp.gravity == -1 ? Gravity.TOP | Gravity.START : lp.gravity;
            int g = horizontal ? Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                    & Gravity.HORIZONTAL_GRAVITY_MASK : gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int start = padNear + marginNear;
            int end = parentSize - padFar - marginFar;
            if (g == Gravity.CENTER_HORIZONTAL || g == Gravity.CENTER_VERTICAL) {
                mPos[i] = start + (end - start - size) / 2;
            } else if (g == Gravity.RIGHT || g == Gravity.BOTTOM) {
                mPos[i] = end - size;
            } else {
                mPos[i] = start;
            }
        }
        mState[i] = 2;
    }

    // Position of a target side: the parent's content edge or a sibling's side; MIN_VALUE when unset/unknown.
    private int anchor(int target, boolean farSide, boolean horizontal, int parentSize) {
        if (target == LayoutParams.UNSET) {
            return Integer.MIN_VALUE;
        }
        if (target == LayoutParams.PARENT_ID) {
            if (!farSide) {
                return horizontal ? getPaddingLeft() : getPaddingTop();
            }
            return parentSize < 0 ? Integer.MIN_VALUE
                    : parentSize - (horizontal ? getPaddingRight() : getPaddingBottom());
        }
        int count = getChildCount();
        for (int j = 0; j < count; j++) {
            if (getChildAt(j).getId() == target) {
                resolve(j, horizontal, parentSize);
                return farSide ? mPos[j] + mSize[j] : mPos[j];
            }
        }
        return Integer.MIN_VALUE;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = Math.min(getChildCount(), mLeft.length);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(mLeft[i], mTop[i], mLeft[i] + child.getMeasuredWidth(),
                    mTop[i] + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /** Constraints of a child: ids of the views (or PARENT_ID) its sides are tied to. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;
        public static final int MATCH_CONSTRAINT = 0;

        public int leftToLeft = UNSET;
        public int rightToRight = UNSET;
        public int startToStart = UNSET;
        public int endToEnd = UNSET;
        public int topToTop = UNSET;
        public int topToBottom = UNSET;
        public int bottomToBottom = UNSET;
        public int bottomToTop = UNSET;
        public float verticalBias = 0.5f;
        /** Largest height of a MATCH_CONSTRAINT child (0: no limit). */
        public int matchConstraintMaxHeight = 0;
        /** android:layout_gravity, used on an axis without constraints. */
        int gravity = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                leftMargin = m.leftMargin;
                topMargin = m.topMargin;
                rightMargin = m.rightMargin;
                bottomMargin = m.bottomMargin;
                setMarginStart(m.getMarginStart());
                setMarginEnd(m.getMarginEnd());
            }
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout_gravity});
            gravity = a.getInt(0, -1);
            a.recycle();
            int n = attrs.getAttributeCount();
            for (int i = 0; i < n; i++) {
                String name = attrs.getAttributeName(i);
                if (name == null || !name.startsWith("layout_constraint")) {
                    continue;
                }
                if (name.equals("layout_constraintVertical_bias")) {
                    verticalBias = attrs.getAttributeFloatValue(i, 0.5f);
                    continue;
                }
                // "@id/x" is a reference; "parent" is the enum value 0
                int value = attrs.getAttributeResourceValue(i, Integer.MIN_VALUE);
                if (value == Integer.MIN_VALUE) {
                    value = attrs.getAttributeIntValue(i, UNSET);
                }
                switch (name) {
                    case "layout_constraintLeft_toLeftOf": leftToLeft = value; break;
                    case "layout_constraintRight_toRightOf": rightToRight = value; break;
                    case "layout_constraintStart_toStartOf": startToStart = value; break;
                    case "layout_constraintEnd_toEndOf": endToEnd = value; break;
                    case "layout_constraintTop_toTopOf": topToTop = value; break;
                    case "layout_constraintTop_toBottomOf": topToBottom = value; break;
                    case "layout_constraintBottom_toBottomOf": bottomToBottom = value; break;
                    case "layout_constraintBottom_toTopOf": bottomToTop = value; break;
                    default: break;
                }
            }
        }
    }
}
