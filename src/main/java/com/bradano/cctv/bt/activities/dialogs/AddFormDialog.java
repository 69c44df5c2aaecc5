/*
 * Runs a paged form in a dialog that collects a site name, an IP address, a port and login
 * credentials, then connects to the equipment and places its cameras on the board. Each pager
 * position maps to an AddFormType by ordinal, and the back and help buttons, validation and the
 * text handler all act on the current position. Validating the login page stores a Device,
 * Equipment and Address and starts a connection. onConnectionFinish then retries with a second
 * device profile, reports a failure or a duplicate, or inserts cameras and board items, shifts
 * later items and dismisses. Typed name, IP and port values live in static fields shared by every
 * instance until clear() runs.
 */
package com.bradano.cctv.bt.activities.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.bradano.cctv.R;
import com.bradano.cctv.bt.CctvApp;
import com.bradano.cctv.bt.activities.AddActivity;
import com.bradano.cctv.bt.activities.adapters.AddFormAdapter;
import com.bradano.cctv.bt.activities.fragments.AddFormFragment;
import com.bradano.cctv.bt.activities.interfaces.ConnectionListener;
import com.bradano.cctv.bt.activities.interfaces.FormListener;
import com.bradano.cctv.bt.activities.interfaces.IpTaskListener;
import com.bradano.cctv.bt.models.Address;
import com.bradano.cctv.bt.models.BoardItem;
import com.bradano.cctv.bt.models.Camera;
import com.bradano.cctv.bt.models.Device;
import com.bradano.cctv.bt.models.Equipment;
import com.bradano.cctv.bt.ui.LinePageIndicator;
import com.bradano.cctv.bt.ui.PageIndicator;
import com.bradano.cctv.bt.utils.AddFormType;
import com.bradano.cctv.bt.utils.CctvUtils;
import com.bradano.cctv.bt.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.orman.mapper.EntityList;
import org.orman.mapper.Model;
import org.orman.mapper.ModelQuery;
import org.orman.sql.C;

