package com.bradano.cctv.bt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.cctv.AppRunner;
import com.bradano.cctv.R;
import com.bradano.cctv.Ui;
import com.bradano.cctv.bt.activities.dialogs.AddFormDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Properties;

import standin.dvr.DvrStandIn;

/**
 * The add form's field rules, reached as a user does: on a phone board edit -> "+" -> AddStreamActivity ->
 * "add device" -> AddActivity; on a tablet the help's "add a device" -> the board's AddFormDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFormRulesTest {

    @Test
    public void phoneStepsShowTheirErrorsAndAdvanceOnValidValues() throws Exception {
        Properties cfg = AppRunner.dvrConfig();
        DvrStandIn dvr = DvrStandIn.start(cfg, 0);
        try {
            // Stores the overall-help flag before launch, so this test goes through the board's
            // edit button rather than the first-run help path that the tablet tests use.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("Preferences:OverallHelpShown", true).commit();
            Activity board = AppRunner.launch();
            // Idle time lets the board finish loading before its edit button is clicked.
            AppRunner.idle(1500);
            board.findViewById(R.id.edit).performClick();
            AppRunner.idle(1500);
            board.findViewById(R.id.add_cam_btn).performClick();
            // AppRunner.next returns the activity started by the previous click, here
            // AddStreamActivity, whose add-equipment button opens the form.
            AppRunner.next(3000).findViewById(R.id.add_equipment).performClick();
            Activity form = AppRunner.next(3000);
            View root = form.getWindow().getDecorView();
            ViewPager pager = (ViewPager) form.findViewById(R.id.pager);
            // On the phone each page is taken by index from the adapter; the tablet tests instead
            // take the pager's focused child.
            FragmentPagerAdapter steps = (FragmentPagerAdapter) pager.getAdapter();

            // The site name rejects "bad-name!" and the empty string with the site error text, and
            // accepts "Site 1".
            checkStep(root, pager, steps.getItem(0).getView(), R.string.AddFormSiteNameErrorInfo, "Site 1", "bad-name!", "");
            // Error 0 skips the text check, so only the cross icon and the disabled Next are
            // checked; "abc", a name with a space and an empty value all fail.
            checkStep(root, pager, steps.getItem(1).getView(), 0, "127.0.0.1", "abc", "my host.lan", "");
            checkStep(root, pager, steps.getItem(2).getView(), R.string.AddFormPortNameErrorInfo, String.valueOf(dvr.dahuaPort()), "0", "70000", "");

            View login = steps.getItem(3).getView();
            // checkLogin leaves a valid login and password in place, which is why Connect can be
            // clicked straight after.
            checkLogin(root, login, cfg, "bad-login!", "");
            login.findViewById(R.id.validate).performClick();
            // The loader must be visible at once, before any idle time lets the connection run.
            assertEquals(View.VISIBLE, login.findViewById(R.id.loader).getVisibility());
            // Polls in 100 ms idle steps for at most 20 seconds; a timeout fails on the assertion
            // that follows rather than in the loop.
            long end = System.currentTimeMillis() + 20000;
            while (!form.isFinishing() && System.currentTimeMillis() < end) {
                AppRunner.idle(100);
            }
            assertTrue(form.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        } finally {
            dvr.close();
        }
    }

    // The system brings the form back after the process died in the background: its first step takes a name again.
    @Test
    public void phoneFormComesBackAfterProcessDeath() throws Exception {
        Ui.launch();
        // Opens AddActivity directly for board position 1, skipping the board path.
        Intent add = new Intent(RuntimeEnvironment.getApplication(), AddActivity.class).putExtra(AddActivity.sPosition, 1);
        // The checks run on the activity that AppRunner.restore returns, not on the first
        // instance.
        Activity form = AppRunner.restore(AppRunner.start(add));
        View root = form.getWindow().getDecorView();
        ViewPager pager = (ViewPager) form.findViewById(R.id.pager);
        // Only the first page is checked, reached as the pager's first child; no empty value is
        // tried here.
        checkStep(root, pager, pager.getChildAt(0), R.string.AddFormSiteNameErrorInfo, "Site 1", "bad-name!");
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletDialogShowsTheSameErrors() throws Exception {
        View root = firstRunDialog();
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        // firstRunDialog focused the pager, so its focused child is the page on screen; each
        // checkStep moves it on, and the next call therefore sees the next page.
        checkStep(root, pager, pager.getFocusedChild(), R.string.AddFormSiteNameErrorInfo, "Site 2", "bad-name!", "");
        checkStep(root, pager, pager.getFocusedChild(), 0, "127.0.0.1", "abc", "my host.lan", "");
        checkStep(root, pager, pager.getFocusedChild(), R.string.AddFormPortNameErrorInfo, "37777", "0", "70000", "");
        checkLogin(root, pager.getFocusedChild(), AppRunner.dvrConfig(), "bad-login!", "");
    }

    // Swiping past the port page to the login leaves the port unset: Connect takes the user back through the steps.
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletConnectAfterSwipingPastThePortGoesBackToTheSteps() throws Exception {
        View root = firstRunDialog();
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        // Passing only a good value checks the title, help and tick, then advances with Next.
        checkStep(root, pager, pager.getFocusedChild(), R.string.AddFormSiteNameErrorInfo, "Site 2");
        checkStep(root, pager, pager.getFocusedChild(), 0, "127.0.0.1");
        ((EditText) pager.getFocusedChild().findViewById(R.id.edit)).setText("37777");
        // The port is typed but Next is not clicked; the page is swiped straight to the login step
        // at index 3.
        pager.setCurrentItem(3, true);
        AppRunner.idle(300);
        View login = pager.getFocusedChild();
        Properties cfg = AppRunner.dvrConfig();
        ((EditText) login.findViewById(R.id.edit_login)).setText(cfg.getProperty("login"));
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(cfg.getProperty("password"));
        login.findViewById(R.id.validate).performClick();
        AppRunner.idle(300);
        // After Connect the pager is back on page 1, the address step, and Connect stays enabled
        // for another try.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(login.findViewById(R.id.validate).isEnabled());
    }

    /** The tablet's first-run add dialog, its pager focused as when the user taps the field (the dialog follows the focused page). */
    private static View firstRunDialog() throws Exception {
        View root = AppRunner.firstRunAddDialog().getDialog().getWindow().getDecorView();
        // Without focus getFocusedChild would return null, and the tests reach every page through
        // it.
        root.findViewById(R.id.pager).requestFocus();
        return root;
    }

    /** Each bad value shows the error icon (and text) and leaves Next disabled; the good one enables Next, which moves on. */
    private static void checkStep(View root, ViewPager pager, View page, int error, String good, String... bad) throws Exception {
        // Read before anything changes the page, so the final check can require exactly step + 1.
        int step = pager.getCurrentItem();
        checkTitleAndHelp(root, step);
        EditText edit = (EditText) page.findViewById(R.id.edit);
        View next = page.findViewById(R.id.validate);
        for (String value : bad) {
            // Setting the text alone runs the validation; Next's state and the icon are checked
            // right after, with no idle.
            edit.setText(value);
            assertFalse(value, next.isEnabled());
            assertIcon(page, R.drawable.form_icon_cross);
            if (error != 0) {
                // Compared as strings because getText returns a CharSequence.
                assertEquals(root.getContext().getString(error), ((TextView) page.findViewById(R.id.info)).getText().toString());
            }
        }
        // The tick is checked but Next's enabled state is not; the click below only moves the
        // pager if Next accepts it.
        edit.setText(good);
        assertIcon(page, R.drawable.form_icon_tick);
        next.performClick();
        // Idle time lets the page change settle before the pager index is read.
        AppRunner.idle(300);
        assertEquals(step + 1, pager.getCurrentItem());
    }

    /** A bad login or an empty password shows its error and keeps Connect disabled; valid ones enable it. */
    private static void checkLogin(View root, View page, Properties cfg, String... badLogins) throws Exception {
        // The login page always has index 3, whatever the pager reports.
        checkTitleAndHelp(root, 3);
        EditText login = (EditText) page.findViewById(R.id.edit_login);
        EditText pwd = (EditText) page.findViewById(R.id.edit_pwd);
        TextView loginInfo = (TextView) page.findViewById(R.id.info_login);
        for (String bad : badLogins) {
            login.setText(bad);
            assertEquals(root.getContext().getString(R.string.AddFormConnectLoginErrorInfo), loginInfo.getText().toString());
        }
        // A valid login with an empty password must show the password error and keep Connect
        // disabled.
        login.setText(cfg.getProperty("login"));
        pwd.setText("");
        assertEquals(root.getContext().getString(R.string.AddFormConnectPwdErrorInfo),
                ((TextView) page.findViewById(R.id.info_pwd)).getText().toString());
        assertFalse(page.findViewById(R.id.validate).isEnabled());
        pwd.setText(cfg.getProperty("password"));
        // Once both fields are valid, the login info changes from its error to the validate text.
        assertEquals(root.getContext().getString(R.string.AddFormConnectLoginValidateInfo), loginInfo.getText().toString());
        assertTrue(page.findViewById(R.id.validate).isEnabled());
    }

    /**
     * Indexed by step 0 to 3; the login step shows the form's default title rather than a title of
     * its own. HELP_TITLES uses the same indices.
     */
    private static final int[] TITLES = {R.string.AddFormSiteNameTitle, R.string.AddFormIpNameTitle,
            R.string.AddFormPortNameTitle, R.string.AddFormTitleDefault};
    private static final int[] HELP_TITLES = {R.string.AddFormSiteHelpTitle, R.string.AddFormIpHelpTitle,
            R.string.AddFormPortHelpTitle, R.string.AddFormCredentialHelpTitle};

    /** The step's title shows; its help button pops up the step's help, which the close button dismisses. */
    private static void checkTitleAndHelp(View root, int step) throws Exception {
        assertEquals(root.getContext().getString(TITLES[step]), ((TextView) root.findViewById(R.id.title)).getText().toString());
        root.findViewById(R.id.help).performClick();
        // ShadowDialog.getLatestDialog returns the help popup that the click just opened.
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(root.getContext().getString(HELP_TITLES[step]), ((TextView) help.findViewById(R.id.title)).getText().toString());
        help.findViewById(R.id.close).performClick();
        // Idle time lets the dismissal run before isShowing is checked.
        AppRunner.idle(100);
        assertFalse(help.isShowing());
    }

    private static void assertIcon(View page, int drawable) {
        ImageView icon = (ImageView) page.findViewById(R.id.valid_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Drawables are compared by constant state, because each getDrawable call returns a new
        // object.
        assertEquals(page.getResources().getDrawable(drawable).getConstantState(), icon.getDrawable().getConstantState());
    }
}
