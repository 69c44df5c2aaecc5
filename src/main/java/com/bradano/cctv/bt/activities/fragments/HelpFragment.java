/*
 * Shows one help page chosen by a HelpType value. newInstance stores the type in the fragment's
 * arguments, and onCreateView reads it back and maps it to an image, a title and a text resource.
 * For the installation page the text is replaced by an install button, and onClick handles that
 * button by closing the help activity. On phones onClick also opens the add screen.
 */
package com.bradano.cctv.bt.activities.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.cctv.R;
import com.bradano.cctv.bt.activities.AddActivity;
import com.bradano.cctv.bt.activities.HelpActivity;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.bradano.cctv.bt.utils.HelpType;

public class HelpFragment extends Fragment implements View.OnClickListener
{
	
	private static final String KEY_CONTENT_ID = "HelpFragment:ContentID";
	
	/**
	 * Read from the arguments on each onCreateView call rather than kept across re-creation on its
	 * own.
	 */
	private HelpType	mContentID;
	/**
	 * Kept as a field so onClick can match the clicked view's id against the button inflated in
	 * the latest onCreateView.
	 */
	private Button		mInstall;
	
	public static HelpFragment newInstance(HelpType layoutMode)
	{
		HelpFragment hf = new HelpFragment();
		// The layout mode is kept in the arguments bundle, so a fragment re-created by the system
		// gets it back; setRetainInstance keeps the same instance across configuration changes.
		Bundle args = new Bundle();
		args.putSerializable(KEY_CONTENT_ID, layoutMode);
		hf.setArguments(args);
		hf.setRetainInstance(true);
		return hf;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.helpform_content, null);
		
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView content = (TextView) view.findViewById(R.id.content);
		mInstall = (Button) view.findViewById(R.id.install);
		
		// Zero means no resource, so the checks after the switch leave that part of the layout as
		// inflated. For example, the default case leaves all three at zero and changes nothing.
		int drawableId = 0;
		int titleId = 0;
		int contentId = 0;
		// The arguments must carry this key, which newInstance ensures. Without it the value is
		// null and switching on it throws a NullPointerException.
		mContentID = (HelpType) getArguments().getSerializable(KEY_CONTENT_ID);
		switch (mContentID)
		{
			case OVERALL_WELCOME:
				drawableId = R.drawable.help_index_welcome;
				titleId = R.string.helpindex0title;
				contentId = R.string.helpindex0text;
				break;
			case OVERALL_ADD:
				drawableId = R.drawable.help_index_edit;
				titleId = R.string.helpindex1title;
				contentId = R.string.helpindex1text;
				break;
			case OVERALL_FULLSCREEN:
				drawableId = R.drawable.help_index_cam;
				titleId = R.string.helpindex2title;
				contentId = R.string.helpindex2text;
				break;
			case OVERALL_SNAPSHOT:
				drawableId = R.drawable.help_index_snapshot;
				titleId = R.string.helpindex3title;
				contentId = R.string.helpindex3text;
				break;
			case OVERALL_RECORDS:
				drawableId = R.drawable.help_index_records;
				titleId = R.string.helpindex4title;
				contentId = R.string.helpindex4text;
				break;
			// contentId stays 0 here, so the hidden text view is never filled and the button takes
			// its place.
			case OVERALL_INSTALLATION:
				drawableId = R.drawable.help_index_add;
				titleId = R.string.helpindex5title;
				content.setVisibility(View.GONE);
				mInstall.setVisibility(View.VISIBLE);
				mInstall.setOnClickListener(this); 
				break;
			case CAMERA_WELCOME:
				drawableId = R.drawable.help_cam_welcome;
				titleId = R.string.helpcam0title;
				contentId = R.string.helpcam0text;
				break;
			case CAMERA_SNAPSHOT:
				drawableId = R.drawable.help_cam_snapshot;
				titleId = R.string.helpcam1title;
				contentId = R.string.helpcam1text;
				break;
			case CAMERA_RECORDS:
				drawableId = R.drawable.help_cam_records;
				titleId = R.string.helpcam2title;
				contentId = R.string.helpcam2text;
				break;
			case CAMERA_ZOOM:
				drawableId = R.drawable.help_cam_zoom;
				titleId = R.string.helpcam3title;
				contentId = R.string.helpcam3text;
				break;
			case CAMERA_JOYSTICK:
				drawableId = R.drawable.help_cam_joystick;
				titleId = R.string.helpcam4title;
				contentId = R.string.helpcam4text;
				break;
			default:
				break;
		}
		if(drawableId > 0){
			image.setImageDrawable(getResources().getDrawable(drawableId));
		}
		if(titleId > 0){
			title.setText(getString(titleId));
		}
		if(contentId > 0){
			content.setText(getString(contentId));
		}
		
		return view;
	}
	
	@Override
	public void onClick(View v)
	{
		int viewID = v.getId();
		
		if (mInstall != null && viewID == mInstall.getId())
		{
			HelpActivity parent = (HelpActivity) getActivity();
			// On tablets this only closes the help activity with true. On phones it also starts
			// AddActivity with position 1, and that start is issued from the help activity after
			// closeActivity.
			if (CctvUtils.isTablet(getActivity()))
			{
				parent.closeActivity(true);
			}
			else
			{
				Intent intent = new Intent(parent, AddActivity.class);
				intent.putExtra(AddActivity.sPosition, 1);
				
				parent.closeActivity(true);
				
				parent.startActivity(intent);
			}
		}
	}
}
