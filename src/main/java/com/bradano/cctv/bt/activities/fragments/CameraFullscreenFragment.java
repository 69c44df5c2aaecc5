package com.bradano.cctv.bt.activities.fragments;

import android.content.res.Configuration;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.CameraActivity;
import com.bradano.cctv.bt.activities.abstractions.BaseFragment;
import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.bradano.cctv.bt.utils.PTZOrder;

/**
 * Fullscreen Camera Fragment
 */
public class CameraFullscreenFragment extends BaseFragment implements ConnectionListener, View.OnClickListener
{
	/**
	 * Child indexes of the camFSViewFlipper; each constant is passed straight to setDisplayedChild
	 * and getChildAt, so the order must match the flipper's children in the layout.
	 */
	private static final int	EMPTY_VIEW_ID		= 0;
	private static final int	NO_SIGNAL_VIEW_ID	= 1;
	private static final int	STREAM_VIEW_ID		= 2;
	
	private Camera				mCamera				= null;
	private View				mRootLayout;
	private View				mSurfaceView		= null;
	private int					mViewId				= 0;
	private boolean				isStreamLoaded		= false;
	
	/**
	 * Default constructor
	 */
	public CameraFullscreenFragment()
	{
		
	}
	
	/**
	 * A null camera leaves mCamera null, which makes updateCurrentStep always show the empty view.
	 * The camera passed in is not kept as is: it is rebuilt from its equipment id and the device
	 * type resolved from the vendor UID.
	 */
	public CameraFullscreenFragment(Camera camera, int viewId)
	{
		if (null != camera)
		{
			Device.Type deviceType = Device.Type.getTypeForVendorUID(camera.getmEquipment().getmDevice().getmVendorUID());
			this.mCamera = CctvUtils.sInitCameraWithEquipmentId(camera, camera.getmEquipment().getmId(), deviceType);
		}
		mViewId = viewId;
	}
	
	/*
	 * (non-Javadoc) surface glview callback
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			if (mSurfaceView != null)
			{
				((GLSurfaceView) mSurfaceView).onResume();
			}
		}
		catch (NullPointerException e)
		{
			
		}
	}
	
	/*
	 * (non-Javadoc) surface glview callback
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		try
		{
			// The GL surface pauses before the stream is closed, because closeStream drops
			// mSurfaceView, so the next connection inflates a fresh surface instead of reusing
			// this one.
			if (mSurfaceView != null)
			{
				((GLSurfaceView) mSurfaceView).onPause();
			}
			closeStream();
		}
		catch (NullPointerException e)
		{
			
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootLayout = inflater.inflate(R.layout.camera_fullscreen_video_view, null);
		mRootLayout.setOnClickListener(this);
		return mRootLayout;
	}
	
	/**
	 * Update current state to defined choice by @param forcedState
	 * @param forcedState : optionnal integer, -1 for the stream view
	 */
	public void updateCurrentStep(int forcedState)
	{
		// Does nothing until onCreateView has run. A forcedState of -1 maps to the stream view,
		// and any state is overridden to the empty view when there is no camera.
		if (null != mRootLayout)
		{
			final ViewFlipper flipper = (ViewFlipper) mRootLayout.findViewById(R.id.camFSViewFlipper);
			if (null != flipper)
			{
				if (mCamera == null)
				{
					forcedState = EMPTY_VIEW_ID;
				}
				if (forcedState != -1)
					changeFlipperState(flipper, this.mCamera, this.mViewId, forcedState);
				else
					changeFlipperState(flipper, this.mCamera, this.mViewId, STREAM_VIEW_ID);
				
				// Drops views still fading out from an earlier flip so repeated state changes do
				// not stack animations.
				flipper.clearDisappearingChildren();
			}
		}
	}
	
