/*
 * Shows one page of a camera board as a grid of slots, each a ViewFlipper whose displayed child is
 * the slot's state: empty, no signal, live stream, delete icon or add icon. updateCurrentStep
 * picks each slot's state from the page's BoardItem and the editable flag, and changeFlipperState
 * switches the flipper, wires its buttons and starts or stops stream work. Streaming runs in
 * stages through updateLiveInfoLabel: mode 0 prepares the camera and connects its equipment, mode
 * 1 inflates a surface view and starts the live stream, and mode 2 attaches that surface once
 * onStreamStarted reports success. Failed streams or logins switch slots to the no-signal view,
 * whose tap retries. Slot index is the shared key across mPageBoard, mCamera, mSurfaceView and the
 * mViewGroup list, and mViewGroup exists only after createStreamViewHolder has run from onResume.
 */
package com.bradano.cctv.bt.activities.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.BoardActivity;
import com.bradano.cctv.bt.activities.SequencesActivity;
import com.bradano.cctv.bt.activities.abstractions.BaseFragment;
import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.activities.interfaces.StreamListener;
import com.bradano.cctv.bt.models.BoardItem;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.bradano.cctv.bt.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

import org.orman.mapper.exception.UnableToPersistDetachedEntityException;

/**
 * This fragment represents the actual board, i.e. one page of the whole application
 *
 */
