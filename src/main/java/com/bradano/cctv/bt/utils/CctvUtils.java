/*
 * Static helpers shared across the app. startMappingIfNeeded opens the SQLite file and starts the
 * ORM mapping session once, with the model entities in sEntities registered. Camera setup links a
 * camera to an already loaded equipment in the global CctvApp.sEquipmentList, and both
 * disconnectEquipments variants walk that same list. The rest are UI and launch helpers: a white
 * flash before starting an activity, a help dialog with a close callback, a screen-size tablet
 * check, a website launcher, and FlurryAgent session start and stop wrappers.
 */
package com.bradano.cctv.bt.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.models.Address;
import com.bradano.cctv.bt.models.BoardItem;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.models.DeviceSetting;
import com.bradano.cctv.bt.models.Equipment;
import com.bradano.cctv.bt.models.Image;
import com.bradano.cctv.bt.models.Sequence;

import org.orman.dbms.Database;
import org.orman.dbms.sqliteandroid.SQLiteAndroid;
import org.orman.mapper.MappingSession;
import org.orman.mapper.SchemaCreationPolicy;

public class CctvUtils {
    private static final String LOG_NAME = CctvUtils.class.getSimpleName();
    /**
     * The entities needed to have an active mapping session
     */
    private static Class[] sEntities = new Class[]{
            Address.class, BoardItem.class, Camera.class, Device.class,
            DeviceSetting.class, Equipment.class, Image.class, Sequence.class};

    private static final String sBradanoUrl = "http://www.appmaker.example";

    /**
     * Creating the db only if needed
     * @param context
     */
    public static void startMappingIfNeeded(Context context){
        try {
            // The mapping session is process-wide, so once start() has run, later calls skip all
            // of this.
            if (!MappingSession.isSessionStarted()) {
                // The file is opened and closed through DatabaseUtils before the ORM touches it.
                // The ORM below uses the same name and version with USE_EXISTING, so it expects
                // the tables to exist rather than creating them.
                DatabaseUtils databaseUtils = new DatabaseUtils(context, "cctv.sqlite3", null, 2);
                databaseUtils.getWritableDatabase();
                databaseUtils.close();

                Database db = new SQLiteAndroid(context, "cctv.sqlite3", 2);
                MappingSession.getConfiguration().setCreationPolicy(SchemaCreationPolicy.USE_EXISTING);

                MappingSession.registerDatabase(db);

                // Entities are registered after the database and before start().
                for(Class cls : sEntities){
                    MappingSession.registerEntity(cls);
                }
                MappingSession.start();
            }
        } catch (Exception e) {
            // A failure is only printed and the caller is not told. If start() was not reached,
            // the check above lets the next call try again.
            e.printStackTrace();
        }
    }

    /**
     * Sets the vendor type on the camera and returns the same instance. The equipment is replaced
     * only when the camera has none or its equipment has a null login token. In that case the
     * first entry in CctvApp.sEquipmentList whose id equals eqId is used; for example, eqId 3 with
     * entries of ids 1 and 3 links the second. With no match or a null list, the camera keeps
     * whatever equipment it had, possibly null.
     */
    public static Camera sInitCameraWithEquipmentId(Camera cam, int eqId, Device.Type vendor) {
        cam.setmDeviceType(vendor);
        Equipment eq = cam.getmEquipment();
        if (eq == null || eq.getLoginToken() == null) {
            // Map Camera to equipment
            if(CctvApp.sEquipmentList != null){
                for(Equipment e : CctvApp.sEquipmentList){
                    if(e != null && e.getmId() == eqId){
                        cam.setmEquipment(e);
                        break;
                    }
                }
            }
        }
        return cam;
    }

    public static void startAnalyticsIfNeeded(Context context){
        FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
    }

    public static void stopAnalyticsIfNeeded(Context context){
        FlurryAgent.onEndSession(context);
    }

