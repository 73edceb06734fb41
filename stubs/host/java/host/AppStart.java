// The start: plays the host's part (Android, here Robolectric) for the app, and nothing more.
// Run by the README's start command; not part of the normal test run.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytavan.kt.RemoteMainFragmentActivity;
import com.sytavan.kt.RemoteStartWelcome;
import com.yaokongqikfx.ll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final File shots = new File(System.getProperty("screens.dir", "target/screens"));
    private int shot;

    @Test
    public void start() throws Exception {
        IrEmitterStub.install();
        CodeServer server = CodeServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (intent != null) {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                // setup() creates, starts and resumes the activity in one step. The previous
                // activity is never paused or stopped here, whereas Android pauses the current
                // activity when another one comes to the front.
                Activity activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
                idle();
                show(activity);
                if (activity instanceof RemoteStartWelcome) {
                    ViewPager pager = activity.findViewById(R.id.pager);
                    for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                        pager.setCurrentItem(page, false);
                        idle();
                        show(activity);
                    }
                    activity.findViewById(R.id.btn_start).performClick();
                } else if (activity instanceof RemoteMainFragmentActivity) {
                    ((RemoteMainFragmentActivity) activity).toggleMenu();
                    idle();
                    show(activity);
                }
                intent = nextStarted(app);
            }
        } finally {
            server.stop();
        }
    }

    /** Waits for the activity the app starts, as Android would, letting its threads and looper run. */
    private Intent nextStarted(Application app) throws InterruptedException {
        // Gives up after 60 rounds of 50 ms sleep (about 3 s plus idle time) and returns null,
        // which ends the start loop. On a device, the app simply stays on its current activity.
        for (int waited = 0; waited < 3000; waited += 50) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getName() + ": " + texts);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            shots.mkdirs();
            File file = new File(shots, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
