package com.solrera.islamic.nikah.marriage.app;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.solrera.islamic.nikah.marriage.app.utils.MainApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import backend.BackendServer;
import host.Phone;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the server stand-in, the home screen, logging in through the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected BackendServer server;

    @Before
    public void startServer() {
        server = Phone.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        Phone.waitFor(condition);
    }

    protected static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Logs in on the login screen, as a user types it; returns that screen. */
    protected static LoginActivity logIn(String email, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> MainApplication.getAppPreferences().getIsUserLoggedIn() || login.isFinishing());
        return login;
    }

    /** Taps the row at that position of a list, once the list has it. */
    protected static View tapRow(final RecyclerView list, final int position) throws Exception {
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        return row;
    }

    /** The user taps Allow when the phone asks for what the activity requested last. */
    protected static void allow(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]); // each PERMISSION_GRANTED (0)
    }

    /** Taps a row of the navigation drawer, by its position as the drawer counts them. */
    protected static void tapDrawerRow(Activity activity, int position) throws Exception {
        tapRow((RecyclerView) activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view), position);
    }
}
