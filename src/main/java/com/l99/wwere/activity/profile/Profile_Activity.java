/*
 * Settings screen for the logged-in user. It shows the name, number, weekly value and avatar, and
 * opens screens for password, phone binding, weibo binding, feedback and about. Changing the
 * avatar runs a chain: a menu dialog launches the camera (request 1) or the gallery (request 0).
 * onActivityResult then passes the chosen file to EditImage_Activity (request 2), and that result
 * starts UploadAvatarTask. mAvatarPath carries the image path along the chain, and a successful
 * upload replaces mUser and refreshes the avatar view. The shared progress dialog gets a back-key
 * listener that can cancel a running upload.
 */
package com.l99.wwere.activity.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.EditImage_Activity;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.common.widget.RemoteImageView;
import com.l99.wwere.dlg.DialogFactory;

import java.io.File;
import java.io.InputStream;

public class Profile_Activity extends BaseActivity implements OnClickListener, OnKeyListener {
	/**
	 * Dialog ids for showDialog. Request code 3 is kept apart from the 0, 1 and 2 that the avatar
	 * chain uses in onActivityResult.
	 */
	private final int DIALOG_ALERT = 0;
	private final int DIALOG_IMAGE = 1;
	private final int REQUEST_CODE_MOBIL_AUTH = 3;
	
