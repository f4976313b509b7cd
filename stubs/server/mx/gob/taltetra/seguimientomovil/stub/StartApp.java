/*
 * The start command's launcher, the host's part: it starts the stub server, points the app's
 * settings at it and starts the app at SplashActivity under Robolectric, as Android would. It lets
 * the clock and the main looper run, follows each activity that the app starts (ticking and
 * accepting the privacy notice when it shows), prints each screen's visible texts and saves a PNG
 * of it in the build directory's screens/ folder. It is no test and asserts nothing; surefire
 * runs it only when named: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package mx.gob.taltetra.seguimientomovil.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.remoteconfig.RemoteConfigInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import mx.gob.taltetra.seguimientomovil.AvisoActivity;
import mx.gob.taltetra.seguimientomovil.MainActivity;
import mx.gob.taltetra.seguimientomovil.R;
import mx.gob.taltetra.seguimientomovil.SplashActivity;
import mx.gob.taltetra.seguimientomovil.data.SqlDaoFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private File screens;
    private int screenCount;
    private int dialogCount;

    @Test
    public void start() throws Exception {
        // The build directory is where the resource package that Robolectric loads was made.
        Properties config = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        screens = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "screens");
        screens.mkdirs();

        StubServer server = StubServer.start(Paths.get(System.getProperty("stubs.data")));
        try {
            System.setProperty("remote.config.url", server.url(StubServer.REMOTE_CONFIG_PATH));
            Robolectric.setupContentProvider(RemoteConfigInitProvider.class);
            Context context = RuntimeEnvironment.getApplication();
            context.getSharedPreferences("tramitags", Context.MODE_PRIVATE).edit()
                    .putString("link_tramites", server.url(StubServer.TRAMITES_PATH)).commit();
            System.out.println("Stub server at " + server.url(""));
            run(Robolectric.buildActivity(SplashActivity.class), context);
        } finally {
            server.stop();
            System.clearProperty("remote.config.url");
        }
        System.out.println("Screens saved in " + screens);
    }

    /** Runs each activity the app starts, from the first, until the app starts no other. */
    private void run(ActivityController<? extends Activity> controller, Context context) throws Exception {
        while (controller != null) {
            Activity activity = controller.setup().get();
            show(activity, "opened");
            if (activity instanceof AvisoActivity) {
                ((CheckBox) activity.findViewById(R.id.cb_leido)).setChecked(true);
                activity.findViewById(R.id.btn_continuar).performClick();
            }
            // MainActivity stays: there the host waits for the catalog to fill the database.
            SqlDaoFactory db = new SqlDaoFactory(context);
            boolean main = activity instanceof MainActivity;
            runUntil(() -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null
                    || main && notEmpty(db.findAllTramites()), 60);
            printDialogs();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (main) {
                show(activity, "catalog downloaded");
                System.out.println("Database: " + size(db.findAllDependencias()) + " dependencias, "
                        + size(db.findAllTemas()) + " temas, " + size(db.findAllTramites()) + " tramites");
            } else if (next == null) {
                show(activity, "waiting");
            }
            controller.pause().stop();
            if (activity.isFinishing()) {
                controller.destroy();
            }
            controller = null;
            if (next != null && next.getComponent() != null) {
                controller = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } else if (next != null) {
                System.out.println("The app opens " + next.getAction() + " " + next.getDataString());
            }
        }
    }

    /** Lets the clock and the main looper run until the condition holds or the seconds pass. */
    private static void runUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static boolean notEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /** Prints the texts of the dialogs shown since the last call. */
    private void printDialogs() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog dialog : shown.subList(dialogCount, shown.size())) {
            System.out.println("  [dialog]");
            printTexts(dialog.getWindow().getDecorView());
        }
        dialogCount = shown.size();
    }

    /** Prints the screen's visible texts and saves a PNG of it. */
    private void show(Activity activity, String when) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String name = String.format("%02d-%s", ++screenCount, activity.getClass().getSimpleName());
        System.out.println("== " + name + " (" + when + ")");
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(screens, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", "\n  "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
