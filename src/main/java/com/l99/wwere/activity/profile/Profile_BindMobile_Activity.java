/*
 * Binds a phone number to the logged-in account in two steps, using one input field and one submit
 * button. mMobileAuth selects the step. BindMobileTask posts the number, and on HTTP 200 stores it
 * in mPhoneNumber and moves to TO_CHECK. The next submit then runs CheckMobileTask, which posts
 * that number with the typed verification code. The steps set the login user's mobile auth level
 * to 1 and then 2, and Profile_Activity reads that level when this screen returns. All results
 * appear in one alert whose text comes from mMessage.
 */
package com.l99.wwere.activity.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.dlg.DialogFactory;

import org.apache.http.HttpStatus;

public class Profile_BindMobile_Activity extends BaseActivity implements
		OnEditorActionListener, OnClickListener, OnKeyListener{
	private EditText mInputText;
	private String mMessage;
	private TextView mAuthTip;
	
	/**
	 * Step values for mMobileAuth. After verification it becomes 2, which matches neither, so
	 * onBindMobile then returns without starting a task.
	 */
	private final int TO_BIND = 0;
	private final int TO_CHECK = 1;
	private final int DIALOG_ALERT = 0;
	private int mMobileAuth;
	// phone number accepted by the bind step, sent again with the verification code
	private String mPhoneNumber;
	
	/**
	 * Task for the current step, replaced on each submit. The back-key handler cancels it while it
	 * runs.
	 */
	private AsyncTask<String, Void, String> mTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_profile_bindphone);
		setTitle(R.string.title_bind_phone);
		
		mProgressDialog.setOnKeyListener(this);
		
		//TODO:暂时只处理未绑定及绑定为认证情况
		mMobileAuth = TO_BIND;
		
		mAuthTip = (TextView)findViewById(R.id.tip_id);
		switch (mMobileAuth) {
		case TO_BIND:
		    mAuthTip.setText(R.string.tip_input_phone_no);
		    break;
		case TO_CHECK:
			mAuthTip.setText(R.string.tip_input_verify_code);
			break;
		default:
		    break;
		}
		
		mInputText = (EditText)findViewById(R.id.phoneno_id);		
		mInputText.setOnEditorActionListener(this);
		
		findViewById(R.id.submit_id).setOnClickListener(this);
	}
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			// The progress dialog is hidden on any back press, but the task is cancelled only
			// while it is running. Returning true consumes the key.
			if(AsyncTask.Status.RUNNING == mTask.getStatus())
	    		mTask.cancel(true);
			mProgressDialog.hide();
			return true;
		} 
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_id:
			onBindMobile();
			break;
		default:
			break;
		}

	}
	private void onBindMobile(){
		// Empty or whitespace-only input is ignored without any message.
		String strNumber = mInputText.getText().toString().trim();
		if(strNumber == null || "".equals(strNumber))
		    return;
		
		switch (mMobileAuth) {
		case TO_BIND:
		    mTask = new BindMobileTask();
		    break;
		case TO_CHECK:
			mTask = new CheckMobileTask();
			break;
		default:
		    return;
		}
		
		// A new task is created for each submit, because an AsyncTask instance can be executed
		// only once.
		mTask.execute(strNumber);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    
	    Bundle bundle = new Bundle();
	    
	    switch(id) {
	    case DIALOG_ALERT:
	    	dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_ALERT, null);
	        break;
	    default:
	        dialog = super.onCreateDialog(id);
	        break;
	    }
	    
	    return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Bundle bundle = new Bundle();
	    
	    switch(id) {
	    case DIALOG_ALERT:
			bundle.putString("message", mMessage);
	    	mDialogFactory.onPrepareDialog(id, dialog, bundle, DialogFactory.TYPE_ALERT);
	    	break;
	    default:
	    	super.onPrepareDialog(id, dialog);
	        break;
	    }
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.phoneno_id:		
			switch(actionId){
			case EditorInfo.IME_ACTION_DONE :
			case EditorInfo.IME_ACTION_SEND :
				onBindMobile();
		        ShareUtils.hideSoftKeyboard(this);
				return true;
			}
         default:
		    break;
		}
		return false;
	}
	
	private class BindMobileTask extends AsyncTask<String, Void, String> {		
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}
	    @Override
	    protected String doInBackground(String... params) {
	    	String result = null;
	    	try {
	            Bundle bundle = new Bundle();
	            bundle.putString("lat", app.getLat());
	            bundle.putString("lng", app.getLng());
	            bundle.putString("language", app.getLanguage());
	            bundle.putString("phone_number", params[0]);
	            
	    		// Any status other than 200 becomes the result string, e.g. 403 gives "403".
	    		// onPostExecute only checks for null, so the user sees the generic failure text.
	    		int code = HttpUtils.httpPostCode(HttpUtils.API_BINDMOBILE_URL, bundle, app.getUserName(), app.getPassWord());
	    		if(HttpStatus.SC_OK == code) {
	    			mPhoneNumber = params[0];
	    			// Moving to TO_CHECK here makes the next submit send a verification code
	    			// instead of a number.
	    			mMobileAuth = TO_CHECK;
	    			app.getLoginUser().setMobileAuth(1);
	    		} else
	    			result = String.valueOf(code);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		result = e.getMessage();
	    	}
	        return result;
	    }
	    @Override
	    protected void onPostExecute(String result){
	    	mProgressDialog.hide();
	    	String strError;
			if (result == null) {
				strError = getString(R.string.bindphone_success);
				// On success the field is cleared and the tip asks for the code, matching the step
				// change made in doInBackground.
				mAuthTip.setText(R.string.tip_input_verify_code);
				mInputText.setText("");
				
			} else {
				strError = getString(R.string.bindphone_fail);
			}
			mMessage = strError;
			showDialog(DIALOG_ALERT);
	    }
    }
	
	private class CheckMobileTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}
	    @Override
	    protected String doInBackground(String... params) {
	    	String result;
	    	try {
	    		Bundle bundle = new Bundle();
	    		bundle.putString("lat", app.getLat());
	    		bundle.putString("lng", app.getLng());
	    		bundle.putString("language", app.getLanguage());
	    		bundle.putString("phone_number", mPhoneNumber);
	    		bundle.putString("code", params[0]);
	    		int code = HttpUtils.httpPostCode(HttpUtils.API_CHECKMOBILE_URL, bundle, app.getUserName(), app.getPassWord());
	    		if(HttpStatus.SC_OK == code) {
	    			mMobileAuth = TO_CHECK + 1;
	    			app.getLoginUser().setMobileAuth(2);
	    			// Success returns the message, formatted with the bound number, at once. A
	    			// non-200 status and an exception both fall through to the failure text below.
	    			result = String.format(getString(R.string.verifyphone_success), mPhoneNumber);
	    			return result;
	    		}	    		
	    	} catch (Exception e) {	    		
	    		e.printStackTrace();
	    	}
	    	result = getString(R.string.verifyphone_fail);
	    	return result;
	    }
	    @Override
	    protected void onPostExecute(String result){
	    	mProgressDialog.hide();

			// Unlike BindMobileTask, this result is always a ready message, never null, so it is
			// shown as is.
			mMessage = result;
			showDialog(DIALOG_ALERT);
	    }
    }    
}
