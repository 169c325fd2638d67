// Stand-in for the Support Library's DefaultItemAnimator (com.android.support:recyclerview-v7, not served on
// Maven Central). Fades added items in and removed items out, and slides moved items to their new place,
// with ViewPropertyAnimator.
package android.support.v7.widget;

import android.view.View;

import java.util.ArrayList;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
    private static final long ADD_REMOVE_DURATION = 120;
    private static final long MOVE_DURATION = 250;

    private final ArrayList<RecyclerView.ViewHolder> mRunning = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> mRemoving = new ArrayList<>();

    public DefaultItemAnimator() {
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        View v = holder.itemView;
        v.animate().cancel();
        v.setAlpha(0f);
        mRunning.add(holder);
        v.animate().alpha(1f).setDuration(ADD_REMOVE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                mRunning.remove(holder);
            }
        }).start();
        return true;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        final View v = holder.itemView;
        v.animate().cancel();
        mRunning.add(holder);
        mRemoving.add(holder);
        v.animate().alpha(0f).setDuration(ADD_REMOVE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                mRunning.remove(holder);
                mRemoving.remove(holder);
                v.setAlpha(1f);
                dispatchRemoveFinished(holder);
            }
        }).start();
        return true;
    }

    @Override
    public boolean animateMove(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View v = holder.itemView;
        // start from where the view is drawn now (it may still be moving)
        fromX += (int) v.getTranslationX();
        fromY += (int) v.getTranslationY();
        v.animate().cancel();
        v.setAlpha(1f);
        int dx = toX - fromX;
        int dy = toY - fromY;
        if (dx == 0 && dy == 0) {
            v.setTranslationX(0f);
            v.setTranslationY(0f);
            return false;
        }
        v.setTranslationX(-dx);
        v.setTranslationY(-dy);
        mRunning.add(holder);
        v.animate().translationX(0f).translationY(0f).setDuration(MOVE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                mRunning.remove(holder);
            }
        }).start();
        return true;
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRunning)) {
            View v = holder.itemView;
            v.animate().cancel();
            v.setAlpha(1f);
            v.setTranslationX(0f);
            v.setTranslationY(0f);
        }
        mRunning.clear();
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRemoving)) {
            dispatchRemoveFinished(holder);
        }
        mRemoving.clear();
    }
}
