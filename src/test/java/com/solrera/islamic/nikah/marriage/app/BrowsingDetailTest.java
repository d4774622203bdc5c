/*
 * Drives a signed-in user's path from the home lists to a profile detail page, then checks every
 * section of that page. First it uploads a voice note through the server's upload endpoint so the
 * page has audio to play. Then it logs in, taps a Discover row and checks the fields and photo
 * pager. It opens the image slider from the pager and plays the voice across a pause and resume of
 * the screen. Last, it opens a Nearby tile. The list, page and text helpers come from
 * BrowsingTest, and each step waits on the server or idles the main looper before it asserts.
 */
package com.solrera.islamic.nikah.marriage.app;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.JsonParser;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.DiscoverFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.HomeFragments.NearByFragment;
import com.solrera.islamic.nikah.marriage.app.fragments.ImageViewers.ImageSlider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.back;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.idle;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.list;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.names;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.page;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.row;
import static com.solrera.islamic.nikah.marriage.app.BrowsingTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile detail page of a signed-in user, from Discover and Nearby rows. */
public class BrowsingDetailTest extends AppTest {

    @Test
    public void detailPageShowsFieldsFillsPagerOpensSliderAndPlaysVoice() throws Exception {
        // Ayesha (UserID 2) has recorded a voice note; the server keeps it as her photo6.
        RequestBody voice = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("UserID", "2")
                .addFormDataPart("record_file", "voice.mp3", RequestBody.create(MediaType.parse("audio/mpeg"), new byte[64])).build();
        // The call is synchronous, so the upload is stored before the app asks for it; the answer
        // is a JSON array whose first object names the stored file under "audio".
        String answer = new OkHttpClient().newCall(new Request.Builder()
                .url("https://backend.example/api/upload_record_file_new").post(voice).build()).execute().body().string();
        String stored = new JsonParser().parse(answer).getAsJsonArray().get(0).getAsJsonObject().get("audio").getAsString();
        // The player's data source is the server address plus that stored path, so the media info
        // must be registered under exactly that string; MediaInfo(4000, 0) gives a 4000 ms track
        // that prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://app-server.example/" + stored),
                new ShadowMediaPlayer.MediaInfo(4000, 0));

        // A released player refuses what a phone's refuses.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The controller is kept rather than just the activity so that the screen can later be
        // paused, stopped, restarted and resumed.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // Logging in after home is built means the Discover list must pick up the signed-in state;
        // the wait for at least 10 names covers the load from the server.
        logIn("ahmed@example.com", "secret1");
        RecyclerView discover = list(main, DiscoverFragment.class);
        waitFor(() -> names(discover).size() >= 10);
        // Row 1 of Discover is Ayesha, the uploader of the voice note above.
        tapRow(discover, 1);
        // Idling lets the fragment transaction queued by the tap commit before page(main) looks
        // for it.
        idle();
        View page = page(main).getView();
        // Her age is the current year minus her birth year, 1995, so the expected text stays right
        // whichever year the test runs.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1995;
        // The detail header fields are prefixed with a tab, while the body fields from 160 on are
        // not.
        assertEquals("\tAyesha Siddiqui", text(page, R.id.tv_card_detail_name));
        assertEquals("\t" + age + " Yrs", text(page, R.id.tv_card_detail_age));
        assertEquals("\tFemale", text(page, R.id.tv_card_detail_gender));
        assertEquals("\tSingle", text(page, R.id.tv_card_detail_relation));
        assertEquals("\tLahore,Pakistan", text(page, R.id.tv_card_detail_address));
        assertEquals("\tDoctor", text(page, R.id.tv_card_detail_profession));
        assertEquals("Family Oriented Doctor, Fond Of Books And Travel.", text(page, R.id.userBio));
        assertEquals("Sunni", text(page, R.id.detail_religion));
        assertEquals("Urdu", text(page, R.id.detail_mLanguage));
        assertEquals("5ft 4in", text(page, R.id.detail_hight));
        assertEquals("Bachelors", text(page, R.id.detail_eduction));
        // Her filled sections show, and the family section shows its no-info note because she has
        // no family data.
        for (int shown : new int[]{R.id.bio_card, R.id.section_basic, R.id.section_work, R.id.section_about,
                R.id.section_voice, R.id.section_propose, R.id.item_religion, R.id.item_profession, R.id.txt_no_info_family})
            assertEquals(View.VISIBLE, page.findViewById(shown).getVisibility());
        // Fields she has no value for are gone, as are the no-info notes of basic and work, which
        // do have data.
        for (int hidden : new int[]{R.id.section_info_message, R.id.item_dob, R.id.item_weight, R.id.item_born_in,
                R.id.item_income, R.id.item_father_name, R.id.item_brothers, R.id.txt_no_info_basic, R.id.txt_no_info_work})
            assertEquals(View.GONE, page.findViewById(hidden).getVisibility());

