package mx.gob.taltetra.seguimientomovil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.RemoteConfigInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import mx.gob.taltetra.seguimientomovil.stub.StubServer;

/**
 * Base of the tests: the stub server on a loopback port, the app's settings pointed at it, and the
 * Remote Config init provider started as the host starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubbedApp {

    protected StubServer server;
    /** A second server, on changed data; see serve. */
    private StubServer other;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    static {
        // On a device Retrofit delivers its callbacks on the main looper; it knows Android by
        // java.vm.name "Dalvik", which this JVM lacks. Its platform is chosen once, here.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, StubbedApp.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @Before
    public void startStubServer() throws Exception {
        server = StubServer.start(Paths.get(System.getProperty("stubs.data")));
        System.setProperty("remote.config.url", server.url(StubServer.REMOTE_CONFIG_PATH));
        Robolectric.setupContentProvider(RemoteConfigInitProvider.class);
        context().getSharedPreferences("tramitags", Context.MODE_PRIVATE).edit()
                .putString("link_tramites", server.url(StubServer.TRAMITES_PATH))
                .putString("link_api", server.url(""))
                .commit();
    }

    @After
    public void stopStubServer() {
        server.stop();
        if (other != null) {
            other.stop();
        }
        System.clearProperty("remote.config.url");
    }

    /** A copy of the stub data without the file omit; null copies every file. */
    protected Path copyData(String omit) throws Exception {
        Path dir = temp.newFolder().toPath();
        try (var files = Files.list(Paths.get(System.getProperty("stubs.data")))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!file.getFileName().toString().equals(omit)) {
                    Files.copy(file, dir.resolve(file.getFileName()));
                }
            }
        }
        return dir;
    }

    /** Points the app's services and Remote Config at a new server answering from dir. */
    protected void serve(Path dir) throws Exception {
        if (other != null) {
            other.stop();
        }
        other = StubServer.start(dir);
        System.setProperty("remote.config.url", other.url(StubServer.REMOTE_CONFIG_PATH));
        context().getSharedPreferences("tramitags", Context.MODE_PRIVATE).edit()
                .putString("link_tramites", other.url(StubServer.TRAMITES_PATH))
                .putString("link_api", other.url(""))
                .commit();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fetches and activates the published Remote Config values, as SplashActivity does. */
    protected static void activateRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        boolean[] done = {false};
        remoteConfig.fetch(0).addOnCompleteListener(task -> {
            remoteConfig.activate();
            done[0] = true;
        });
        idleUntil(() -> done[0]);
    }

    /** Runs the main looper until the condition holds, for up to ten seconds of network waits. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
