/*
 * Extends the library drag-sort list so that a layout attribute can name a drag-handle view inside
 * each row. One flag controls the handle's visibility and is applied again on every layout pass,
 * and a listener hears when a drag has actually begun. setDragHandleVisible stores the flag and
 * asks for layout; layoutChildren then walks the attached rows. startDrag delegates to the library
 * and notifies only on success.
 */
package com.sysatix.hremote.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * The served drag-sort list, with its rows' drag handles (the view the layout names in
 * drag_handle_id) shown or hidden, and a listener told when a drag starts.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    public interface EditListener {
        void edit(int which);
    }

    public interface DragDownListener {
        void onDragDown();
    }

    /**
     * 0 when the layout sets no drag_handle_id; layoutChildren then leaves rows untouched.
     */
    private final int dragHandleId;
    private boolean dragHandleVisible = true;
    private DragDownListener dragDownListener;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.mobeta.android.dslv.R.styleable.DragSortListView);
        dragHandleId = a.getResourceId(
                com.mobeta.android.dslv.R.styleable.DragSortListView_drag_handle_id, 0);
        // The TypedArray must be recycled once the id is read.
        a.recycle();
    }

    public void setDragHandleVisible(boolean visible) {
        dragHandleVisible = visible;
        // Rows are only updated in layoutChildren, so a layout pass is forced to apply the new
        // flag to rows already shown.
        requestLayout();
    }

    public void setDragDownListener(DragDownListener listener) {
        dragDownListener = listener;
    }

    @Override
    protected void layoutChildren() {
        // The super call comes first, so rows added or recycled in this pass exist before their
        // handles are set.
        super.layoutChildren();
        if (dragHandleId == 0) {
            return;
        }
        // Only attached children are visited; rows laid out later get the flag in their own pass.
        for (int i = 0; i < getChildCount(); i++) {
            View handle = getChildAt(i).findViewById(dragHandleId);
            if (handle != null) {
                // GONE rather than INVISIBLE, so a hidden handle takes no space in the row.
                handle.setVisibility(dragHandleVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public boolean startDrag(int position, int dragFlags, int deltaX, int deltaY) {
        boolean started = super.startDrag(position, dragFlags, deltaX, deltaY);
        // Only a drag the library accepted is reported.
        if (started && dragDownListener != null) {
            dragDownListener.onDragDown();
        }
        return started;
    }
}
