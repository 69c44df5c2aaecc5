package com.bradano.cctv.bt.activities.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradano.cctv.R;
import com.bradano.cctv.bt.activities.AddActivity;
import com.bradano.cctv.bt.activities.interfaces.FormListener;
import com.bradano.cctv.bt.activities.interfaces.IpTaskListener;
import com.bradano.cctv.bt.utils.AddFormType;
import com.bradano.cctv.bt.utils.NetworkUtils;

import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment representing an add form.
 */
public final class AddFormFragment extends Fragment implements
	View.OnClickListener, TextWatcher, IpTaskListener {

	private static final String KEY_CONTENT_ID =
		"AddFormFragment:ContentID";

	// Valid characters for names and logins
	public static final String VALID_NAME_REGEX = "[A-Za-z0-9 ]*";

	// Delay to validate form after text changed
	public static final int sValidatorTimerDelay = 500;

	// Which form I got
	private AddFormType mContentID = AddFormType.LOGIN;

	// Views
	private EditText mEdit;
	private TextView mInfo;
	private TextView mInfoLogin;
	private TextView mInfoPwd;
	private EditText mLogin;
	private EditText mPwd;
	private Button mValidate;
	private ImageView mValidIcon;
	private ProgressBar mLoader;

	private Timer mValidatorTimer;
	private FormListener mListener;
	private boolean mValid;
	private boolean mIpTaskCancelled;

	/**
	 * Factory function.
	 */
	public static AddFormFragment newInstance(
		AddFormType layoutMode, FormListener listener) {

		final AddFormFragment res = new AddFormFragment();
		res.mContentID = layoutMode;
		res.mListener = listener;
		// The listener is set only here and is not saved in the bundle, so the fragment is
		// retained to keep it across configuration changes; a fragment re-created by the system
		// takes its activity (AddActivity, the form's listener) in onCreate.
		res.setRetainInstance(true);
		return res;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mListener == null) {
			mListener = (FormListener) getActivity();
		}
		if (savedInstanceState != null &&
			savedInstanceState.containsKey(KEY_CONTENT_ID)) {
			// The form type is stored by its ordinal, so reordering AddFormType changes what a
			// saved state restores.
			mContentID = AddFormType.fromOrdinal(
				savedInstanceState.getInt(KEY_CONTENT_ID));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		// Inflate the layout for this form type
		int layoutID;
		if (mContentID == AddFormType.LOGIN) {
			layoutID = R.layout.addform_login;
		} else {
			layoutID = R.layout.addform_name_ip_port;
		}
		final View rootView = inflater
			.inflate(layoutID, null);

		// Retrieve, inflate and set views
		mEdit = (EditText) rootView.findViewById(R.id.edit);
		mInfo = (TextView) rootView.findViewById(R.id.info);
		mInfoLogin = (TextView) rootView.findViewById(R.id.info_login);
		mInfoPwd = (TextView) rootView.findViewById(R.id.info_pwd);
		mLogin = (EditText) rootView.findViewById(R.id.edit_login);
		mPwd = (EditText) rootView.findViewById(R.id.edit_pwd);
		mValidate = (Button) rootView.findViewById(R.id.validate);
		mValidate.setText(getString((mContentID == AddFormType.LOGIN) ?
			R.string.AddFormConnect : R.string.AddFormNextStep));
		mValidIcon = (ImageView) rootView.findViewById(R.id.valid_icon);
		mLoader = (ProgressBar) rootView.findViewById(R.id.loader);

		// Replace item by currently needed one
		switch (mContentID) {
		case NAME:
			// Set new hint
			mEdit.setHint(getString(R.string.AddFormSiteNameHintInfo));
			// Validate name after change
			mEdit.addTextChangedListener(this);
			// Insert new information box
			mInfo.setText(getString(R.string.AddFormSiteNameDefaultInfo));
			break;
		case IP:
			// Set new hint
			mEdit.setHint(getString(R.string.AddFormIpNameHintInfo));
			// Validate name after change
			mEdit.addTextChangedListener(this);
			// Insert new information box
			mInfo.setText(getString(R.string.AddFormIpNameDefaultInfo));
			break;
		case PORT:
			// set input type to number
			mEdit = (EditText) rootView.findViewById(R.id.edit);
			mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			// set information and title
			mEdit.setHint(getString(R.string.AddFormPortNameHintInfo));
			mEdit.addTextChangedListener(this);
			mInfo.setText(getString(R.string.AddFormPortNameDefaultInfo));
			break;
		case LOGIN:
		    // login and password
		    mLogin.setHint(getString(R.string.AddFormConnectLoginHint));
		    mLogin.addTextChangedListener(this);
		    mPwd.setHint(getString(R.string.AddFormConnectPwdHint));
		    mPwd.setTypeface(Typeface.DEFAULT);
		    mPwd.addTextChangedListener(this);
		    // set information and title
		    mInfoLogin.setText(getString(R.string.AddFormConnectLoginDefaultInfo));
		    mInfoPwd.setText(getString(R.string.AddFormConnectPwdDefaultInfo));
		    // do not display loader
		    mLoader.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Show keyboard if needed
		if (mEdit != null) {
			// Show keyboard
			final InputMethodManager imm =
				(InputMethodManager) getActivity()
					.getSystemService(
						Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEdit,
				InputMethodManager.SHOW_IMPLICIT);
		}

		// Disable validation button
		mValidate.setEnabled(false);
		mValidate.setOnClickListener(this);

		// Create timer for form validator
		mValidatorTimer = new Timer();

		// Check item has not be validated yet
		mValid = false;

		// Check if current field has been saved
		if (mListener.hasSaved(mContentID)) {
			mEdit.setText(mListener.getSaved(mContentID));
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CONTENT_ID, mContentID.ordinal());
	}

	@Override
	public void onClick(View v) {
		// Check button ID and send event to activity
		final int vid = v.getId();
		switch (mContentID) {
		case LOGIN:
			// Login/Password workflow
			// Go to next step if validate button has been pressed
			if (mValidate != null && vid == mValidate.getId() &&
				mLogin != null && mPwd != null &&
				isValid(mLogin.getText().toString(), mContentID) &&
				isValid(mPwd.getText().toString(), mContentID)) {
				// Display loader and disable button
				if (mLoader != null) {
					mLoader.setVisibility(View.VISIBLE);
				}
				// The button is disabled so it cannot be pressed again while the connection
				// attempt runs.
				mValidate.setEnabled(false);
				// Try to connect to camera
				mListener.onClick(mContentID,
				    mLogin.getText().toString(),
				    mPwd.getText().toString());
			}
			break;
		case IP:
		case NAME:
		case PORT:
			// Name, IP and Port fields workflow
			// Check validator
			if (vid == mValidate.getId() &&
				mEdit != null &&
				isValid(
					mEdit.getText().toString(),
					mContentID)) {
				// Notify activity
				mListener
					.onClick(mContentID,
						mEdit.getText()
							.toString(),
						null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @param content
	 *            Content to check
	 * @param type
	 *            What type of field to content corresponding to
	 * @return true if current field is valid, false otherwise
	 */
	private boolean isValid(final String content,
		final AddFormType type) {

		boolean res = true;
		switch (type) {
		case NAME:
			try {
				Pattern patternName;
				patternName = Pattern.compile(VALID_NAME_REGEX);
				final Matcher matcherName = patternName.matcher(content);
				// The pattern also accepts an empty string, so the length check is needed to
				// reject empty names.
				res = content.length() > 0 &&
					matcherName.matches();
			} catch (RuntimeException e) {
				res = false;
			}
			break;
		case IP:
		    // IP and host validity is decided entirely by NetworkUtils.
		    res = NetworkUtils.isFieldWebCorrect(content);
			break;
		case PORT:
			// Check if between 1 and 2^16-1
			try {
				final Integer port = Integer.valueOf(content);
				res = port > 0 && port <= 65535;
			} catch (NumberFormatException e) {
				res = false;
			}
			break;
		case LOGIN:
		    // Check if it is login field
		    if (content.equals(mLogin.getText().toString())) {
		        try {
    				Pattern patternLogin;
    				patternLogin = Pattern.compile(VALID_NAME_REGEX);
    				final Matcher matcherLogin = patternLogin.matcher(content);
    				res = content.length() > 0 &&
    					matcherLogin.matches();
		        } catch (RuntimeException e) {
		            res = false;
		        }
		        break;
		    // Check if it is password field
		    } else if (content.equals(mPwd.getText().toString())) {
		        res = content.length() > 0;
		        break;
		    }
		    // Neither field matched, fall back to the default check
		default:
			// Any other type only requires non-empty text.
			res = content.length() > 0;
			break;
		}

		return res;
	}

	/**
	 * @param index
	 *            position of the current displayed fragment
	 * @return expected fragment title, returns empty string if index not good
	 */
	public String getCurrentTitle(int index) {
		// The index is the position of the form in the flow and is mapped through the AddFormType
		// ordinal.
		final AddFormType item = AddFormType.fromOrdinal(index);
		String res = "";
		switch (item) {
		case NAME:
			res = getString(R.string.AddFormSiteNameTitle);
			break;
		case IP:
			res = getString(R.string.AddFormIpNameTitle);
			break;
		case PORT:
			res = getString(R.string.AddFormPortNameTitle);
			break;
		case LOGIN:
			res = getString(R.string.AddFormTitleDefault);
			break;
		default:
			break;
		}
		// This is empty when the type matches none of the cases.
		return res;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
		// Do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Do nothing
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Check validator
		checkChange(s.toString());
	}

	/**
	 * This runs on every edit. It updates the info text, the button and the icon, and stores the
	 * text through the listener, so even invalid input is saved.
	 */
	private void checkChange(final String text) {
		// Check if current text content is valid
		boolean res = isValid(text, mContentID);
		Log.d("DEBUG", "isValid " + res);

		// Update information depending on the field
		switch (mContentID) {
		case NAME:
			// Update information
			if (mInfo != null) {
				mInfo.setText(getString(res ?
					R.string.AddFormSiteNameValidateInfo :
					R.string.AddFormSiteNameErrorInfo));
			}
			break;
		case PORT:
			// Update information
			if (mInfo != null) {
				mInfo.setText(getString(res ?
					R.string.AddFormPortNameValidateInfo :
					R.string.AddFormPortNameErrorInfo));
			}
			break;
		case LOGIN:
		    // Update information
		    if (text != null && mLogin != null && mPwd != null) {
    			if (text.equals(mLogin.getText().toString()) && mInfoLogin != null) {
    				mInfoLogin.setText(getString(res ?
    					R.string.AddFormConnectLoginValidateInfo :
    					R.string.AddFormConnectLoginErrorInfo));
    			}
    			if (text.equals(mPwd.getText().toString()) && mInfoPwd != null) {
    				mInfoPwd.setText(getString(res ?
    					R.string.AddFormConnectPwdValidateInfo :
    					R.string.AddFormConnectPwdErrorInfo));
    			}
    			// Check if both fields are valid
    			if (isValid(mLogin.getText().toString(), mContentID) && 
    			    isValid(mPwd.getText().toString(), mContentID)) {
    			    // All is set, positive result
    			    res = true;
    			} else {
    			    // Forcing false result
    			    res = false;
    			}
		    }
		    break;
		default:
			// Do nothing
			break;
		}

		// Set button as validable
		if (mValidate != null) {
			mValidate.setEnabled(res);
		}

		// Show result icon
		if (mValidIcon != null) {
			mValidIcon.setVisibility(View.VISIBLE);
			mValidIcon.setImageDrawable(
				getResources()
					.getDrawable(
						(res) ?
						R.drawable.form_icon_tick :
						R.drawable.form_icon_cross));
		}

		// Save current field
		mListener.saveCurrent(mContentID, text);
	}

	@Override
	public void onIpTaskSucceed(final String ip) {

		// Check state
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		// Run on UI thread
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Ip should be validated
				mValid = (ip != null);
				// Update informations
				if (mInfo != null) {
					mInfo.setText(getString(mValid ?
						R.string.AddFormIpNameValidateInfo :
						R.string.AddFormIpNameErrorInfo));
				}
				// Set button to validable
				if (mValidate != null) {
					mValidate.setEnabled(mValid);
				}
				// Show result icon
				if (mValidIcon != null) {
					((AddActivity) getActivity()).setIp(ip);
					mValidIcon.setVisibility(View.VISIBLE);
					mValidIcon.setImageDrawable(
						getResources()
							.getDrawable(
								(mValid) ?
								R.drawable.form_icon_tick :
								R.drawable.form_icon_cross));
				}
			}
		});

	}

	@Override
	public void onIpTaskFailed() {
		// Send null ip
		onIpTaskSucceed(null);
	}

	@Override
	public void onIpTaskCancelled() {
		// Null if the task was flagged as cancelled, empty otherwise
		String ip;
		// The flag decides the result. Null marks the IP as invalid, while an empty string still
		// sets mValid to true, because onIpTaskSucceed only tests for null.
		if (mIpTaskCancelled) {
			ip = null;
		} else {
			ip = "";
		}
		// Notify with the resulting ip
		onIpTaskSucceed(ip);

		// Reset flag
		mIpTaskCancelled = false;
	}

}
