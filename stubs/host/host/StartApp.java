/*
 * The start: plays the phone that launches the app. It runs the server stand-in, launches the
 * launcher activity (SplashActivity) under Robolectric, lets it run on to the home screen and saves a
 * PNG of each screen it shows under target/screens/. Run it with the README's start command.
 */
package host;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.solrera.islamic.nikah.marriage.app.MainActivity;
import com.solrera.islamic.nikah.marriage.app.R;
import com.solrera.islamic.nikah.marriage.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = Phone.startServer();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Phone.saveScreen(splash, "1-splash");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent home = shadowOf(splash).getNextStartedActivity();
            final MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
            Phone.waitFor(() -> {
                RecyclerView list = main.findViewById(R.id.recyclerview);
                return list != null && list.getAdapter().getItemCount() > 0;
            });
            Phone.settle(1500);
            System.out.println("Saved " + Phone.saveScreen(main, "2-home"));
        } finally {
            server.stop();
        }
    }
}
