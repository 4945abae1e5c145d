/*
 * An item decoration that sets a bottom offset on each row but the last, so rows are spaced apart
 * with no trailing gap.
 */
package ch.obrolin.phonetinfo;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds the given vertical space (in pixels) below every row but the last.
 */
public class CustomVerticalSpaceListItem extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    public CustomVerticalSpaceListItem(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Compared with the item count from State, so the last row is judged against the current
        // data: with 5 rows, only position 4 gets no gap.
        if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
            outRect.bottom = verticalSpaceHeight;
        }
    }
}