public class AddFormDialog extends DialogFragment
		implements PageIndicator, ViewPager.OnPageChangeListener, View.OnClickListener, FormListener, CctvUtils.HelpDialogListener, ConnectionListener, IpTaskListener
	{
	
	
	/**
	 * Tag string for this dialog, public so other classes can refer to it.
	 */
	public static final String ADD_FORM_DIALOG = "AddFormDialogTag";
	
	/**
	 * Board position where the first camera of the new equipment goes. It is read from the intent
	 * extras and kept across recreation through the saved state.
	 */
	private int mFirstIndex;

	private LinePageIndicator mIndicator;
	private ViewPager mPager;
	private TextView mTitle;
	private Button mBack;
	private Button mHelp;

	private AddFormAdapter mAdapter;
	/**
	 * Index of the selected page, kept up to date by onPageSelected. AddFormType.fromOrdinal turns
	 * it into the form step, so the page order must follow the enum order.
	 */
	private int mCurrentPosition;
	
	/**
	 * Static, so typed values outlive this instance and a recreated dialog can refill its fields
	 * through getSaved. clear() resets all three.
	 */
	private static String mStaticSavedNAME;
	private static String mStaticSavedIP;
	private static String mStaticSavedPort;
	private String mLogin;
	private String mPwd;
	/**
	 * Set only when the IP step passes NetworkUtils.isFieldWebCorrect, or directly by
	 * onIpTaskSucceed. onClick needs it non-null to start a connection.
	 */
	private String mIp;
	private String mName;
	private String mPort;
	/**
	 * Connection retry flags. The first attempt uses the first device profile. After one failure
	 * the second profile is tried, and showConnectionError resets both flags.
	 */
	private boolean mDahuaConnectionFailed = false;
	private boolean mRaySharpConnectionFailed = false;
	
	private AddFormDialogListener mListener;

	/**
	 * Equipment built by the latest connection attempt. It is deleted with its device and
	 * addresses before a retry, on a duplicate or on a final failure.
	 */
	private Equipment mEquipmentToAdd;
	private Timer mValidatorTimer;
	/**
	 * Board items placed after mFirstIndex, read once when the view is built. On success each one
	 * moves by the number of extra cameras.
	 */
	private List<BoardItem> mBoardItemsSaved;

	/**
	 * Chooses what onIpTaskCancelled passes on. It is cleared after each cancellation.
	 */
	private boolean mIpTaskCancelled;
	

	/**
	 * Implemented by the host. It is told the start position once the equipment and its board
	 * items are stored.
	 */
	public interface AddFormDialogListener {
		public void onEquipmentAdded(int position);
	}


	/**
	 * The framework recreates the dialog with this constructor; onCreate then takes back its
	 * position and its listener, the board that shows it.
	 */
	public AddFormDialog() {
	}

	/**
	 * If the extras have no position, mFirstIndex stays 0.
	 */
	public AddFormDialog(Intent intent, AddFormDialogListener listener) {
		mListener = listener;
		setStyle(STYLE_NO_TITLE, 0);
		
		Bundle args = intent.getExtras();
		if (args != null && args.containsKey(AddActivity.sPosition)) {
			mFirstIndex = args.getInt(AddActivity.sPosition);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mFirstIndex = savedInstanceState.getInt(AddActivity.sPosition);
			// On recreation the listener is taken from the host activity, which must implement
			// AddFormDialogListener or this cast throws ClassCastException.
			mListener = (AddFormDialogListener) getActivity();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(AddActivity.sPosition, mFirstIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewPager pager;
		LinePageIndicator indicator;
		View layout = inflater.inflate(R.layout.addform, null);
		
		// Reads the board items after mFirstIndex at view creation, so later shifts use this
		// snapshot and not the board state at connection time.
		mBoardItemsSaved = Model.fetchQuery(ModelQuery.select()
						.from(BoardItem.class)
						.where(C.gt("ZPOSITION", mFirstIndex))
						.getQuery(), BoardItem.class);

		mTitle = (TextView)layout.findViewById(R.id.title);
		mBack = (Button)layout.findViewById(R.id.back);
		mHelp = (Button)layout.findViewById(R.id.help);
		
		mAdapter = new AddFormAdapter(this, getActivity(), true);

		// Pager is activated and loaded fragments are set
		pager = (ViewPager)layout.findViewById(R.id.pager);
		// Keeps up to five pages on each side of the current one alive, so the form pages and
		// their fields are not rebuilt while the user moves between steps.
		pager.setOffscreenPageLimit(5);
		pager.setAdapter(mAdapter);

		indicator = (LinePageIndicator)layout.findViewById(R.id.indicator);
		indicator.setViewPager(pager, this);

		mPager = pager;
		mIndicator = indicator;
		mPager.setOnPageChangeListener(this);
		mBack.setOnClickListener(this);
		mHelp.setOnClickListener(this);
		mPager.setCurrentItem(0);

		return layout;
	}
	
	
	@Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
	        // The window size comes from dimension resources and is applied here, once the dialog
	        // exists.
	        getDialog().getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.board_add_popup_width), 
	        		getResources().getDimensionPixelSize(R.dimen.board_add_popup_height));
	
	        // Set keyboard visible by default
	        InputMethodManager imgr = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        // Shows the soft keyboard at start. onDialogClosed does the same after the help dialog
	        // closes.
	        imgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);

        }
    }


	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The indicator calls are null-guarded because the pager can report events before or after
		// mIndicator is set.
		if (mIndicator != null) {
			mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}


	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;
		if (mIndicator != null) {
			mIndicator.onPageSelected(position);
		}
		if (mTitle != null) {
			// The page title comes from the adapter for the same position, so the header follows
			// swipes as well as programmatic moves.
			mTitle.setText(mAdapter.getPageTitle(position).toString());
		}
	}


	@Override
	public void onPageScrollStateChanged(int state) {
		if (mIndicator != null) {
			mIndicator.onPageScrollStateChanged(state);
		}
	}


	@Override
	public void onClick(View view) {
		int viewID = view.getId();
		
		if (mBack != null) {
			// Back goes to the previous step. On the first page it dismisses the dialog, and the
			// static saved values are left as they are.
			if (viewID == mBack.getId()) {
				int currentPosition = mCurrentPosition;
				if (currentPosition > 0) {
					mPager.setCurrentItem(currentPosition - 1);
				} else {
					this.dismiss();
				}
			}
		}
		
		if (mHelp != null) {
			if (viewID == mHelp.getId()) {
				// The help text is chosen by the current step. Steps not listed get an empty title
				// and content.
				AddFormType type = AddFormType.fromOrdinal(mCurrentPosition);
				String title = "";
				String content = "";

				switch (type) {
					case NAME:
						title = this.getString(R.string.AddFormSiteHelpTitle);
						content = this.getString(R.string.AddFormSiteHelpDescription);
					break;

					case IP:
						title = this.getString(R.string.AddFormIpHelpTitle);
						content = this.getString(R.string.AddFormIpDescription);
					break;

					case PORT:
						title = this.getString(R.string.AddFormPortHelpTitle);
						content = this.getString(R.string.AddFormPortDescription);
					break;

					case LOGIN:
						title = this.getString(R.string.AddFormCredentialHelpTitle);
						content = this.getString(R.string.AddFormCredentialDescription);
					break;

					default:
					break;
				}
				
				CctvUtils.showHelpDialog(this.getActivity(), title, content, this);
			}
		}
	}


	@Override
	public void onClick(AddFormType type, String value, String secondValue) {
		if (type == AddFormType.NAME) {
			mName = value;
		} else if (type == AddFormType.IP) {
			// An IP that fails the check is not stored. mIp keeps its earlier value, possibly
			// null, and the login step then sends the user back to the IP page.
			if (NetworkUtils.isFieldWebCorrect(value)) {
				mIp = value;
			}
		} else if (type == AddFormType.PORT) {
			mPort = value;
		} else if (type == AddFormType.LOGIN) {
			mLogin = value;
			mPwd = secondValue;
		}

		// Reaching LOGIN with a usable IP and a validated port starts a connection instead of moving
		// to the next page.
		if (type == AddFormType.LOGIN && mIp != null && mPort != null) {
			// Retrieving the device of the new equipment and creating it
			Device device = null;

			// The first attempt builds the device with the first profile. After onConnectionFinish
			// sets mDahuaConnectionFailed, the second profile is used instead.
			if (!mDahuaConnectionFailed) {
				device = new Device("firmware Dahua", mName, "08", "Dahua");
			}
			else {
				device = new Device("firmware Raysharp", mName, "0C", "Raysharp");
			}

			// A new Device row is inserted on every attempt, retries included. The previous
			// attempt's equipment, its device and its address are deleted below so that failed
			// attempts do not pile up.
			device.insert();

			if (mEquipmentToAdd != null) {
				mEquipmentToAdd.deleteWithDeviceAndAddresses();
			}
			
			// The equipment gets a single Address of kind 0. equipementExists later looks up
			// addresses of that kind to find duplicates.
			mEquipmentToAdd = new Equipment(mName, "00:00:00:00:00:00", mLogin, mPwd, device);
			// parseInt is reached only after the port step passed isValid, which allows only 1 to
			// 65535. A value that is not a number would throw NumberFormatException here.
			Address addr = new Address(mIp, Integer.parseInt(mPort), 0, mEquipmentToAdd);
			List<Address> addresses = new ArrayList<Address>();
			addresses.add(addr);
			mEquipmentToAdd.setAddresses(new EntityList<>(Equipment.class, Address.class, mEquipmentToAdd, addresses));
			mEquipmentToAdd.setCameras(new EntityList<>(Equipment.class, Camera.class, mEquipmentToAdd, new ArrayList<Camera>()));

			mEquipmentToAdd.insert();
			addr.insert();
			
			// Starts a timed analytics event, which onConnectionFinish ends.
			FlurryAgent.logEvent("Connect_Equipment_Time", true);
			// The result comes back later through onConnectionFinish on this dialog.
			mEquipmentToAdd.connect(this, -1);
		}
		else if (type == AddFormType.LOGIN) {
			// A page swiped past without being validated left its value unset: the user goes back
			// through the steps.
			this.goToIpPage();
		}
		else if (mPager != null) {
			// The last branch covers NAME, IP and PORT. The pager is null only before
			// onCreateView.
			mPager.setCurrentItem(type.ordinal() + 1, true);
		}
	}


	@Override
	public void setViewPager(ViewPager view) {
		// The PageIndicator methods forward to the line indicator and do nothing before it exists.
		if (mIndicator != null) {
			mIndicator.setViewPager(view, this);
		}
	}


	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		if (mIndicator != null) {
			mIndicator.setViewPager(view, initialPosition, this);
		}
	}


	@Override
	public void setCurrentItem(int item) {
		if (mIndicator != null) {
			mIndicator.setCurrentItem(item);
		}
	}


	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		if (mIndicator != null) {
			mIndicator.setOnPageChangeListener(listener);
		}
	}


	@Override
	public void notifyDataSetChanged() {
		if (mIndicator != null) {
			mIndicator.notifyDataSetChanged();
		}
	}


	@Override
	public void onDialogClosed() {
		m_setKeyboardAvailableForDialog();
	}
	
	
	private void m_setKeyboardAvailableForDialog() {
        // Set keyboard visible by default
    	InputMethodManager imgr = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	
	/**
	 * Checks whether another equipment shown on the same board page as firstIndex has a kind-0
	 * address equal, by Address.equals, to this equipment's one. Equipment on other pages is not
	 * checked.
	 */
	private boolean equipementExists(int firstIndex, Equipment equipment) {
		
		int addrType = 0;
		
		Address ipAddr = Model.fetchSingle(ModelQuery.select()
					.from(Address.class)
					.where(C.and(C.eq("ZEQUIPMENT", equipment.getmId()),
								 C.eq("ZKIND", addrType)))
					.getQuery(), Address.class);
		
		// Retrieving the four board items in current view of the index
		int pageStartPosition = ((firstIndex - 1) / CctvApp.MAX_ITEM_BY_PAGE) * CctvApp.MAX_ITEM_BY_PAGE + 1;
		List<BoardItem> boardItems = Model.fetchQuery(ModelQuery.select()
					.from(BoardItem.class)
					.where(C.and(C.geq("ZPOSITION", pageStartPosition),
								 C.lt("ZPOSITION", pageStartPosition + CctvApp.MAX_ITEM_BY_PAGE)))
					.getQuery(), BoardItem.class);
		
		for (BoardItem item : boardItems) {
			// Prevents from non-initialized board items
			if (item.getmCamera() == null) continue;
			
			Equipment eq = item.getmCamera().getmEquipment();
			// Prevents from itself
			if(eq != null && equipment.getmId() != eq.getmId()) {
				
				Address otherIpAddr = Model.fetchSingle(ModelQuery.select()
							.from(Address.class)
							.where(C.and(C.eq("ZEQUIPMENT", eq.getmId()),
										 C.eq("ZKIND", addrType)))
							.getQuery(), Address.class);
				
				if (ipAddr.equals(otherIpAddr)) {
					return true;
				}
			}	
		}
	
		return false;
	}

	
	@Override
	public void onConnectionFinish(Object[] token, int index) {
		// Called when the connection ends. The token holds the login token in slot 0, the channel
		// count as an Integer in slot 1 and an optional type string in slot 2. A null token, or an
		// empty slot 0 or 1, counts as a failure.
		FlurryAgent.endTimedEvent("Connect_Equipment_Time");

		
		if (mEquipmentToAdd != null) {
			mEquipmentToAdd.setConnecting(false);
		}
		
		if(mEquipmentToAdd != null && token != null && token[0] != null && token[1] != null)
		{
			// A duplicate on the same page sends the user back to the IP page with the login step
			// made usable again.
			if (equipementExists(mFirstIndex, mEquipmentToAdd)) {
				this.goToIpPage();
				// The duplicate's rows go, so a dialog left here leaves none behind.
				mEquipmentToAdd.deleteWithDeviceAndAddresses();
				mEquipmentToAdd = null;

		   		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		   		 
		   		 alertDialog.setTitle(this.getString(R.string.AddFormPopupErrorTitle));
		   		 alertDialog.setMessage(this.getString(R.string.AddFormPopupErrorButtonMessage));
		   		 
		   		 alertDialog.setPositiveButton(this.getString(R.string.AddFormPopupErrorButtonOK), new DialogInterface.OnClickListener() {
		   			  public void onClick(DialogInterface dialog, int which) {
		   			    dialog.cancel();
		   			  }
		   			});
		   		 
		   		 alertDialog.show();
			} else {
				// On success the equipment joins the global list and its connection handler gets
				// the login token and channel count from the token.
				CctvApp.sEquipmentList.add(mEquipmentToAdd);
				mEquipmentToAdd.getConnectionHandler().setLoginToken(token[0]);
				mEquipmentToAdd.getConnectionHandler().setChannelCount((Integer)token[1]);
				
				int channelCount = (Integer) token[1];
				List<Camera> cameraList = new ArrayList<Camera>();
				
				for (int cnt = 0; cnt < channelCount; cnt++) {
					
					// A single channel keeps the equipment name. Otherwise, for example with 3
					// channels, the names are "Name - Cam 01" to "Name - Cam 03".
					String name = channelCount == 1 ? 
							mEquipmentToAdd.getmName() : mEquipmentToAdd.getmName() + " - Cam " + String.format("%02d", (cnt + 1));
					
					Camera camera = new Camera(name, cnt, mEquipmentToAdd);
					cameraList.add(camera);
					camera.insert();

					// Cameras take consecutive positions from mFirstIndex. Every camera is
					// inserted, but one whose position passes the board limit gets no board item.
					int newPosition = mFirstIndex + cnt;

					if (newPosition <= CctvApp.MAX_PAGE_NUMBER * CctvApp.MAX_ITEM_BY_PAGE) {
						BoardItem board = new BoardItem(newPosition, camera);
						board.insert();
					}
				}
				
				mEquipmentToAdd.setCameras(new EntityList<>(Equipment.class, Camera.class, mEquipmentToAdd, cameraList));
				// The camera list is attached and saved after the loop, so the equipment row
				// matches the cameras inserted above.
				mEquipmentToAdd.update();

				
				// Shift the board items following the added cameras
				int boardItemsSavedCount = mBoardItemsSaved == null ? 0 : mBoardItemsSaved.size();
				for (int bCnt = 0; bCnt < boardItemsSavedCount; bCnt++) {
					BoardItem itemSaved = mBoardItemsSaved.get(bCnt);
					
					// Items that would pass the board limit leave the board.
					int newPosition = itemSaved.getmPosition() + (channelCount - 1);
					if (newPosition <= CctvApp.MAX_PAGE_NUMBER * CctvApp.MAX_ITEM_BY_PAGE) {
						itemSaved.setmPosition(newPosition);
						itemSaved.update();
					} else {
						itemSaved.delete();
					}
				}
				
				Map<String, String> loginParams = new HashMap<String, String>();
				loginParams.put("Name", mEquipmentToAdd.getmName());
				loginParams.put("Cameras_Number", String.valueOf(channelCount));
				loginParams.put("Provider", mEquipmentToAdd.getmDevice().getmVendorName());
				// Slot 2 of the token is optional, and a missing type is logged as an empty
				// string.
				loginParams.put("Type", token[2] != null ? (String)token[2] : "");

				FlurryAgent.logEvent("Installation_Succeeded", loginParams);

				if (mListener != null) {
					mListener.onEquipmentAdded(mFirstIndex);
				}

				// Clears the static values only on success, so the next dialog starts empty.
				clear();
				this.dismiss();
			}
		}
		else {
			// The first failure marks the first profile as failed and runs the login step again
			// with the stored credentials, which builds the second profile. A failure after that
			// ends in showConnectionError.
			if (!mDahuaConnectionFailed) {
				mDahuaConnectionFailed = true;
				this.onClick(AddFormType.LOGIN, mLogin, mPwd);
			}
			else if (!mRaySharpConnectionFailed) {
				mRaySharpConnectionFailed = true;
				if (!mDahuaConnectionFailed) {
					this.onClick(AddFormType.LOGIN, mLogin, mPwd);
				}
				else {
					this.showConnectionError();
				}
			}
			else {
				this.showConnectionError();
			}
		}
		
	}
	
	
	/**
	 * The login page stays focused while connecting, so its validate button is enabled again and
	 * its loader hidden before the jump. Coming back to it later then finds it usable. The focused
	 * child must exist here.
	 */
	private void goToIpPage(){
		View layout = mPager.getFocusedChild();

		Button validate = (Button) layout.findViewById(R.id.validate);
		ProgressBar loader = (ProgressBar) layout.findViewById(R.id.loader);

		if (validate != null) {
			validate.setEnabled(true);
		}
		if (loader != null) {
			loader.setVisibility(View.GONE);
		}

		mPager.setCurrentItem(AddFormType.IP.ordinal());
	}
	
	
	private void showConnectionError(){
		FlurryAgent.logEvent("Installation_Failed");
		// Resetting both flags makes the next validation start again with the first device
		// profile.
		mDahuaConnectionFailed = false;
		mRaySharpConnectionFailed = false;
		// The last attempt's rows go, so a dialog left after the failure leaves none behind.
		if (mEquipmentToAdd != null) {
			mEquipmentToAdd.deleteWithDeviceAndAddresses();
			mEquipmentToAdd = null;
		}

		this.goToIpPage();

 		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
 		 
 		 alertDialog.setTitle(this.getString(R.string.AddFormPopupErrorTitle));
 		 alertDialog.setMessage(this.getString(R.string.AddFormPopupErrorContent));
 		 
 		 alertDialog.setPositiveButton(this.getString(R.string.AddFormPopupErrorButton), new DialogInterface.OnClickListener() {
 			  public void onClick(DialogInterface dialog, int which) {
 			    dialog.cancel();
 			  }
 			});
 		 
 		 alertDialog.show();
	}
	

	
	/**
	 * Reads the fields of the page that holds focus. It expects that page to be the current one,
	 * whose step is given by mCurrentPosition.
	 */
	public void validateButtonClicked() {
		View layout = mPager.getFocusedChild();

		if (layout != null) {
			EditText edit = (EditText)layout.findViewById(R.id.edit);
			EditText login = (EditText)layout.findViewById(R.id.edit_login);
			EditText pass = (EditText)layout.findViewById(R.id.edit_pwd);
			Button validate = (Button) layout.findViewById(R.id.validate);
			ProgressBar loader = (ProgressBar) layout.findViewById(R.id.loader);
			
			AddFormType contentID = AddFormType.fromOrdinal(mCurrentPosition);
			switch (contentID) {
				case NAME:
				case IP:
				case PORT:
					this.onClick(contentID, edit.getText().toString(), null);
				break;

				case LOGIN:
					// On the login step the loader is shown and the button disabled until
					// onConnectionFinish ends in success, a duplicate or an error. goToIpPage
					// undoes both.
					if (loader != null) {
						loader.setVisibility(View.VISIBLE);
					}
					validate.setEnabled(false);
					this.onClick(contentID, login.getText().toString(), pass.getText().toString());
				break;

				default:
				break;
			}
		}
	}


	/**
	 * Checks the edited text against the current step, then updates the info text, the validate
	 * button and the tick or cross icon on the focused page. IP has no info text here, so only the
	 * button and icon follow the check.
	 */
	public void afterTextChanged(Editable editable) {
		AddFormType contentID = AddFormType.fromOrdinal(mCurrentPosition);
		boolean isValid = this.isValid(editable.toString(), contentID);

		View layout = mPager.getFocusedChild();

		if (layout != null) {
			TextView info = (TextView) layout.findViewById(R.id.info);
			TextView infoLogin = (TextView) layout.findViewById(R.id.info_login);
			TextView infoPass = (TextView) layout.findViewById(R.id.info_pwd);

			EditText login = (EditText)layout.findViewById(R.id.edit_login);
			EditText pass = (EditText)layout.findViewById(R.id.edit_pwd);

			Button validate = (Button) layout.findViewById(R.id.validate);
			ImageView validIcon = (ImageView) layout.findViewById(R.id.valid_icon);

			switch (contentID) {
				case NAME:
					if (info != null) {
						info.setText(this.getString(isValid
								? R.string.AddFormSiteNameValidateInfo : R.string.AddFormSiteNameErrorInfo));
					}
				break;

				case PORT:
					if (info != null) {
						info.setText(this.getString(isValid
								? R.string.AddFormPortNameValidateInfo : R.string.AddFormPortNameErrorInfo));
					}
				break;

				case LOGIN:
					if (login != null && pass != null) {
						// Both credential fields share this handler. Comparing the Editable with
						// each field's text tells which one was edited, so that field's info line
						// is updated.
						if (editable.equals(login.getText())) {
							if (infoLogin != null) {
								infoLogin.setText(this.getString(isValid
										? R.string.AddFormConnectLoginValidateInfo : R.string.AddFormConnectLoginErrorInfo));
							}
						}
						if (editable.equals(pass.getText())) {
							if (infoPass != null) {
								infoPass.setText(this.getString(isValid
										? R.string.AddFormConnectPwdValidateInfo : R.string.AddFormConnectPwdErrorInfo));
							}
						}
						// The button needs both credentials to pass, not just the field that was
						// edited.
						isValid = this.isValid(login.getText().toString(), contentID) && this.isValid(pass.getText().toString(), contentID);
					}
				break;

				default:
				break;
			}
			
			if (validate != null) {
				validate.setEnabled(isValid);
			}
			if (validIcon != null) {
				validIcon.setVisibility(View.VISIBLE);
				validIcon.setImageDrawable(this.getResources().getDrawable(
						isValid ? R.drawable.form_icon_tick : R.drawable.form_icon_cross));
			}
			
			// Saves the current entered value
			this.saveCurrent(contentID, editable.toString());
		}
	}
	
	
	/**
	 * Returns true for any step it does not handle but the text is not empty.
	 */
	private boolean isValid(String content, AddFormType type) {
		boolean valid = true;
		
		switch(type) {
			case NAME:
				try {
					Pattern pattern = Pattern.compile(AddFormFragment.VALID_NAME_REGEX);
					Matcher matcher = pattern.matcher(content);
					// An empty name fails even if the pattern would match it. A RuntimeException
					// from the pattern also counts as invalid.
					valid = content.length() > 0 && matcher.matches();
				}
				catch(RuntimeException ex) {
					valid = false;
				}
			break;

			case IP:
				valid = NetworkUtils.isFieldWebCorrect(content);
			break;

			case PORT:
				try {
					int port = Integer.valueOf(content);
					// Only 1 to 65535 pass. "0", "65536" and text such as "80a", which throws
					// NumberFormatException, all fail.
					valid = (port > 0) && (port <= 65535);
				}
				catch(NumberFormatException nfe) {
					valid = false;
				}
			break;

			case LOGIN:				
				// On the login step the login text is checked with the name pattern, and any other
				// text only has to be non-empty.
				View layout = mPager.getFocusedChild();
				EditText login = (EditText)layout.findViewById(R.id.edit_login);
				EditText pass = (EditText)layout.findViewById(R.id.edit_pwd);
				
				if(content.equals(login.getText().toString())){
					try {
						Pattern pattern = Pattern.compile(AddFormFragment.VALID_NAME_REGEX);
						Matcher matcher = pattern.matcher(content);
						valid = content.length() > 0 && matcher.matches();
					}
					catch(RuntimeException ex) {
						valid = false;
					}
				}
				else if(content.equals(pass.toString())){
					valid = content.length() > 0;
				}
				else {
					valid = content.length() > 0;
				}

			break;

			default:
				valid = content.length() > 0;
			break;
		}

		return valid;
	}

	
	@Override
	public void onIpTaskSucceed(String ip) {
		if (this.getActivity() != null) {
			if (!this.getActivity().isFinishing()) {
				this.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						
						View layout = mPager.getFocusedChild();
						EditText edit = (EditText)layout.findViewById(R.id.edit);
						Button validate = (Button) layout.findViewById(R.id.validate);
						ImageView validIcon = (ImageView) layout.findViewById(R.id.valid_icon);
						TextView info = (TextView) layout.findViewById(R.id.info);
		
						if (edit != null) {
							try
							{
								// Unlike onClick, this stores the IP even when it fails
								// isFieldWebCorrect. Only the info text, button and icon depend on
								// the check.
								mIp = ip;
								boolean valid = NetworkUtils.isFieldWebCorrect(ip);
								
								if (info != null) {
									info.setText(getString(valid
											? R.string.AddFormIpNameValidateInfo : R.string.AddFormIpNameErrorInfo));
								}
								
								if (validate != null) {
									validate.setEnabled(valid);
								}
								if (validIcon != null) {
									validIcon.setVisibility(View.VISIBLE);
									validIcon.setImageDrawable(getResources().getDrawable(
											valid ? R.drawable.form_icon_tick : R.drawable.form_icon_cross));
								}

							}
							catch (CancellationException ce) {
								// Task has been cancelled, no need to manage this
							}
						}
					}
				});
			}
		}
	}
	
	@Override
	public void onIpTaskFailed() {
		// A failure is shown as a null result, which gives the error info and a disabled button.
		this.onIpTaskSucceed(null);
	}

	@Override
	public void onIpTaskCancelled() {
		// Passes null when mIpTaskCancelled is set, otherwise an empty string, then resets the
		// flag for the next task.
		this.onIpTaskSucceed(mIpTaskCancelled ? null : "");
		mIpTaskCancelled = false;
	}
	
	
	@Override
	public boolean hasSaved(AddFormType type) {
		boolean valid = true;
		
		switch(type) {
			case NAME:
				valid = (mStaticSavedNAME != null && mStaticSavedNAME.length() > 0);
			break;

			case IP:
				valid = (mStaticSavedIP != null && mStaticSavedIP.length() > 0);
			break;

			case PORT:
				valid = (mStaticSavedPort != null && mStaticSavedPort.length() > 0);
			break;

			default:
				valid = false;
			break;
		}

		return valid;
	}

	
	@Override
	public void saveCurrent(AddFormType type, String value) {
		switch(type) {
			case NAME:
				mStaticSavedNAME = value;
			break;

			case IP:
				mStaticSavedIP = value;
			break;

			case PORT:
				mStaticSavedPort = value;
			break;
		}
		
	}


	@Override
	public String getSaved(AddFormType type) {
		String saved = null;
		switch(type) {
			case NAME:
				saved = mStaticSavedNAME;
			break;

			case IP:
				saved = mStaticSavedIP;
			break;

			case PORT:
				saved = mStaticSavedPort;
			break;

			default:
			break;
		}

		return saved;
	}

	
	@Override
	public void clear() {
		mStaticSavedIP = null;
		mStaticSavedNAME = null;
		mStaticSavedPort = null;
	}
}
