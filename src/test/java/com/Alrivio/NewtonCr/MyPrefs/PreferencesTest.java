/*
 * Opens PreferencesActivity under Robolectric and works its rows as a user would: clicking
 * checkbox rows, moving and releasing seek bars found in each row's view, and clicking the footer
 * rows and Back. Each test checks both the widget and the options SharedPreferences. Two tests
 * follow the saved values into a newly created ApMy or a new Model to show that they take effect.
 */
package com.Alrivio.NewtonCr.MyPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Alrivio.NewtonCr.ApMy;
import com.Alrivio.NewtonCr.MyActivity;
import com.Alrivio.NewtonCr.R;
import com.Alrivio.NewtonCr.model.Ball;
import com.Alrivio.NewtonCr.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final ApMy app = (ApMy) RuntimeEnvironment.getApplication();
    /**
     * The file the settings are saved to, read directly so that the checks see what was written.
     */
    private final SharedPreferences options = app.getSharedPreferences("options", Context.MODE_PRIVATE);

    private PreferencesActivity open() {
        return Robolectric.setupActivity(PreferencesActivity.class);
    }

    /** The row that the list shows for the preference at index i. */
    private static SeekBar bar(PreferencesActivity activity, int i, int id) {
        // i counts the screen's top-level preferences, so the indices 4 and 5 used below depend on
        // the order in which the screen lists them.
        Preference preference = activity.getPreferenceScreen().getPreference(i);
        return preference.getView(null, activity.getListView()).findViewById(id);
    }

    private static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress only moves the bar; onStopTrackingTouch is what a lifting finger triggers,
        // and only then is the value saved.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void checkboxesShowAndSaveTheSettings() {
        // Show time is stored off and mute on, so the boxes start as {off, on, on, on};
        // accelerometer and energy loss are checked without being set here.
        app.setShowTime(false);
        app.setMute(true);
        PreferencesActivity activity = open();
        String[] keys = {"show_time", "accelerometer", "energy_loss", "mute"};
        boolean[] shown = {false, true, true, true};
        for (int i = 0; i < keys.length; i++) {
            CheckBoxPreference box = (CheckBoxPreference) activity.findPreference(keys[i]);
            assertEquals(keys[i], shown[i], box.isChecked());
            // List position i is the box for keys[i], so these keys must be the first four rows in
            // this order; each click flips the box and saves it at once.
            activity.getListView().performItemClick(null, i, i);
            assertEquals(keys[i], !shown[i], box.isChecked());
            // The default passed is the old value, so the check fails if nothing was written.
            assertEquals(keys[i], !shown[i], options.getBoolean(keys[i], shown[i]));
        }

        // A new ApMy on the same base context reads the saved file in onCreate, so the flipped
        // values {on, off, off, off} outlast the old instance.
        ApMy fresh = new ApMy();
        ReflectionHelpers.callInstanceMethod(fresh, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        fresh.onCreate();
        assertTrue(fresh.getShowTime() && !fresh.getAccelerometer() && !fresh.getEnergyLoss() && !fresh.getMute());
    }

    @Test
    public void volumeBarShowsTheStoredLevelWhileMutedAndSavesOnRelease() {
        app.setVolume(0.6f);
        app.setMute(true);
        SeekBar bar = bar(open(), 4, R.id.seekbar_vol);
        // Muted at 0.6, the bar still shows 60, so muting keeps the stored level; progress runs as
        // a percentage.
        assertEquals(60, bar.getProgress());
        release(bar, 30);
        // Releasing at 30 saves 0.3 both as the menu volume and in the file.
        assertEquals(0.3f, app.getMenuVolume(), 0);
        assertEquals(0.3f, options.getFloat("volume", 1), 0);
    }

    @Test
    public void gravityBarNamesItsBandAndTheNextCradleSwingsWithIt() {
        PreferencesActivity activity = open();
        SeekBar bar = bar(activity, 5, R.id.seekbar_grav);
        TextView label = ((View) bar.getParent()).findViewById(R.id.textview3);
        // The label follows setProgress at once: 0 reads Very slow, 45 Medium, 85 Very fast, while
        // the value is saved only on release.
        assertEquals("Very slow", label.getText().toString());
        bar.setProgress(45);
        assertEquals("Medium", label.getText().toString());
        release(bar, 85);
        assertEquals("Very fast", label.getText().toString());
        assertEquals(8.6f, options.getFloat("gravity", 0), 1e-6);

        // A Model built after the save takes its gravity from app; at angle 0, cos is 1, so one
        // speedIncrease adds exactly the stored 8.6.
        Ball ball = new Model(320, 470, app).getBalls()[4];
        ball.setAngle(0);
        ball.speedIncrease();
        assertEquals(8.6, ball.getSpeed(), 1e-5);
    }

    @Test
    public void footerButtonsOpenTheStoreAndBackOpensTheCradle() {
        PreferencesActivity activity = open();
        ListView list = activity.getListView();
        ListAdapter rows = list.getAdapter();
        String[] pages = {"market://details?id=com.example.newtoncradle", "market://details?id=com.example.newtoncradlelw"};
        for (int i = 0; i < 2; i++) {
            // The two store rows are the last two in the adapter, after the preferences, so they
            // are found by counting back from getCount.
            rows.getView(rows.getCount() - 2 + i, null, list).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(pages[i], store.getDataString());
        }
        activity.onBackPressed();
        // Back starts MyActivity again instead of only closing the preferences.
        assertEquals(MyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
