package com.bridanix.merchant.wrappers.raysharp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.bradano.cctv.AppRunner;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.activities.dialogs.AddFormDialog;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.orman.mapper.Model;

import java.util.Properties;

import standin.dvr.DvrStandIn;

/** A tablet adds the RaySharp DVR through the help's "add a device" and the board's AddFormDialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class RaySharpTabletTest {

    @Test
    public void addFormDialogAddsDvrAtRaySharpPortAndBoardGoesLive() throws Exception {
        Properties cfg = AppRunner.dvrConfig();
        DvrStandIn dvr = DvrStandIn.start(cfg, 0, 0);
        try {
            AddFormDialog dialog = AppRunner.firstRunAddDialog();
            ViewPager pager = (ViewPager) dialog.getDialog().getWindow().getDecorView().findViewById(R.id.pager);
            // Focus makes getFocusedChild return the page on screen, which moves on after each
            // Next.
            pager.requestFocus();
            // The site, address and RaySharp port pages, in pager order; each value is confirmed
            // with Next, then idle time lets the page change.
            for (String value : new String[] {"Shop", "127.0.0.1", String.valueOf(dvr.raysharpPort())}) {
                View page = pager.getFocusedChild();
                ((EditText) page.findViewById(R.id.edit)).setText(value);
                page.findViewById(R.id.validate).performClick();
                AppRunner.idle(300);
            }
            View page = pager.getFocusedChild();
            ((EditText) page.findViewById(R.id.edit_login)).setText(cfg.getProperty("login"));
            ((EditText) page.findViewById(R.id.edit_pwd)).setText(cfg.getProperty("password"));
            // Connect logs in with the configured credentials.
            page.findViewById(R.id.validate).performClick();

            // The board starts again once the DVR is added.
            Activity again = AppRunner.next(15000);
            // Idle time lets the restarted board's tiles connect before their texts are read.
            AppRunner.idle(3000);
            assertEquals("0C", Model.fetchAll(Device.class).get(0).getmVendorUID());
            assertEquals(4, Model.fetchAll(Camera.class).size());
            // The screen's texts in layout order: the title, then "LIVE" before each camera name
            // "Shop - Cam NN".
            assertEquals("[CCTV, LIVE, Shop - Cam 01, LIVE, Shop - Cam 02, LIVE, Shop - Cam 03, LIVE, Shop - Cam 04]",
                    AppRunner.texts(again.getWindow().getDecorView()).toString());
        } finally {
            dvr.close();
        }
    }
}