	/**
	 * Login user taken in onCreate. It is replaced by the user parsed from a successful upload
	 * response.
	 */
	private User mUser;
	/**
	 * Path of the image currently moving through the avatar chain. The file it names is deleted
	 * once the upload finishes.
	 */
	private String mAvatarPath;
	private UploadAvatarTask mUploadAvatarTask;
	private String mMessage;
	private LinearLayout mMobileAuth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getString(R.string.title_setting));
		mProgressDialog.setOnKeyListener(this);
		
		mUser = app.getLoginUser();
		
		setContentView(R.layout.layout_profile);

		findViewById(R.id.change_avatar_button).setOnClickListener(this);
		findViewById(R.id.weibo_button).setOnClickListener(this);
		findViewById(R.id.exit_button).setOnClickListener(this);
		findViewById(R.id.feedback_button).setOnClickListener(this);
		findViewById(R.id.about_button).setOnClickListener(this);
		findViewById(R.id.password_button).setOnClickListener(this);
		
		mMobileAuth = (LinearLayout)findViewById(R.id.phone_button);
		// Mobile auth 2 means verified, so the row is hidden. Levels 0 and 1 keep it clickable.
		if(mUser.getMobileAuth() < 2)
		    mMobileAuth.setOnClickListener(this);
		else
		    mMobileAuth.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Refreshed on every resume so that changes made elsewhere, such as a new avatar path on
		// the login user, are shown.
		setHeadContent(mUser);
	}
	
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.change_avatar_button:
			showDialog(DIALOG_IMAGE);
			break;
		case R.id.password_button:{
			Intent intent = new Intent(this, Profile_Repass_Activity.class);
			startActivity(intent);
					break;	
		}
		case R.id.phone_button:{
			Intent intent = new Intent(this, Profile_BindMobile_Activity.class);
			startActivityForResult(intent, REQUEST_CODE_MOBIL_AUTH);
			break;
		}
		case R.id.weibo_button:{
			Intent intent = new Intent(this, Profile_BindWeibo_Activity.class);
			startActivity(intent);
			break;
		}
		case R.id.exit_button:			
			app.setIsLogout(2);
			finish();
			break;
		case R.id.feedback_button:{
			// Feedback body is label, model, semicolon, label, SDK. For example, model X on SDK 8
			// gives "<device label>X;<os label>8".
			String content = String.format("%s%s;%s%s", 
					getString(R.string.profile_device), Build.MODEL, 
					getString(R.string.profile_os), Build.VERSION.SDK);
 
			ShareUtils.shareByEmail(this, new String[]{"bug@service.example"}, "Android", content);
			break;
		}
		case R.id.about_button:{			
			Intent intent = new Intent(this, Profile_About_Activity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
    }
    
    /**
     * Uploads the file at params[0] as the new avatar. It returns null on success or an error
     * message otherwise, and onPostExecute treats null as the success signal.
     */
    private class UploadAvatarTask extends AsyncTask<String, Void, String> {    	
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
	            
	    		// Sends the image with location and language fields and the stored credentials.
	    		// Any exception, including a failed parse, ends in the same error text.
	    		InputStream is = HttpUtils.uploadRequest(HttpUtils.API_UPLOAD_AVATAR, bundle, params[0], app.getUserName(), app.getPassWord());
	    		User user = JsonUtils.createUserByJsonData(is);
	    		// A null user means the response could not be turned into a user, so the upload
	    		// counts as failed.
	    		if(user != null)
	    		    mUser = user;
	    		else
	    		    result = getString(R.string.error_upload_avatars);
	    	} catch (Exception e) {
	    		result = getString(R.string.error_upload_avatars);
	    	}
	        return result;
	    }
	    @Override
	    protected void onPostExecute(String result){
	    	mProgressDialog.hide();
	    	// The image file is deleted after either outcome, before the result is checked.
	    	if(mAvatarPath != null) {
	    		File f = new File(mAvatarPath);
	    		if(f.exists()) f.delete();
	    	}
			if (result == null) {
				RemoteImageView avatar = (RemoteImageView)findViewById(R.id.avatar_id);
				// Clears the local URI so loadImage fetches the new remote avatar. The login
				// user's path is also updated, so setHeadContent on the next resume shows the same
				// image.
				avatar.setLocalURI(null);			
				avatar.setRemoteURI(String.format("%s%s", TownFilePath.AVATAR_PATH, mUser.getAvatarPath()));
				avatar.loadImage();
				app.getLoginUser().setAvatarPath(mUser.getAvatarPath());
			} else {
				// mMessage must be set before showDialog, because onPrepareDialog reads it into
				// the alert.
				mMessage = result;
				showDialog(DIALOG_ALERT);
			}	
	    }
    }

    /**
     * Menu position 0 starts the camera with request code 1, and position 1 opens the gallery with
     * request code 0. These codes select the matching branches in onActivityResult.
     */
    private DialogInterface.OnClickListener dialog_click_listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				ShareUtils.startCamera(Profile_Activity.this, 1);
				break;
			case 1:
				ShareUtils.startMediaStore(Profile_Activity.this, 0);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Each id's dialog is built here through the activity's managed dialogs. The alert's message
	 * is filled each time it is shown, in onPrepareDialog, not here.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        Bundle bundle = new Bundle();
        
        switch(id) {
        case DIALOG_ALERT:
        	dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_ALERT, null);
            break;
        case DIALOG_IMAGE:
    		bundle.putInt("icon", android.R.drawable.ic_menu_preferences);
    		bundle.putString("title", getString(R.string.reset_avatars));
    		bundle.putInt("items", R.array.photo_method);
        	dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MENU, dialog_click_listener);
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
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    	if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
    		// Only a running upload is cancelled, but the progress dialog is hidden on any back
    		// press. Returning true consumes the key.
    		if(mUploadAvatarTask != null && AsyncTask.Status.RUNNING == mUploadAvatarTask.getStatus())
    		mUploadAvatarTask.cancel(true);
    	    mProgressDialog.hide();
    	    return true;
        }
    	return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch(requestCode) {
	        case 0:
	        	// Gallery result: the content URI is resolved to a file path, which is sent to
	        	// EditImage_Activity with request code 2.
	        	if (resultCode == RESULT_OK && data != null) {                
	                Uri uri = data.getData();
	                String pathURI = ShareUtils.getRealPathFromURI(this, uri);
	                
	        		mAvatarPath = pathURI;
	    			
	    	        Intent intent = new Intent(this, EditImage_Activity.class);
	    	        intent.putExtra("image_path", mAvatarPath);
	    			startActivityForResult(intent, 2);	                
	            }
	        	break;
	        case 1:
	        	if (resultCode == RESULT_OK) {
	        		// Camera result: the returned data is not read. The path is always temp.jpg in
	        		// the app cache folder.
	        		mAvatarPath = app.getCachePath() + "temp.jpg";
	        		
	    	        Intent intent = new Intent(this, EditImage_Activity.class);
	    	        intent.putExtra("image_path", mAvatarPath);
	    			startActivityForResult(intent, 2);	                
	            }
	        	
	        	break;
	        case 2:
	        	if (resultCode == RESULT_OK) {
	        		// The editor returns the path of the edited image, which replaces the earlier
	        		// path and becomes the file uploaded and later deleted.
	        		mAvatarPath = data.getStringExtra("image_path");
	        		
	        		//upload and update the avatar
	        		mUploadAvatarTask = new UploadAvatarTask();
	        		mUploadAvatarTask.execute(mAvatarPath);
	        	}			
			
	            break;
	        case REQUEST_CODE_MOBIL_AUTH:
	        	// The auth level is read from the login user, not from the result code, so the row
	        	// hides only if the bind screen reached level 2.
	        	int mobileAuth = app.getLoginUser().getMobileAuth();
	        	if(2 == mobileAuth)
	        	    mMobileAuth.setVisibility(View.GONE);
	        default:
	            break;
	    }
    }
    
    /**
     * Fills the header from the given user. Any exception, such as a null user or a missing view,
     * is swallowed and leaves the header as it was.
     */
    protected void setHeadContent(User user){
    	try{
    	RemoteImageView avatar = (RemoteImageView)findViewById(R.id.avatar_id);
    	TextView name = (TextView)findViewById(R.id.name_id);
    	TextView lifeix = (TextView)findViewById(R.id.lifeix_id);
    	TextView exit = (TextView)findViewById(R.id.exit_account);
    	
    	// Shows the name with the long number in parentheses, e.g. "Amy (1234)".
    	name.setText(String.format("%s (%d)", user.getName(), user.getLongNO()));
    	lifeix.setText(user.getWeekExp());
    	exit.setText(String.format(getString(R.string.out_account), user.getName()));
    	avatar.setLocalURI(null);			
    	avatar.setRemoteURI(String.format("%s%s", TownFilePath.AVATAR_PATH, user.getAvatarPath()));
		avatar.loadImage();
    	}catch(Exception e){
    	}
    }
    
    
}
