/*
 * Tests CursorViewAdapter, which binds named cursor columns to the views of a row layout: text
 * into TextViews and file paths into ImageViews. Rows come from MatrixCursor and are checked
 * through getView. They are bound again after swapCursor, and a target view that cannot be bound
 * must make getView throw.
 */
package com.sysatix.hremote.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yaokongqikfx.ll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CursorViewAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The parent passed to getView for each row.
     */
    private final FrameLayout parent = new FrameLayout(app);

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bindsTextsAndExistingImageFilesByColumn() throws Exception {
        // A real 4x4 PNG on disk, so the first row's image column names a file that decodes.
        File png = new File(app.getFilesDir(), "icon.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "ItemImage", "name", "did"});
        cursor.addRow(new Object[] {1, png.getPath(), "客厅电视", 1});
        // The second row points to a file that does not exist and has a null name. It must leave
        // the image without a drawable and the title as an empty string.
        cursor.addRow(new Object[] {2, png.getPath() + ".missing", null, 3});
        CursorViewAdapter adapter = new CursorViewAdapter(app, R.layout.comm_list, cursor,
                new String[] {"ItemImage", "name", "did"}, new int[] {R.id.ItemImage, R.id.ItemTitle, R.id.DeviceType}, 0);

        View row = adapter.getView(0, null, parent);
        assertEquals("客厅电视", text(row, R.id.ItemTitle));
        // The integer did column is shown as its decimal text.
        assertEquals("1", text(row, R.id.DeviceType));
        assertNotNull(((ImageView) row.findViewById(R.id.ItemImage)).getDrawable());
        row = adapter.getView(1, null, parent);
        assertEquals("", text(row, R.id.ItemTitle));
        assertNull(((ImageView) row.findViewById(R.id.ItemImage)).getDrawable());

        // Columns come in another order here, so binding after swapCursor passes only if column
        // indices are looked up again, by name, in the new cursor.
        MatrixCursor swapped = new MatrixCursor(new String[] {"did", "name", "ItemImage", "_id"});
        swapped.addRow(new Object[] {5, "相机", "", 9});
        adapter.swapCursor(swapped);
        row = adapter.getView(0, null, parent);
        assertEquals("相机", text(row, R.id.ItemTitle));
        assertEquals("5", text(row, R.id.DeviceType));

        // Binding a column to R.id.drag_handle must make getView throw IllegalStateException; the
        // AssertionError fails the test if getView returns instead.
        CursorViewAdapter wrong = new CursorViewAdapter(app, R.layout.comm_list, swapped,
                new String[] {"name"}, new int[] {R.id.drag_handle}, 0);
        try {
            wrong.getView(0, null, parent);
            throw new AssertionError("a layout view was bound");
        } catch (IllegalStateException expected) {
        }
    }
}