	/**
	 * Set flipper state and configure View in the defined @param key
	 * @param flipper : ViewFlipper
	 * @param camera : Camera
	 * @param key : Integer
	 */
	private void changeFlipperState(final ViewFlipper flipper, final Camera camera, final int index, final int key)
	{
		// Catch : Camera view with Activity in background (screen is locked)
		// Or fragment not resume
		if (getActivity() == null || getActivity().isFinishing() || !isResumed())
		{
			return;
		}
		if (flipper != null && flipper.getDisplayedChild() != key)
		{
			// Only the visible child is switched on the UI thread. The per-state setup below runs
			// on the calling thread even when the child is already shown.
			getActivity().runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
					flipper.setDisplayedChild(key);
				}
			});
			
		}
		
		if (null != flipper)
		{
			switch (key)
			{
				case NO_SIGNAL_VIEW_ID:
				{
					// No signal area
					ViewGroup viewGroup = (ViewGroup) flipper.getChildAt(key);
					RelativeLayout no_signal_layout = (RelativeLayout) viewGroup.findViewById(R.id.no_signal_layout);
					if (no_signal_layout != null)
					{
						// Sizes the no-signal banner from the default stream dimensions so it
						// matches the area a live stream would fill.
						Point screenSize = resize(getActivity(), no_signal_layout, CctvApp.DEFAULT_STREAM_WIDTH, CctvApp.DEFAULT_STREAM_HEIGHT, true);
						
						// Set new parameters for imageView
						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) no_signal_layout.getLayoutParams();
						if (null != lp)
						{
							lp.height = screenSize.y;
							lp.width = screenSize.x;
							no_signal_layout.setLayoutParams(lp);
						}
						else
							lp = new FrameLayout.LayoutParams(screenSize.x, screenSize.y);
						
						no_signal_layout.setLayoutParams(lp);
						
						// Click on No Video banner to reload video
						no_signal_layout.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Retry to open streaming
								updateCurrentStep(STREAM_VIEW_ID);
							}
						});
					}
					break;
				}
				case STREAM_VIEW_ID:
					// An index of -1 skips starting the connection and leaves the stream view
					// without its labels.
					if (camera != null && flipper != null && index != -1)
					{
						ViewGroup viewGroup = (ViewGroup) flipper.getChildAt(key);
						updateLiveInfoLabel(viewGroup, 0, index);
					}
					break;
			}
		}
	}
	
	/**
	 * Return current Camera Title
	 * @return String
	 */
	public String getCameraTitle()
	{
		return this.mCamera != null ? this.mCamera.getmName() : "";
	}
	
	/**
	 * Update state loading label on stream
	 * @param viewGroup : viewGroup
	 * @param key : Integer
	 */
	private void updateLiveInfoLabel(final ViewGroup viewGroup, int key, final int index)
	{
		// Catch : Camera view with Activity in background (screen is locked)
		// Or fragment not resume
		if (getActivity() == null || getActivity().isFinishing() || !isResumed())
		{
			return;
		}
		
		if (viewGroup != null)
		{
			// Update datas
			TextView live = (TextView) viewGroup.findViewById(R.id.cam_live_info);
			final TextView connect = (TextView) viewGroup.findViewById(R.id.cam_live_connect);
			TextView error = (TextView) viewGroup.findViewById(R.id.cam_live_info_error);
			
			if (error != null)
			{
				error.setText(getString(R.string.BoardItemStreamInfoError).toUpperCase());
			}
			
			if (live != null && connect != null)
			{
				live.setText(getString(R.string.BoardItemStreamInfoLive).toUpperCase());
				connect.setText(getString(R.string.BoardItemStreamInfoConnecting).toUpperCase());
				
				// Key steps run in sequence: 0 connects the equipment, 1 logs in and starts the
				// stream, 2 attaches the surface once the stream has started, and -1 clears the
				// labels. Each step is reached from the callback of the one before.
				switch (key)
				{
					case 0: // Connecting
					{
						// clear animation previous
						connect.clearAnimation();
						
						live.setVisibility(View.GONE);
						
						// Animation
						Animation fade = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
						fade.setDuration(500);
						fade.setRepeatMode(Animation.REVERSE);
						fade.setRepeatCount(Animation.INFINITE);
						connect.startAnimation(fade);
						connect.setVisibility(View.VISIBLE);
						
						// This can call back into this method synchronously with key 1 when a
						// login token already exists.
						connectEquipementIfNeeded(index);
						
						break;
					}
					case 1: // Login
					{
						LinearLayout video_view = (LinearLayout) viewGroup.findViewById(R.id.video_view);
						if (video_view != null)
						{
							video_view.setBackgroundResource(R.color.transparent);
							if (mCamera != null)
							{
								// The surface is inflated only once per stream. closeStream clears
								// it so a later login creates a new one.
								if (mSurfaceView == null)
								{
									mSurfaceView = inflateView(getActivity(), mCamera, video_view, false, mViewId);
								}
								
								FlurryAgent.logEvent("Connect_Live_Time", true);
								mCamera.startLiveStream((CameraActivity) getActivity(), index, mSurfaceView);
							}
							else
							{
								onStreamFailed(index);
							}
						}
						break;
					}
					case 2: // Live
						ViewGroup video_view = (ViewGroup) viewGroup.findViewById(R.id.video_view);
						if (video_view != null)
						{
							video_view.setBackgroundResource(R.color.black);
							if (mSurfaceView != null)
							{
								try
								{
									connect.clearAnimation();
									connect.setVisibility(View.GONE);
									live.setVisibility(View.VISIBLE);
									
									// addView throws IllegalStateException if the surface already
									// has a parent, for example after a second start callback;
									// that case is treated as a failed stream.
									video_view.addView(mSurfaceView);
								}
								catch (IllegalStateException e)
								{
									onStreamFailed(index);
								}
							}
						}
						break;
					case -1: // Stream failed
					{
						connect.clearAnimation();
						live.setVisibility(View.GONE);
						connect.setVisibility(View.GONE);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Stop stream, and close resources (stop the thread and close local server)
	 */
	public void closeStream()
	{
		// close STREAM
		if (mCamera != null)
		{
			mCamera.closeStream();
		}
		// Close resources
		mSurfaceView = null;
	}
	
	/**
	 * Return Camera
	 * @return Camera
	 */
	public Camera getCamera()
	{
		return this.mCamera;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	
	/**
	 * Stream started : store the live token and show the live view
	 */
	public void onStreamStarted(final Object result, final int index)
	{
		// Closes the timed event opened when the login step started the stream.
		FlurryAgent.endTimedEvent("Connect_Live_Time");
		
		if (getActivity() != null && !getActivity().isFinishing())
		{
			
			getActivity().runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					if (mRootLayout != null)
					{
						if (mCamera != null)
						{
							mCamera.setLiveToken(result);
						}
						updateLiveInfoLabel((ViewGroup) mRootLayout, 2, index);
						// Set only when the root layout still exists, so a callback arriving after
						// the view is gone leaves the flag unchanged.
						isStreamLoaded = true;
					}
				}
			});
		}
	}
	
	/**
	 * Stream failed : clear the live token and show the no signal view
	 */
	public void onStreamFailed(final int index)
	{
		FlurryAgent.endTimedEvent("Connect_Live_Time");
		
		// handle the error
		if (getActivity() != null && !getActivity().isFinishing())
		{
			getActivity().runOnUiThread(new Runnable()
			{
				
				@Override
				public void run()
				{
					// An index of -1 skips the switch to the no-signal view but still clears
					// isStreamLoaded.
					if (mRootLayout != null && index != -1)
					{
						if (mCamera != null)
						{
							mCamera.setLiveToken(null);
						}
						// Update camera Layout
						ViewFlipper flipper = (ViewFlipper) mRootLayout.findViewById(R.id.camFSViewFlipper);
						changeFlipperState(flipper, mCamera, index, NO_SIGNAL_VIEW_ID);
					}
					isStreamLoaded = false;
				}
			});
		}
		// Cleared at once as well as on the UI thread, so it is false even when the activity is
		// gone and the runnable never runs.
		isStreamLoaded = false;
	}
	
	/**
	 * Helper public method
	 * @param ptzOrder : PTZOrder
	 */
	public void sendPtzOrder(PTZOrder ptzOrder, int slot)
	{
		if (mCamera != null)
		{
			mCamera.sendPTZOrder(ptzOrder, slot);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Connect equipement if connection is missing
	 */
	private void connectEquipementIfNeeded(int index)
	{
		if (mCamera != null && mCamera.getmEquipment() != null && mCamera.getmEquipment().getLoginToken() != null)
		{
			// With an existing login token, the equipment connection is skipped and the stored
			// token and channel count are fed straight into onConnectionFinish, matching the
			// result layout expected there.
			Object[] res = new Object[] { mCamera.getmEquipment().getLoginToken(), mCamera.getmEquipment().getConnectionHandler().getChannelCount() };
			onConnectionFinish(res, mViewId);
		}
		else if (mCamera != null && mCamera.getmEquipment() != null)
		{
			FlurryAgent.logEvent("Connect_Equipment_Time", true);
			// Connect to equipment for display streaming
			mCamera.getmEquipment().connect(this, index);
		}
		else
		{
			// With no camera or equipment this calls updateLiveInfoLabel with key 0 again, which
			// calls back into this method.
			updateLiveInfoLabel((ViewGroup) mRootLayout, 0, index);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.bradano.cctv.bt.activities.interfaces.ConnectionListener#
	 * onConnectionFinish(java.lang.Object[], int)
	 */
	@Override
	public void onConnectionFinish(Object[] result, int index)
	{
		FlurryAgent.endTimedEvent("Connect_Equipment_Time");
		if (this.mCamera != null)
		{
			// Assumes the camera always has equipment here; a null equipment would throw.
			this.mCamera.getmEquipment().setConnecting(false);
		}
		if (mCamera != null && result != null)
		{
			// The result must hold the login token at index 0 and an Integer channel count at
			// index 1. A null result shows the no-signal view.
			mCamera.setLoginToken(result[0]);
			mCamera.getmEquipment().getConnectionHandler().setChannelCount((Integer) result[1]);
			// Go to connect
			if (mRootLayout != null)
			{
				updateLiveInfoLabel((ViewGroup) mRootLayout, 1, index);
			}
		}
		else
		{
			updateCurrentStep(NO_SIGNAL_VIEW_ID);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (getActivity() != null && !getActivity().isFinishing())
		{
			CameraActivity parent = (CameraActivity) getActivity();
			parent.showOrHideControls();
		}
	}
	
	/**
	 * Animate the live labels along with the controls layouts in fullscreen
	 * @param hidden : If true, slide to top, else slide to bottom
	 */
	public void showOrHideControls(boolean hidden)
	{
		if (mRootLayout != null)
		{
			// Landscape uses its own slide animations, picked from the current configuration on
			// each call.
			int slideToTop = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? R.anim.slide_to_top_landscape : R.anim.slide_to_top;
			int slideToBottom = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? R.anim.slide_to_bottom_landscape : R.anim.slide_to_bottom;
			
			Animation animation = AnimationUtils.loadAnimation(getActivity(), !hidden ? slideToBottom : slideToTop);
			
			TextView live = (TextView) mRootLayout.findViewById(R.id.cam_live_info);
			TextView connect = (TextView) mRootLayout.findViewById(R.id.cam_live_connect);
			
			if (live != null && live.getVisibility() == View.VISIBLE)
			{
				live.startAnimation(animation);
			}
			if (connect != null && connect.getVisibility() == View.VISIBLE)
			{
				connect.startAnimation(animation);
			}
		}
	}
	
}
