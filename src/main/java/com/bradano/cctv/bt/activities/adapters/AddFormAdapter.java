/*
 * Builds the add-device form as a pager with one page per step: name, IP, port and login in manual
 * mode, or a single login page otherwise. Each instantiated page inflates its layout and binds its
 * widgets into the shared view fields. Every text change and validate click is routed to the
 * owning AddFormDialog, which decides what happens next. Because the pager also instantiates
 * neighbouring pages, those fields point at the page instantiated last, which is not necessarily
 * the visible one.
 */
package com.bradano.cctv.bt.activities.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradano.cctv.R;
import com.bradano.cctv.bt.activities.dialogs.AddFormDialog;
import com.bradano.cctv.bt.utils.AddFormType;

public class AddFormAdapter extends PagerAdapter implements TextWatcher, View.OnClickListener {

    /**
     * Position maps to a type through the mode's content: in auto mode the single page, position
     * 0, is LOGIN.
     */
    private static final AddFormType[] MANUAL_CONTENT = {AddFormType.NAME, AddFormType.IP, AddFormType.PORT, AddFormType.LOGIN};
    private static final AddFormType[] AUTO_CONTENT = {AddFormType.LOGIN};

    /**
     * Set once in the constructor; getCount and every position lookup read it, so switching modes
     * needs a new adapter.
     */
    private boolean mManualMode;

    private Context mContext;
    /**
     * These widget fields are reassigned on each instantiateItem call, and any whose id the
     * inflated layout lacks becomes null for that page.
     */
    private EditText mEdit;
    private TextView mInfo, mInfoLogin, mInfoPwd;
    private EditText mLogin;
    private EditText mPwd;
    private Button mValidate;
    private ProgressBar mLoader;
    private AddFormDialog mParent;

    public AddFormAdapter(AddFormDialog parent, Context context, boolean manualMode) {
        super();
        mParent = parent;
        mContext = context;
        mManualMode = manualMode;
    }

    @Override
    public int getCount() {
        return mManualMode ? MANUAL_CONTENT.length : AUTO_CONTENT.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated layout itself as the page key, so an identity
        // comparison is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // position must be below getCount for the current mode; in auto mode only 0 is valid.
        AddFormType contentID = (mManualMode ? MANUAL_CONTENT : AUTO_CONTENT)[position];

        int layoutID;
        // The login step has its own layout, while name, IP and port share one layout and differ
        // only in hint, info text and input type.
        if (contentID == AddFormType.LOGIN) layoutID = R.layout.addform_login;
        else layoutID = R.layout.addform_name_ip_port;

        View layout = inflater.inflate(layoutID, null);

        mEdit = (EditText) layout.findViewById(R.id.edit);
        mInfo = (TextView) layout.findViewById(R.id.info);
        mInfoLogin = (TextView) layout.findViewById(R.id.info_login);
        mInfoPwd = (TextView) layout.findViewById(R.id.info_pwd);
        mLogin = (EditText) layout.findViewById(R.id.edit_login);
        mPwd = (EditText) layout.findViewById(R.id.edit_pwd);
        mValidate = (Button) layout.findViewById(R.id.validate);
        // Only the last step connects; the earlier ones advance to the next step.
        mValidate.setText(mContext.getString(contentID == AddFormType.LOGIN ? R.string.AddFormConnect : R.string.AddFormNextStep));
        mLoader = (ProgressBar) layout.findViewById(R.id.loader);

        switch (contentID) {
            case NAME: {
                mEdit.setHint(mContext.getString(R.string.AddFormSiteNameHintInfo));
                mEdit.addTextChangedListener(this);
                mInfo.setText(mContext.getString(R.string.AddFormSiteNameDefaultInfo));
            }
            break;
            case IP: {
                mEdit.setHint(mContext.getString(R.string.AddFormIpNameHintInfo));
                mEdit.addTextChangedListener(this);
                mInfo.setText(mContext.getString(R.string.AddFormIpNameDefaultInfo));
                break;
            }
            case PORT: {
                mEdit = (EditText) layout.findViewById(R.id.edit);
                mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                mEdit.setHint(mContext.getString(R.string.AddFormPortNameHintInfo));
                mEdit.addTextChangedListener(this);
                mInfo.setText(mContext.getString(R.string.AddFormPortNameDefaultInfo));
                break;
            }
            case LOGIN: {
                mLogin.setHint(mContext.getString(R.string.AddFormConnectLoginHint));
                mLogin.addTextChangedListener(this);
                mPwd.setHint(mContext.getString(R.string.AddFormConnectPwdHint));
                mPwd.setTypeface(Typeface.DEFAULT);
                mPwd.addTextChangedListener(this);
                mInfoLogin.setText(mContext.getString(R.string.AddFormConnectLoginDefaultInfo));
                mInfoPwd.setText(mContext.getString(R.string.AddFormConnectPwdDefaultInfo));
                mLoader.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }

        // Requests the soft keyboard for the single text field when the layout has one;
        // SHOW_IMPLICIT lets the system ignore the request.
        if (mEdit != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
        }

        // The button starts disabled and nothing in this adapter enables it again; once clickable,
        // its clicks go to the parent's validateButtonClicked.
        mValidate.setEnabled(false);
        mValidate.setOnClickListener(this);

        // A recreated page shows whatever the parent stored for its step.
        if (mParent.hasSaved(contentID)) mEdit.setText(mParent.getSaved(contentID));

        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are not cached here, so a removed page is inflated afresh when needed again, and
        // its saved value is restored in instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles use the same position-to-type mapping as instantiateItem.
        AddFormType type = (mManualMode ? MANUAL_CONTENT : AUTO_CONTENT)[position];

        String title = "";
        switch (type) {
            case NAME:
                title = mContext.getString(R.string.AddFormSiteNameTitle);
                break;
            case IP:
                title = mContext.getString(R.string.AddFormIpNameTitle);
                break;
            case PORT:
                title = mContext.getString(R.string.AddFormPortNameTitle);
                break;
            case LOGIN:
                title = mContext.getString(R.string.AddFormTitleDefault);
                break;
            default:
                break;
        }

        return title;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    /**
     * Every watched field on every page reports to the same parent method, and only the Editable
     * tells them apart.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        mParent.afterTextChanged(editable);
    }

    @Override
    public void onClick(View view) {
        mParent.validateButtonClicked();
    }
}