        // Her three photos fill the pager; a tap opens them in the slider.
        ViewPager pager = page.findViewById(R.id.viewpager);
        // The pager adapter counts 3 pages, one per photo.
        assertEquals(3, pager.getAdapter().getCount());
        page.findViewById(R.id.btnNextPage).performClick();
        // Next moves the pager from page 0 to page 1.
        assertEquals(1, pager.getCurrentItem());
        // A real touch is dispatched rather than performClick, because the pager has to see it as
        // a tap on its current page.
        tap(pager, 10, 10);
        // The slider takes the page's place in main_content, so it is found by that container's
        // id.
        ImageSlider slider = (ImageSlider) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        ViewPager photos = slider.getView().findViewById(R.id.viewpager);
        assertEquals(3, photos.getAdapter().getCount());
        // The slider opens on the photo the pager showed, index 1.
        assertEquals(1, photos.getCurrentItem());
        slider.getView().findViewById(R.id.btnNextPage).performClick();
        slider.getView().findViewById(R.id.btnNextPage).performClick();
        // With 3 photos, next goes 1 to 2 and then wraps to 0.
        assertEquals(0, photos.getCurrentItem());
        slider.getView().findViewById(R.id.btnPriviousPage).performClick();
        // Previous from 0 wraps back to the last photo, 2.
        assertEquals(2, photos.getCurrentItem());
        back(main);
        // Back pops the slider and returns the same page view instance, so the page was kept and
        // not rebuilt.
        assertEquals(page, page(main).getView());

        page.findViewById(R.id.btnPlay).performClick();
        SeekBar seekBar = page.findViewById(R.id.seekBar);
        // The seek bar's max is set from the track duration, 4000 ms, once the player is prepared.
        waitFor(() -> seekBar.getMax() == 4000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_play).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.progress_wheel).getVisibility());
        // Home and back: Play plays again.
        home.pause().stop().restart().resume();
        page.findViewById(R.id.btnPlay).performClick();
        // After the restart, the wheel hiding again shows that a new play reached the prepared
        // state.
        waitFor(() -> page.findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_play).getVisibility());
        back(main);
        // The closed page leaves nothing polling the player on the main thread.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // A Nearby tile (the stand-in places this phone in Lahore, Pakistan): this user's own
        // page, with his two photos, no voice and no proposal button.
        ((TabLayout) main.findViewById(R.id.home_tabs)).getTabAt(1).select();
        // The Nearby list lists the signed-in user first, ahead of at least two others.
        RecyclerView nearby = list(main, NearByFragment.class);
        waitFor(() -> names(nearby).size() >= 3);
        assertEquals("Ahmed Khan", names(nearby).get(0));
        View tile = row(nearby, 0);
        // The tile is tapped at its centre, computed from its left and top plus half its width and
        // height.
        tap(nearby, tile.getLeft() + tile.getWidth() / 2f, tile.getTop() + tile.getHeight() / 2f);
        View own = page(main).getView();
        assertEquals("\tAhmed Khan", text(own, R.id.tv_card_detail_name));
        // His own page shows his 2 photos but hides the voice and proposal sections.
        assertEquals(2, ((ViewPager) own.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(View.GONE, own.findViewById(R.id.section_voice).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.section_propose).getVisibility());
    }

    /** A finger's tap at that point of the view. */
    static void tap(View view, float x, float y) {
        // Both events share one down time; the up event comes 50 ms later, a short press rather
        // than a long one.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click work the touch posted, so callers can assert at once.
        idle();
    }
}
