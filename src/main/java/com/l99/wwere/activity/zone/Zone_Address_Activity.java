/*
 * Lets the user view and edit the seven address fields of a village and returns them to the
 * caller. onCreate fills the fields from the starting intent's extras, keyed full_address,
 * cross_street, city, province, phone_number, country and postcode. onConfirm can be reached from
 * the confirm button or from the phone field's send/done key; it writes the same keys back,
 * trimmed, into a RESULT_OK intent and finishes.
 */
package com.l99.wwere.activity.zone;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;

public class Zone_Address_Activity extends BaseActivity implements TextView.OnEditorActionListener,  View.OnClickListener
{
	private TextView mLocalAddress;

	private TextView mLocalStreet;

	private TextView mLocalCity;

	private TextView mLocalProvince;

	private TextView mLocalCode;

	private TextView mLocalCountry;

	private TextView mLocalPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_village_info));
		setContentView(R.layout.layout_zone_address);

		mLocalAddress = (TextView) findViewById(R.id.local_address_id);
		mLocalStreet = (TextView) findViewById(R.id.local_street_id);
		mLocalCity = (TextView) findViewById(R.id.local_city_id);
		mLocalProvince = (TextView) findViewById(R.id.local_province_id);
		mLocalCode = (TextView) findViewById(R.id.local_code_id);
		mLocalCountry = (TextView) findViewById(R.id.local_country_id);
		mLocalPhone = (TextView) findViewById(R.id.local_phone_id);
		mLocalPhone.setOnEditorActionListener(this);

		Bundle bundle = getIntent().getExtras();
		// Without extras every field starts empty; a missing key gives null, which shows as empty
		// text.
		if (bundle != null)
		{
			mLocalAddress.setText(bundle.getString("full_address"));
			mLocalStreet.setText(bundle.getString("cross_street"));
			mLocalCity.setText(bundle.getString("city"));
			mLocalProvince.setText(bundle.getString("province"));
			mLocalPhone.setText(bundle.getString("phone_number"));
			mLocalCountry.setText(bundle.getString("country"));
			mLocalCode.setText(bundle.getString("postcode"));
		}
		
		findViewById(R.id.button_confirm_id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		onConfirm();
	}
	
	private void onConfirm()
	{
		Bundle bundle = new Bundle();
		// These keys must match the ones Zone_Create_Activity reads, because it replaces its whole
		// address bundle with this result.
		bundle.putString("full_address", mLocalAddress.getText().toString().trim());
		bundle.putString("cross_street",mLocalStreet.getText().toString().trim());
		bundle.putString("city", mLocalCity.getText().toString().trim());
		bundle.putString("province", mLocalProvince.getText().toString().trim());
		bundle.putString("phone_number", mLocalPhone.getText().toString().trim());
		bundle.putString("country", mLocalCountry.getText().toString().trim());
		bundle.putString("postcode", mLocalCode.getText().toString().trim());

		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);

		finish();
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Only the phone field has this listener; any other action falls through to return false,
		// so the default IME handling still runs.
		switch(v.getId())
		{
			case R.id.local_phone_id:
				switch (actionId)
				{
					// Both send and done confirm, so the keyboard's action key on the phone field
					// submits the form.
					case EditorInfo.IME_ACTION_SEND:
					case EditorInfo.IME_ACTION_DONE:
						onConfirm();
						return true;
				}
		}
		
		return false;
	}
}
