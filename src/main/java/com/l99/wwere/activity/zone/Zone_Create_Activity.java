/*
 * Creates a new village or corrects an existing one, as chosen by the KEY_TYPE extra. In create
 * mode an address lookup for the app's current lat/lng fills mAddressBundle; in modify mode it is
 * filled from the Village passed under KEY_VILLAGE. The address and category screens return
 * results: the address result replaces mAddressBundle, and the category result adds cat_id to
 * mVillageBundle. The submit button merges address, name, position and language into
 * mVillageBundle and posts it with ZoneCreateTask or ZoneModifyTask. An empty name and errors from
 * either task are all shown through the single DIALOG_ALERT, whose text comes from mMessage.
 */
package com.l99.wwere.activity.zone;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.activity.village.Village_Categories_Activity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.AddressTask;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.dlg.DialogFactory;

import org.apache.http.HttpStatus;

import java.io.InputStream;

public class Zone_Create_Activity extends BaseActivity implements View.OnClickListener,
		DialogInterface.OnKeyListener
{
	public static final String KEY_TYPE = "zone_type";

	public static final int TYPE_CREATE = 0;

	public static final int TYPE_MODIFY = 1;

	public static final String KEY_VILLAGE = "zone_village";

	private EditText mVillageNameText;

	private TextView mCatViewText;

	/**
	 * The running create or modify task, kept so that the back key on the progress dialog can
	 * cancel it.
	 */
	private AsyncTask<Bundle, Void, String> mZoneTask;

	private int mType;

	private Village mVillage;

	/**
	 * Text for DIALOG_ALERT; it is set before each showDialog because onPrepareDialog copies it
	 * into the dialog every time the dialog is shown.
	 */
	private String mMessage;

	private final int DIALOG_ALERT = 0;
	
	/**
	 * Must differ from Village_Categories_Activity.REQUEST_CODE_CATEGORY, since both are cases of
	 * one switch in onActivityResult.
	 */
	private final int REQUEST_CODE_ADDRESS = 0;
	
	private Bundle mAddressBundle  = new Bundle();
	
	/**
	 * Collects the request parameters and lives across submits, so a chosen cat_id stays until
	 * another category is picked.
	 */
	private Bundle mVillageBundle = new Bundle();

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Routes the back key, while the progress dialog is showing, to onKey so the task can be
		// cancelled.
		mProgressDialog.setOnKeyListener(this);
		setContentView(R.layout.layout_zone_create);
		Intent intent = getIntent();
		mType = intent.getIntExtra(KEY_TYPE, TYPE_CREATE);

		mVillageNameText = (EditText) findViewById(R.id.create_name_id);

		View address = findViewById(R.id.create_address_id);
		address.setOnClickListener(this);
		
		View category = findViewById(R.id.categoriesId);
		category.setOnClickListener(this);

		final Button button = (Button) findViewById(R.id.create_button_id);
		button.setOnClickListener(this);
		
		mCatViewText = (TextView) findViewById(R.id.cat_content_id);
		switch(mType)
		{
		case TYPE_CREATE:
			setTitle(getString(R.string.title_create_village));
			// The lookup result reaches mAddressBundle through handleAdress.
			new ArientateTask(this).execute(new String[]{app.getLat(), app.getLng()});
			break;
		case TYPE_MODIFY:
			setTitle(getString(R.string.title_modify_village));
			// In this mode the village extra is required; its fields prefill the address bundle
			// and the name, and the category row is hidden so the category cannot be changed here.
			mVillage = (Village) intent.getSerializableExtra(KEY_VILLAGE);
				
			mAddressBundle.putString("city", mVillage.getCity());
			mAddressBundle.putString("province", mVillage.getProvice());
			mAddressBundle.putString("country", mVillage.getCountry());
			mAddressBundle.putString("postcode", mVillage.getPostcode());
			mAddressBundle.putString("phone_number", mVillage.getPhoneNumber());
			mAddressBundle.putString("cross_street", mVillage.getStreetCross());
			mAddressBundle.putString("full_address", mVillage.getFullAddress());
				
			mVillageNameText.setText(mVillage.getName());
			button.setText(R.string.button_modify);
			category.setVisibility(View.GONE);
			address.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_button_bottom_effect));
			address.setPadding(10, 10, 10, 10);
			break;
		}
	}
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.create_address_id:
				Intent intent = new Intent(this, Zone_Address_Activity.class);
				intent.putExtras(mAddressBundle);
				// The current bundle is passed so the address screen starts from the lookup result
				// or from the village's stored values.
				startActivityForResult(intent, REQUEST_CODE_ADDRESS);
				break;
			case R.id.categoriesId:
				intent = new Intent(this, Village_Categories_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("cat_id", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, Village_Categories_Activity.REQUEST_CODE_CATEGORY);
				break;
			case R.id.create_button_id:
			{
				String localName = mVillageNameText.getText().toString();
				// Only an empty string is rejected; a name made of spaces passes because it is not
				// trimmed.
				if(null == localName || localName.equals(""))
				{
					mMessage = getString(R.string.error_village_name);
					showDialog(DIALOG_ALERT);
					return;
				}
				
				// Address keys are copied one by one, so mVillageBundle takes the latest address
				// while keeping its own cat_id.
				mVillageBundle.putString("city", mAddressBundle.getString("city"));
				mVillageBundle.putString("province", mAddressBundle.getString("province"));
				mVillageBundle.putString("country", mAddressBundle.getString("country"));
				mVillageBundle.putString("postcode", mAddressBundle.getString("postcode"));
				mVillageBundle.putString("phone_number", mAddressBundle.getString("phone_number"));
				mVillageBundle.putString("cross_street", mAddressBundle.getString("cross_street"));
				mVillageBundle.putString("full_address", mAddressBundle.getString("full_address"));

				mVillageBundle.putString("local_name", localName);
				mVillageBundle.putString("lat", app.getLat());
				mVillageBundle.putString("lng", app.getLng());
				mVillageBundle.putString("language", app.getLanguage());
				
				switch(mType) {
				case TYPE_CREATE:
					mZoneTask = new ZoneCreateTask();
					mZoneTask.execute(mVillageBundle);
					break;
				case TYPE_MODIFY:
					// Only modify sends local_id, which identifies the village being corrected.
					mVillageBundle.putString("local_id", String.valueOf(mVillage.getLocalId()));
					mZoneTask = new ZoneModifyTask();
					mZoneTask.execute(mVillageBundle);
					break;
				}
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(RESULT_OK == resultCode && null != data)
		{
			Bundle bundle = data.getExtras();
			
			switch(requestCode)
			{
			case REQUEST_CODE_ADDRESS:
				// The returned bundle replaces the address as a whole, so it must carry all seven
				// keys.
				mAddressBundle = bundle;
				break;
			case Village_Categories_Activity.REQUEST_CODE_CATEGORY:
				// cat_id is stored as a string, like every other request parameter; the category
				// name is shown beside the category row.
				mVillageBundle.putString("cat_id", String.valueOf(bundle.getInt("cat_id")));
				mCatViewText.setText(bundle.getString("cat_name"));
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		Bundle bundle = new Bundle();

		switch (id) {
		case DIALOG_ALERT:
			// The dialog is built once with an empty bundle; its message is filled in by
			// onPrepareDialog.
			dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_ALERT, null);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog)
	{
		Bundle bundle = new Bundle();
		switch (id) {
		case DIALOG_ALERT:
			bundle.putString("message", mMessage);
			mDialogFactory.onPrepareDialog(id, dialog, bundle, DialogFactory.TYPE_ALERT);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	private class ZoneCreateTask extends AsyncTask<Bundle, Void, String> {

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Bundle... params) {
			Bundle bundle = params[0];
			try {
				InputStream in = HttpUtils.httpPostRequest(HttpUtils.API_VILLAGE_CREATE,
						bundle, app.getUserName(), app.getPassWord());
				// The parsed village is kept in mVillage for onPostExecute; a null parse result
				// counts as failure.
				mVillage = JsonUtils.createVillageByJsonData(in);
				if (null != mVillage) {
					return null;
				}
			} catch (Exception e) {
			}

			// Any exception or a null village produces this message; onPostExecute treats a null
			// message as success.
			return getString(R.string.error_create_village);
		}

		@Override
		protected void onPostExecute(String message) {
			mProgressDialog.hide();

			if (null == message) {
				// On success the new village opens in Village_Activity, and this screen finishes
				// so that back does not return to the form.
				Intent intent = new Intent(Zone_Create_Activity.this, Village_Activity.class);
				intent.putExtra("village", mVillage);
				Zone_Create_Activity.this.startActivity(intent);
				finish();
			} else {
				mMessage = message;
				showDialog(DIALOG_ALERT);
			}
		}
	}

	private class ZoneModifyTask extends AsyncTask<Bundle, Void, String> {

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Bundle... params) {
			Bundle bundle = params[0];
			try {
				int code = HttpUtils.httpPostCode(HttpUtils.API_VILLAGE_CORRECT, bundle,
						app.getUserName(), app.getPassWord());
				// Success is judged only by an HTTP 200 status code.
				if (HttpStatus.SC_OK == code) {
					return null;
				}
			} catch (Exception e) {
			}

			return getString(R.string.error_modify_village);
		}

		@Override
		protected void onPostExecute(String message) {
			mProgressDialog.hide();

			if (null == message) {
				// The finish is posted to run 500 ms later on the name field's handler, not run at
				// once.
				mVillageNameText.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500);
			} else {
				mMessage = message;
				showDialog(DIALOG_ALERT);
			}
		}
	}
	
	private class ArientateTask extends AddressTask
	{
		public ArientateTask(Context context)
		{
			super(context);
		}

		@Override
		protected void handleAdress(Address address)
		{
			// A null address leaves the bundle empty, so the address screen starts with blank
			// fields.
			if(null != address)
			{
				mAddressBundle.putString("city", address.getLocality());
				mAddressBundle.putString("province", address.getAdminArea());
				mAddressBundle.putString("country", address.getCountryName());
				mAddressBundle.putString("postcode", address.getPostalCode());
				mAddressBundle.putString("phone_number", address.getPhone());
				mAddressBundle.putString("cross_street",address.getThoroughfare());
				
				// The full address is taken from the Address extras under the key "address", not
				// from its address lines.
				String s = address.getExtras().getString("address");
				mAddressBundle.putString("full_address", s);
			}
		}
		
	}


	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	{
		boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	// Only a running task is cancelled; the dialog is hidden and the key is consumed in
        	// every case.
        	if(AsyncTask.Status.RUNNING == mZoneTask.getStatus())
        	{
        		mZoneTask.cancel(true);
        	}
        	mProgressDialog.hide();
            handled = true;
        }
		return handled;
	}
}