public final class BoardFragment extends BaseFragment implements StreamListener,
        ConnectionListener {

    private static final String KEY_ADD = "BoardFragment:Add";
    /**
     * These ids are flipper child positions, because changeFlipperState passes the state straight
     * to setDisplayedChild and getChildAt, so each value must match the child order in the slot
     * layout.
     */
    public static final int EMPTY_VIEW_ID = 0;
    public static final int STREAM_VIEW_ID = 2;
    private static final int EDITABLE_WITH_ITEM_VIEW_ID = 3;
    private static final int EDITABLE_WITHOUT_ITEM_VIEW_ID = 4;
    public static final int NO_SIGNAL_VIEW_ID = 1;
    /** The surface list view. */
    private SparseArray<View> mSurfaceView = null;
    /** The page board. */
    private SparseArray<BoardItem> mPageBoard;
    /** The camera. */
    private SparseArray<Camera> mCamera;
    /** The fade in animation. */
    private Animation mFadeInAnimation;
    /** The fade out animation. */
    private Animation mFadeOutAnimation;
    /** The view of the page */
    private View mRootLayout;
    /** The index of the page in the ViewPager stack */
    private int mIndex;
    /** Caching the viewGroup enable avoiding iterating at each step of the process */
    private List<ViewGroup> mViewGroup;

    /**
     * Instantiates a new board fragment.
     */
    public BoardFragment () {
    }

	/**
	 * Board fragment constructor
	 * @param index The page index in the ViewPager stack
	 * @param board A copy of the board, enabling tasks to be safely performed when swiping occur
	 */
    public BoardFragment(int index, SparseArray<BoardItem> board) {
        // The array is kept as passed, and its keys are slot positions on the page, since
        // updateCurrentStep reads mPageBoard.get(i) for slot i.
        mPageBoard = board;
        mIndex = index;


    }

    /**
     * Read by the add-camera listener so the activity knows which page the new camera belongs to.
     */
    public int getPageIndex() {
        return mIndex;
    }

	@Override
	public void onResume() {
		super.onResume();
		
		// The catch covers lifecycle calls that arrive while views or arrays are still null.
		try {
		    // On first resume mSurfaceView is null, and onPause leaves it empty, so every resume
		    // after a pause rebuilds the slot list and the text labels.
		    if (mSurfaceView == null || mSurfaceView.size() <= 0) createStreamViewHolder();
		    // must call resume for all GLSurfaceView
		    resumeStreamView();
		} catch (NullPointerException ne) { // fragment was not actually attached to an activity
            DebugUtils.logd("trololo","onResume :: NullPointerException ... "+ne.getMessage());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		try {
		    // must call pause for all GLSurfaceView
		    pauseStreamView();
		    // Dropping every cached surface view here means mode 1 of updateLiveInfoLabel inflates
		    // fresh ones after the next resume.
		    clearStreamedView(false);
		} catch (NullPointerException ne) { // fragment was not actually attached to an activity
            DebugUtils.logd("trololo","onPause :: NullPointerException ... "+ne.getMessage());
		}
	}

	/**
	 * Resumes the stream view.
	 */
	private void resumeStreamView() {
	    // Keys are slot indices, so entries are read by position with keyAt, and every stored view
	    // is cast to GLSurfaceView.
	    for (int counter = 0, k = mSurfaceView.size(); counter < k; counter++) {
            GLSurfaceView view = (GLSurfaceView) mSurfaceView.get(mSurfaceView.keyAt(counter));
            if (view != null) view.onResume();
        }
	}

	/**
	 * Pauses the stream view
	 */
	private void pauseStreamView() {
	    // mSurfaceView can be null here after clearStreamedView(true), so it is checked before the
	    // loop.
	    if (mSurfaceView != null) {
    	    for (int counter = 0, k = mSurfaceView.size(); counter < k; counter++) {
                GLSurfaceView view = (GLSurfaceView) mSurfaceView.get((mSurfaceView.keyAt(counter)));
                if (view != null) view.onPause();
            }
	    }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDetach() {
		Log.d("DEBUG_CCTV", "onDetach....");
		super.onDetach();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is kept so createStreamViewHolder can look up the slot layouts; until this
		// runs, that method returns early.
		mRootLayout = inflater.inflate(R.layout.board_page_grid, null);

        mFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
		
		return mRootLayout;
	}
	
	/**
	 * Initialize the stream holder in the pager
	 */
	private void createStreamViewHolder() {
	    // Before onCreateView there is no layout to search, so the arrays and mViewGroup are left
	    // as they were.
	    if (mRootLayout == null) return;

        try {
            // We keep in hand an array of camera in order to be able to acces them easily
            if (mCamera == null)
                mCamera = new SparseArray<Camera>(CctvApp.MAX_ITEM_BY_PAGE);

            // Create holders for streamed data. Stream will always be displayed in those views
            if (mSurfaceView == null || mSurfaceView.size() <= 0)
                mSurfaceView = new SparseArray<View>(CctvApp.MAX_ITEM_BY_PAGE);
            // A new list on every call keeps it tied to the current root layout rather than views
            // from an earlier one.
            mViewGroup = new ArrayList<>();

            // Each R.id field board_item_0 up to board_item_(MAX_ITEM_BY_PAGE - 1) is looked up by
            // reflection; a missing field ends the loop through the empty catch, leaving the list
            // shorter than the page.
            for (int i = 0; i < CctvApp.MAX_ITEM_BY_PAGE; i++) {
                // Looking up the item layouts by their resource name
                int layoutResourceId = R.id.class.getField("board_item_" + i).getInt(null);
                ViewGroup viewGroup = (ViewGroup) mRootLayout.findViewById(layoutResourceId);

                // The list position equals the slot index, which updateCurrentStep,
                // onStreamStarted, onStreamFailed and onConnectionFinish rely on when they call
                // mViewGroup.get(index).
                mViewGroup.add(i, viewGroup);

                // Manage live info
                TextView live = (TextView) viewGroup.findViewById(R.id.board_live_info);
                TextView connect = (TextView) viewGroup.findViewById(R.id.board_live_connect);
                TextView error = (TextView) viewGroup.findViewById(R.id.board_live_info_error);
                // Each label is optional in the slot layout; its text is set once here, and
                // updateLiveInfoLabel later toggles only visibility and animation.
                if (live != null)
                    live.setText(getString(R.string.BoardItemStreamInfoLive).toUpperCase());
                if (connect != null)
                    connect.setText(getString(R.string.BoardItemStreamInfoConnecting).toUpperCase());
                if (error != null)
                    error.setText(getString(R.string.BoardItemStreamInfoError).toUpperCase());
            }

        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
	}

	/**
	 * Updates all elements of the current layout in order to diplay either
	 * 	1/ the error view
	 * 	2/ the video stream
	 * 	3/ the (no_item + editable icon) or the (empty + editable icon) view
	 *
	 * @param editableMode indicate whether the pageBoard should be editable or not
	 * @param forcedStep an integer value indicating the step to force.
	 * @param forcedPosition position to force in order to used the forcedSteps.
	 * Use -1 to apply to all items
	 *
	 */
	public void updateCurrentStep(boolean editableMode, int forcedStep, int forcedPosition) {
        // A whole-page refresh outside edit mode, such as updateCurrentStep(false, -1, -1), drops
        // every cached surface view so each stream is re-inflated.
        if (forcedPosition == -1 && !editableMode){
            // Clear streamed view
            clearStreamedView(false);
        }

		// We loop and try to layout current page
        for (int i = 0, k = mViewGroup.size(); i < k; i++) {
            // applying specific step to only one item if specified
            if (forcedPosition != -1 && forcedPosition != i) continue;

            ViewGroup viewGroup	= mViewGroup.get(i);

            // Slots whose layout was not found, or pages whose board is not set, are left
            // untouched.
            if (viewGroup != null && mPageBoard != null) {

                // changeFlipperState calls findViewById on the view it receives, which returns
                // that view itself when the ids match, so passing the flipper directly works.
                final ViewFlipper flipper = (ViewFlipper) viewGroup.findViewById(R.id.boardItemViewFlipper);
                if (flipper == null) continue;

                // Board entries are read by slot position, so a slot with no key or a null value
                // counts as empty.
                final BoardItem item = mPageBoard.get(i);
                TextView camName = (TextView) viewGroup.findViewById(R.id.board_item_name);

                // display either the specific forcedStep or the actual item state
                if (item == null || item.getmCamera() == null) {
                    // Empty slots pass index -1, so a forced STREAM_VIEW_ID shows the stream child
                    // but starts nothing, because that case breaks on index -1.
                    if (forcedStep != -1) changeFlipperState(flipper, null, -1, forcedStep);
                    else if (editableMode) changeFlipperState(flipper, null, i, EDITABLE_WITHOUT_ITEM_VIEW_ID);
                    else changeFlipperState(flipper, null, -1, EMPTY_VIEW_ID);

                    // no cam in here, reset cam name
                    if (camName != null) camName.setText("");
                } else {
                    // display stream depending on editable mode
                    if (forcedStep != -1)
                        changeFlipperState(flipper, item.getmCamera(), i, forcedStep);
                    else if (editableMode) {
                        // In edit mode a filled slot shows the delete icon, unless the activity
                        // already lists its item for removal, in which case it shows the add icon
                        // and hides the name.
                        int state = EDITABLE_WITH_ITEM_VIEW_ID;

                        List<BoardItem> itemsRemovable = ((BoardActivity)getActivity()).getRemovableItems();

                        if (itemsRemovable != null && itemsRemovable.contains(item)) {
                            state = EDITABLE_WITHOUT_ITEM_VIEW_ID;

                            if (camName != null) camName.setVisibility(View.GONE);
                        }
                        changeFlipperState(flipper, item.getmCamera(), i, state);
                    } else {
                        // Restores the name hidden in edit mode for items queued for removal.
                        if (camName != null) camName.setVisibility(View.VISIBLE);
                        changeFlipperState(flipper, item.getmCamera(), i, STREAM_VIEW_ID);
                    }

                    if (camName != null) {
                        // Forced steps blank the name, so a slot retried from no signal shows no
                        // name until the next unforced refresh.
                        camName.setText(forcedStep != -1 ? "" : item.getmCamera().getmName());
                    }
                }

                // Removes children still animating out so the newly chosen child shows without the
                // old one lingering.
                flipper.clearDisappearingChildren();
            }
        }
	}
	
	/**
	 * Change the state of flipper in order to give dynamic images to the user
	 * 	
	 * @param state the state of the viewFlipper
	 */
	private void changeFlipperState(ViewGroup parentViewGroup, final Camera camera, final int index, int state) {
        debugCamera(camera,"changeFlipperState "+index+" "+state);

        // State changes are dropped unless the fragment is resumed and its activity is alive,
        // since the cases below touch views and the activity.
        if (getActivity() == null || getActivity().isFinishing() || !isResumed()) return;

        ViewFlipper flipper = (ViewFlipper) parentViewGroup.findViewById(R.id.boardItemViewFlipper);

        if (flipper == null) return;

        // do not re-set the view flipper to the same position
        if (flipper.getDisplayedChild() != state) flipper.setDisplayedChild(state);

		switch (state) {
			case STREAM_VIEW_ID : // Display video stream
                // Empty slots arrive with index -1 or a null camera, and nothing is started for
                // them.
                if (camera == null || index == -1)  break;

                ViewGroup child = (ViewGroup) flipper.getChildAt(state);

                // Mode 0 begins the connect, inflate and stream sequence for this slot.
                updateLiveInfoLabel(child, camera, 0, index);
				break;
				
			case NO_SIGNAL_VIEW_ID : // Display no_signal icon
				// Setting icon click events listeners
                RelativeLayout noSignalLayout = (RelativeLayout)((ViewGroup)flipper.getChildAt(state)).findViewById(R.id.no_signal_layout);
                if (noSignalLayout != null) {
                    // A tap clears every cached surface view on the page, then forces the stream
                    // step for this slot only; for example a tap on slot 2 runs
                    // updateCurrentStep(false, STREAM_VIEW_ID, 2).
                    noSignalLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // rebuild the map of surface views
                            if (mSurfaceView == null) {
                                mSurfaceView = new SparseArray<View>(CctvApp.MAX_ITEM_BY_PAGE);
                            }
                            // retry to stream live video
                            clearStreamedView(false);
                            updateCurrentStep(false, STREAM_VIEW_ID, index);
                        }
                    });
                }
                break;
				
			case EDITABLE_WITH_ITEM_VIEW_ID : // Display delete icon

                // cut all stream
                closeStream(camera);

				// Setting click event listener for icon
				ImageButton delete_btn = (ImageButton) ((ViewGroup)flipper.getChildAt(state)).findViewById(R.id.board_delete);
                if (delete_btn != null) {
                    delete_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The actual removal waits for confirmation in deleteStream.
                            deleteStream(flipper, index);
                        }

                    });
                }
				break;
				
			case EDITABLE_WITHOUT_ITEM_VIEW_ID : // Display add equipment icon
				Log.d("CCTV2","EDITABLE WITHOUT ITEM VIEW ID at "+index);
				// Setting icon click events listeners
				ImageButton addbtn = (ImageButton) ((ViewGroup)flipper.getChildAt(state)).findViewById(R.id.add_cam_btn);
                if (addbtn != null) {
                    addbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both the page index and the slot index are passed so the activity
                            // knows where the new camera goes.
                            if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof BoardActivity)
                                ((BoardActivity) getActivity()).startAddEquipementActivity(getPageIndex(), index);
                        }
                    });
                }
                break;
				
			default : // stop all streaming tasks when stream view is not displayed
				// Covers EMPTY_VIEW_ID and any unmatched value; with a null camera, as for empty
				// slots, stopAllTasks does nothing.
				stopAllTasks(camera);
				break;
		}
	}

    private void stopAllTasks(Camera camera) {
        if (camera != null) {
            debugCamera(camera,"stopAllTasks ");
            DebugUtils.logd("trololo","stopAllTasks .... "+camera.getmDeviceType());
            // The stream is closed only when the camera has equipment, after its tasks have been
            // stopped.
            camera.stopAllTasks();
            if (camera.getmEquipment() != null) closeStream(camera);
        }
    }

    /**
     * Mode 0 shows the blinking connecting label and prepares the camera, 1 inflates the surface
     * and starts the stream, 2 swaps to the live label once frames arrive, and -1 hides both
     * labels.
     */
    private void updateLiveInfoLabel(ViewGroup viewGroup, Camera camera, int mode, int index) {
            debugCamera(camera,"updateLiveInfoLabel "+camera+" "+index+" "+mode);
            // Streaming callbacks can land after the fragment is paused or detached, so every mode
            // is skipped unless the fragment is resumed and the slot exists.
            if (getActivity() == null || getActivity().isFinishing() || !isAdded() || !isResumed() || viewGroup  == null) return;

            TextView live       = (TextView) viewGroup.findViewById(R.id.board_live_info);
            TextView connect    = (TextView) viewGroup.findViewById(R.id.board_live_connect);

            if (live == null || connect == null)    return;

            switch (mode){
                case 0 : // connecting
                    connect.clearAnimation();
                    live.setVisibility(View.GONE);

                    // A 500 ms fade-out repeated in reverse forever makes the label pulse, one
                    // full cycle per second.
                    Animation blink = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

                    blink.setDuration(500);
                    blink.setRepeatMode(Animation.REVERSE);
                    blink.setRepeatCount(Animation.INFINITE);

                    connect.startAnimation(blink);

                    connect.setVisibility(View.VISIBLE);

                    // The board item's camera is reinitialized from its equipment id and the
                    // device type found from the vendor UID, and the result is what later stages
                    // read from mCamera under the slot index.
                    Device.Type type = Device.Type.getTypeForVendorUID(camera.getmEquipment().getmDevice().getmVendorUID());
                    Camera initializedCamera = CctvUtils.sInitCameraWithEquipmentId(camera, camera.getmEquipment().getmId(), type);
                    mCamera.put(index, initializedCamera);
                    ((BoardActivity) getActivity()).setPagerSwipeEnabled(true);

                    // Connect equipments
                    connectEquipementIfNeeded(index);
                    break;

                case 1 : // connected, start the stream

                    LinearLayout video_view = (LinearLayout) viewGroup.findViewById(R.id.video_view);

                    if (video_view != null) {
                        video_view.setBackgroundResource(R.color.transparent);
                        Log.d("DEBUG_CCTV", (mCamera.get(index) != null) +"");

                        // Mode 1 needs the camera stored by mode 0; without it the slot goes to no
                        // signal.
                        if (mCamera.indexOfKey(index) >= 0 && mCamera.get(index) != null) {
                            // The surface is inflated once per slot and reused until
                            // clearStreamedView; the index tag lets mode 2 check with
                            // findViewWithTag whether it is already attached.
                            if (mSurfaceView.indexOfKey(index) < 0 || mSurfaceView.get(index) == null) {
                                View surfaceView = inflateView(getActivity(), mCamera.get(index), video_view, false, index);
                                surfaceView.setTag(index);
                                mSurfaceView.put(index, surfaceView);
                            }

                            // This timed event is ended in onStreamStarted or onStreamFailed.
                            FlurryAgent.logEvent("Connect_Live_Time", true);

                            if (needConnectEquipment(index))
                                connectEquipementIfNeeded(index);

                            // This fragment is the stream listener, so the outcome arrives through
                            // onStreamStarted or onStreamFailed with the same slot index.
                            mCamera.get(index).startLiveStream(this, index, mSurfaceView.get(index));


                            mSurfaceView.get(index).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Start full screen activity
                                    if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof BoardActivity) {
                                        // The fullscreen position is the tapped slot's rank among
                                        // filled slots; with keys 0 to 3 and slot 1 null, a tap on
                                        // slot 2 gives ids for slots 0, 2 and 3 and finalIndex 1.
                                        List<Integer> boardItemsIdentifierList = new ArrayList<Integer>(CctvApp.MAX_ITEM_BY_PAGE);
                                        int realIndex = -1;
                                        int finalIndex = 0;
                                        int currentIndex = finalIndex;

                                        for (int i = 0, k = mPageBoard.size(); i < k; i++) {
                                            BoardItem item = mPageBoard.get(mPageBoard.keyAt(i));
                                            if (item != null) {
                                                boardItemsIdentifierList.add(item.getmId());
                                                realIndex++;
                                            }

                                            // currentIndex counts array positions, so it equals
                                            // the slot index only when the board's keys run 0, 1,
                                            // 2 in order.
                                            if (currentIndex == index) {
                                                finalIndex = realIndex;
                                            }

                                            currentIndex++;
                                        }
                                        ((BoardActivity) getActivity()).startFullscreenActivity(boardItemsIdentifierList, finalIndex);
                                    }
                                }
                            });
                        } else {
                            onStreamFailed(index);
                        }

                        // re-enable swiping once every camera has its surface view
                        if (mSurfaceView.size() == mCamera.size())
                            ((BoardActivity) getActivity()).setPagerSwipeEnabled(true);
                    }
                    break;

                case 2 : // Live

                    ViewGroup liveVideoView = (ViewGroup) viewGroup.findViewById(R.id.video_view);

                    if (liveVideoView != null) {
                        // The background turns black once frames arrive, replacing the transparent
                        // one set in mode 1.
                        liveVideoView.setBackgroundResource(R.color.black);
                        if (mSurfaceView != null && mSurfaceView.indexOfKey(index) >= 0) {
                            try {
                                // addView throws IllegalStateException if the surface already has
                                // a parent, and that case is treated as a failed stream.
                                if ( liveVideoView.findViewWithTag(index) == null) liveVideoView.addView(mSurfaceView.get(index));

                                connect.clearAnimation();
                                connect.setVisibility(View.GONE);
                                live.setVisibility(View.VISIBLE);
                            } catch (IllegalStateException se) {
                                onStreamFailed(index);
                                se.printStackTrace();
                            }
                        }
                    }
                    break;
                // Hides both labels and stops the blink.
                case -1 :
                    connect.clearAnimation();
                    live.setVisibility(View.GONE);
                    connect.setVisibility(View.GONE);
                    break;
            }

    }

    /**
     * Only null-camera notices and DAHUA devices are logged.
     */
    private static void debugCamera(Camera camera, String text) {
        if (camera == null) {
            Log.d("DEBUG_CCTV","NOTIFY : "+ text);
        } else if (SequencesActivity.getDeviceType(camera)== Device.Type.DAHUA) {
            Log.d("DEBUG_CCTV", text);
        }
    }

    /**
     * Display aler dialog so that user can confirm the deletion of a camera stream
     * 
     * @param flipper The viewFlipper of the board_item containing the BoardItem to be removed
     * @param index The board_item index in the ViewPager stack
     */
    private void deleteStream(final ViewFlipper flipper, final int index) {
        debugCamera(mCamera.get(index), "deleteStream " + index);

        // The name label is a sibling of the flipper, so it is found through the flipper's parent.
        final ViewGroup parent = (ViewGroup) flipper.getParent();
        final TextView camName = ((TextView) parent.findViewById(R.id.board_item_name));
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
 
        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.BoardDeleteStreamTitle));
 
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.BoardDeleteStreamContent));
 
        // On pressing validate button
        alertDialog.setPositiveButton(getString(R.string.BoardDeleteStreamValidate), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
	        	// Removing item from board
				try {
					// The item is read when the user confirms, not when the dialog opened.
					BoardItem itemToRemove = mPageBoard.get(index);
					
					if (camName != null) camName.setText("");
					// The slot switches to the add icon at once, while the removal itself is left
					// to the activity.
					changeFlipperState(flipper, null, index, EDITABLE_WITHOUT_ITEM_VIEW_ID);

                    if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof BoardActivity)
                        ((BoardActivity) getActivity()).boardItemToBeRemove(itemToRemove);


				} catch (UnableToPersistDetachedEntityException e) {
				} 
				// The dialog is dismissed even when the removal throws.
				dialog.cancel();
            }
        });
 
        // on pressing cancel button
        alertDialog.setNegativeButton(getString(R.string.BoardDeleteStreamCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
 
        // Showing Alert Message
        alertDialog.show();
    }
    
    /**
     * Cut the stream of the given camera
     * 
     * @param cam the camera whose stream is to be closed
     */
    private void closeStream(Camera cam) {
        debugCamera(cam,"closeStream ");
        if (cam != null)
            cam.closeStream();
    }

    public void closeRaysharpStreams() {
        // Nothing is closed unless the page has items and cameras were prepared.
        if (mPageBoard == null || mPageBoard.size() <= 0 || mCamera == null) return;
        for(int i=0, j=mPageBoard.size(); i < j; i++) {
            // Board items are read with i as the key, so only keys 0 to size - 1 are visited.
            BoardItem item = mPageBoard.get(i);
            if (item != null && item.getmCamera() != null) {
                Camera camera = item.getmCamera();
                Device.Type type = Device.Type.getTypeForVendorUID(camera.getmEquipment().getmDevice().getmVendorUID());
                // Each camera is reinitialized as in mode 0 so the stream closed is the one that
                // mode opened.
                camera = CctvUtils.sInitCameraWithEquipmentId(camera, camera.getmEquipment().getmId(), type);
                // Only RAYSHARP streams are closed here; other device types are left running.
                if (type == Device.Type.RAYSHARP) this.closeStream(camera);
            }
        }

        if (mCamera != null) mCamera.clear();
        // With mCamera null, later connection checks return early, and createStreamViewHolder
        // allocates a new array on the next resume.
        mCamera = null;
    }
    
    /**
     * true leaves mSurfaceView null, while false leaves an empty array so later put calls still
     * work.
     */
    private void clearStreamedView(boolean removeList) {
        if (mSurfaceView != null) {
            for (int idx = 0, k = mSurfaceView.size(); idx < k; idx++) {
                // Each entry is nulled before clearing so no slot keeps a reference to its view.
                mSurfaceView.put(mSurfaceView.keyAt(idx), null);
            }

            mSurfaceView.clear();
        }

        if (removeList) {
            mSurfaceView = null;
        } else {
            mSurfaceView = new SparseArray<View>(CctvApp.MAX_ITEM_BY_PAGE);
        }
    }

	@Override
	public void onStreamStarted(Object result, final int index) {
		FlurryAgent.endTimedEvent("Connect_Live_Time");
		
		// Callbacks for slots without a layout are ignored after the timed event is closed.
		if (mViewGroup == null || mViewGroup.get(index) == null) 
			return;
		
        // The live token is stored on the camera at this slot so later stream calls can use it.
        if (mCamera != null) {
            for (int idx = 0, k = mCamera.size(); idx < k; idx++) {
                if (mCamera.keyAt(idx) == index) {
                    Camera cam = mCamera.get(mCamera.keyAt(idx));

                    if (cam != null) cam.setLiveToken(result);
                }
            }
        }

		// The label update is posted to the UI thread, and it is skipped if the fragment is no
		// longer resumed when the callback arrives.
		if (getActivity() != null && !getActivity().isFinishing() && isResumed()) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
						// Setting correct stream view answer
						updateLiveInfoLabel(mViewGroup.get(index), null, 2, index);
				}
			});
		}
	}

	@Override
	public void onStreamFailed(final int index) {
		FlurryAgent.endTimedEvent("Connect_Live_Time");
		
		// Index -1 marks an empty slot and has no view to update.
		if (mViewGroup == null || index == -1) return;
		
        if (mCamera != null) {
            for (int idx = 0, k = mCamera.size(); idx < k; idx++) {
                if (mCamera.keyAt(idx) == index) {
                    Camera cam = mCamera.get(mCamera.keyAt(idx));

                    // Clearing the token marks this slot's stream as not running.
                    if (cam != null) cam.setLiveToken(null);
                }
            }
        }

		// The flipper is looked up before the UI-thread hop and handed to changeFlipperState
		// directly.
		final ViewFlipper flipper = (ViewFlipper) mViewGroup.get(index).findViewById(R.id.boardItemViewFlipper);
		
		if (getActivity() != null && !getActivity().isFinishing() && isResumed()) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					BoardItem boardItem = mPageBoard.get(index);
					// The no-signal state installs the tap-to-retry listener for this slot.
					changeFlipperState(flipper, (boardItem != null) ? boardItem.getmCamera() : null, index, NO_SIGNAL_VIEW_ID);
				}
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Connects the equipment of the camera at the given index if it has no login token yet,
	 * otherwise starts its stream directly.
	 */
	private void connectEquipementIfNeeded(final int index) {
		// Without a login token a connection is started; its result comes back through
		// onConnectionFinish with the same index.
		if (needConnectEquipment(index)) {
		    CctvApp.sConnectEquipments(BoardFragment.this, mCamera.get(index).getmEquipment(), index);
		} else {
			// connection ready
            debugCamera(mCamera.get(index),"connectEquipmentIfNeeded "+index);
			// Already logged in, so the slot moves straight to mode 1 and starts streaming.
			updateLiveInfoLabel(mViewGroup.get(index), mCamera.get(index), 1, index);
		}
	}

	/**
	 * Returns false while the fragment is not resumed, so no connection is started then.
	 */
	private boolean needConnectEquipment(int index) {
		return (getActivity() != null && !getActivity().isFinishing() && isResumed() && mCamera != null
                && mCamera.indexOfKey(index) >= 0
				&& mCamera.get(index) != null
				&& mCamera.get(index).getLoginToken() == null);
	}

	@Override
	public void onConnectionFinish(Object[] token, int index) {

		// Late results for slots whose camera was cleared, for example after closeRaysharpStreams,
		// are ignored.
		if (mCamera == null || mCamera.indexOfKey(index) < 0
				|| mCamera.get(index) == null)
			return;

        debugCamera(mCamera.get(index),"onConnectionFinish "+token+" "+index);

		// Success needs both values: token[0] is the login token and token[1] is the channel
		// count, read as an Integer.
		if (token != null && token[0] != null && token[1] != null)  {
			for (int camIdx = 0; camIdx < mCamera.size(); camIdx++) {

                int key = mCamera.keyAt(camIdx);

				// One login serves every slot on the same equipment: if slots 0 and 2 share an
				// equipment id, a result for slot 0 updates both and moves each to mode 1.
				if (key == index
                        || (mCamera.get(key) != null && mCamera.get(index) != null
                                && mCamera.get(key).getmEquipment().getmId() == mCamera.get(index).getmEquipment().getmId())) {
					
					mCamera.get(key).getmEquipment().setConnecting(false);
					mCamera.get(key).setLoginToken(token[0]);
					mCamera.get(key).getmEquipment().getConnectionHandler().setChannelCount((Integer) token[1]);

                    // Slots without a layout get the token but no label update.
                    if (mViewGroup.get(key) != null) {
    					updateLiveInfoLabel(mViewGroup.get(key), mCamera.get(key), 1, key);
                    }
				}
			}
		} else { // connection failed
			// On failure only this camera's token is cleared, but each filled slot visited below
			// is forced to the no-signal view.
			mCamera.get(index).setLoginToken(null);
			for (int pageIdx = 0; pageIdx < mPageBoard.size(); pageIdx++) {
				BoardItem boardItem = null;
				if (mPageBoard.indexOfKey(pageIdx) >= 0) {
					boardItem = mPageBoard.get(mPageBoard.keyAt(pageIdx));
				}
				if (boardItem != null) {
					updateCurrentStep(false, NO_SIGNAL_VIEW_ID, pageIdx);
				}
			}
		}
	}
}