    /**
     * Flashes a white view over the root view, then starts the intent if any
     */
    public static void flashAnimation(final Context context, final ViewGroup rootView, final Intent intent){
        // The white overlay is added as the last child, so it draws above the existing children of
        // rootView while it fades in.
        final View flashView = new View(context);
        flashView.setBackgroundColor(Color.WHITE);
        flashView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(flashView);

        final Animation animationFadeIn = AnimationUtils.loadAnimation(context, R.anim.short_fade_in);
        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation ) {
                // The overlay is hidden before the launch, so the next activity starts only after
                // the fade-in completes. With a null intent, the flash is all that happens.
                flashView.setVisibility(View.GONE);
                if(intent != null) {
                    context.startActivity(intent);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flashView.startAnimation(animationFadeIn);
    }


    public interface HelpDialogListener {
        void onDialogClosed();
    }

    /**
     * @param context
     * @param title
     * @param content
     * @param listener notified when the dialog is closed, may be null
     */
    public static void showHelpDialog(final Context context, String title, String content, final HelpDialogListener listener) {
        // The layout must contain views with ids title, content and close, and each one is used
        // without a null check.
        final Dialog helpDialog = new Dialog(context, R.style.HelpDialogTheme);
        helpDialog.setContentView(R.layout.help_dialog);

        TextView txtTitle = (TextView) helpDialog.findViewById(R.id.title);
        TextView txtContent = (TextView) helpDialog.findViewById(R.id.content);
        ImageButton close = (ImageButton) helpDialog.findViewById(R.id.close);


        txtTitle.setText(title);
        txtContent.setText(content);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener runs before the dialog is cancelled, and only from the close
                // button; closing the dialog any other way does not call it.
                if(listener != null){
                    listener.onDialogClosed();
                }
                helpDialog.cancel();
            }
        });
        helpDialog.show();
    }

    public static boolean isTablet(Activity context) {
        try {
            // Masks the size bits out of screenLayout. Only LARGE and XLARGE count as a tablet, so
            // SMALL, NORMAL and UNDEFINED return false.
            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            return (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        } catch (Throwable th) {
            // Any error while reading the configuration is treated as a phone.
            return false;
        }
    }

    public static void showWebsite(Context context, boolean bradano){
        String link;
        if(bradano){
            link = sBradanoUrl;
        } else {
            // The switch always gets BRIDANIX here, so only the default branch runs.
            switch(DeclinationType.valueOf("BRIDANIX")){
                case BTICINO:
                    link = context.getString(R.string.InfoLinkbticino);
                    break;
                case URA:
                    link = context.getString(R.string.InfoLinkura);
                    break;
                case HDL:
                    link = context.getString(R.string.InfoLinkhdl);
                    break;
                default:
                    link = context.getString(R.string.InfoLinklegrand);
                    break;
            }
        }
        // The chosen link is opened with ACTION_VIEW, and Android throws if no activity can handle
        // it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(browserIntent);
    }
	/*
	 * Disconnect all equipments and clear the list
	 */
	public static void disconnectEquipments() {
		if(CctvApp.sEquipmentList != null && CctvApp.sEquipmentList.size() > 0)
		{
			// Each equipment is disconnected before the list is emptied. A null entry would throw
			// and leave the list uncleared.
			for (Equipment equipment : CctvApp.sEquipmentList)
			{
                DebugUtils.logd("trololo", "disconnect equipment");
				equipment.disconnect();
			}
			CctvApp.sEquipmentList.clear();
		}
	}
	/**
	 * Disconnects only the equipments whose device vendor matches type. Nothing is removed from the
	 * list. A null device on any equipment throws.
	 */
	public static void disconnectEquipments(Device.Type type) {
		if(CctvApp.sEquipmentList != null && CctvApp.sEquipmentList.size() > 0)
		{
			for (Equipment equipment : CctvApp.sEquipmentList)
			{
                // The vendor is looked up from the device's vendor UID on every pass and compared
                // to type with ==. Each comparison is logged, whether it matches or not.
                Device.Type vendor = Device.Type.getTypeForVendorUID(equipment.getmDevice().getmVendorUID());
                DebugUtils.logd("NETWORK", "type [" + type + "] vendor [" + vendor + "]");
                if (vendor == type)
                {
                    DebugUtils.logd("NETWORK", "disconnect equipment");
					equipment.disconnect();
				}
			}
		}
	}

}
