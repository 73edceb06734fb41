package com.sysatix.hremote.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.ResourceDragSortCursorAdapter;
import com.selrerel.utils.LogUtil;

import java.io.File;

/**
 * An easy adapter to map columns from a cursor to TextViews or ImageViews
 * defined in an XML file. You can specify which columns you want, which views
 * you want to display the columns, and the XML file that defines the appearance
 * of these views.
 */
public class CursorViewAdapter extends ResourceDragSortCursorAdapter {

    private int stringColumn = -1;
    public interface ViewBinder {
        /**
         * Binds the Cursor column defined by the specified index to the
         * specified view.
         * <p>
         * When binding is handled by this ViewBinder, this method must return
         * true. If this method returns false, this adapter will attempt
         * to handle the binding on its own.
         *
         * @param view   the view to bind the data to
         * @param cursor the cursor to get the data from
         * @param index  the column at which the data can be found in the cursor
         * @return true if the data was bound to the view, false otherwise
         */
        boolean interceptBinding(View view, Cursor cursor, int index);
    }
    public interface CursorStringConverter {
        /**
         * Returns a CharSequence representing the specified cursor as a string.
         * 
         * @param cursor
         *            the cursor whose content must be converted to a string
         * @return a CharSequence representing the content of the cursor
         */
        CharSequence convert(Cursor cursor);
    }

    /**
     * The column indexes.
     */
    protected int[] columnIndexes;
    /**
     * The view ids.
     */
    protected int[] viewIds;

    private CursorStringConverter converter;
    private ViewBinder viewBinder;

    String[] columnNames;

    public CursorViewAdapter(Context context, int layout, Cursor c,
                             String[] from, int[] to, int flags) {
        super(context, layout, c, flags);
        this.viewIds = to;
        this.columnNames = from;
        updateColumnIndexes(c, from);
    }

    /**
     * Index i of columnIndexes matches index i of from and of viewIds. The array is reused when
     * the column count is unchanged. A column missing from the cursor throws here.
     */
    private void updateColumnIndexes(Cursor c, String[] from) {
        if (c != null) {
            int i;
            int count = from.length;

            if (columnIndexes == null || columnIndexes.length != count) {
                columnIndexes = new int[count];
            }

            for (i = 0; i < count; i++) {
                columnIndexes[i] = c.getColumnIndexOrThrow(from[i]);
            }
        } else {
            // No cursor means no indexes, so bindView must only run while a cursor is set.
            columnIndexes = null;
        }
    }

    public void loadImage(ImageView imageView, String url) {
        try {
            File file = new File(url);
            if (file.exists() && file.isFile()) {
                Drawable d = Drawable.createFromPath(url);
                imageView.setImageDrawable(d);
            }
        } catch (NumberFormatException e) {
            LogUtil.errorIfEnabled("kongtiao", Log.getStackTraceString(e));
        }
    }

    public void bindText(TextView textView, String text) {
        textView.setText(text);
    }

    /**
     * For each view id, a ViewBinder gets the first chance; a true return skips the default
     * binding. A null column value is bound as an empty string.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewBinder binder = this.viewBinder;
        final int count = viewIds.length;
        final int[] columns = this.columnIndexes;
        final int[] to = viewIds;
        for (int i = 0; i < count; i++) {
            final View v = view.findViewById(to[i]);
            if (v != null) {
                boolean bound = false;
                if (binder != null) {
                    bound = binder.interceptBinding(v, cursor,
                            columns[i]);
                }
                if (bound) {
                    LogUtil.infoIfEnabled("kongtiao", "continue");
                    continue;
                }
                String text = cursor.getString(columns[i]);
                if (text == null) {
                    text = "";
                }
                if (v instanceof TextView) {
                    bindText((TextView) v, text);
                } else if (v instanceof ImageView) {
                    // The column text is used as a file path; the image is set only if that file
                    // exists as a regular file.
                    loadImage((ImageView) v, text);
                } else {
                    // Only TextView and ImageView are bound by default; any other view type must
                    // be handled by the ViewBinder.
                    throw new IllegalStateException(v.getClass().getName()
                            + " is not a  view that can be bounds by this SimpleCursorAdapter");
                }
            }
        }
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return converter != null ? converter.convert(cursor)
                : stringColumn > -1 ? cursor.getString(stringColumn)
                : super.convertToString(cursor);
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // Indexes are recomputed before the swap, so binding for the new cursor uses its own
        // column positions.
        updateColumnIndexes(c, columnNames);
        return super.swapCursor(c);
    }

}
