/*
 * Runs one kind of friend search, chosen by the search_type extra that Friend_Search sets.
 * Contacts mode gathers all phone numbers from the device's contacts and searches at once with the
 * search box hidden. Name, phone and long-number modes wait for text submitted through the search
 * button or a keyboard action. Each mode starts an ObjectListTask with its own TownFileType and
 * parameters, and each result goes through refreshUI, which fills the list and keeps mUsers for
 * onItemClick.
 */
package com.l99.wwere.activity.friend;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.adapter.FriendResultAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class Friend_Result_Activity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener, AdapterView.OnItemClickListener{
    
    /**
     * One of Friend_Search's SEARCH_TYPE_ constants, read once in onCreate and used again by
     * onSearch to pick the request.
     */
    private int mSearchType;
    private ArrayList<User> mUsers;
    private ListView mListView;
    private LinearLayout mSearchRoot;
    private EditText mEditText;
    protected LoadingView mLoading;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_friend_search));
        setContentView(R.layout.layout_friend_result);
        
        mSearchRoot = (LinearLayout)findViewById(R.id.search_zone_id);        
        mSearchRoot.findViewById(R.id.search_id).setOnClickListener(this);
        mEditText = (EditText)mSearchRoot.findViewById(R.id.search_content);
        mEditText.setOnEditorActionListener(this);
        
        mLoading = (LoadingView)findViewById(R.id.loading);
        mLoading.onLoadEnd(true, -1, -1);
        
        mListView = (ListView)findViewById(R.id.listview);
        mListView.requestFocus();
                
        // getExtras() returns null when the activity is started without extras, so callers must
        // always supply search_type. A type not listed here, such as SEARCH_TYPE_NEARBY, keeps the
        // generic title and starts no search.
        mSearchType = getIntent().getExtras().getInt(Friend_Search.KEY_SEARCH_TYPE);
        switch (mSearchType) {
        case Friend_Search.SEARCH_TYPE_CONTACTS:
            setTitle(getString(R.string.title_search_contact));
            //Get the contacts and search the friend...
            searchFriendFromContacts();
            break;
        case Friend_Search.SEARCH_TYPE_NAME:
            setTitle(getString(R.string.title_search_name));
            mEditText.setHint(getString(R.string.tip_search_name));
            break;
        case Friend_Search.SEARCH_TYPE_PHONENO:
            setTitle(getString(R.string.title_search_phone));
            mEditText.setHint(getString(R.string.tip_search_phone));
            break;
        case Friend_Search.SEARCH_TYPE_LONGNO:
            setTitle(getString(R.string.title_search_longno));
            mEditText.setHint(getString(R.string.tip_search_longno));
            break;
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only the search button is registered with this listener, so any click runs the search.
        onSearch();
    }
    
    private void onSearch() {
        String text = mEditText.getText().toString().trim();
        // Blank input is ignored; for example, "  " trims to "" and the method returns before
        // anything changes.
        if (text == null || text.equals("")) return;
        
        // The old results are removed first, so a search that returns nothing leaves an empty list
        // (refreshUI returns early on empty results) instead of the previous hits.
        if (mListView.getAdapter() != null) {
            mListView.setAdapter(null);
        }
        
        mListView.requestFocus();
        // Contacts mode has no case here because it searches once at startup and hides the search
        // box.
        switch (mSearchType) {
        case Friend_Search.SEARCH_TYPE_NAME:
            searchFriendByName(text);
            break;
        case Friend_Search.SEARCH_TYPE_PHONENO:
            seatchFriendByPhoneNO(text);
            break;
        case Friend_Search.SEARCH_TYPE_LONGNO:
            seatchFriendByLongNO(text);
            break;
        }
    }
    
    private void searchFriendFromContacts() {
        Bundle bundle = new Bundle();
        // The search box is hidden because contacts mode takes no typed input.
        mSearchRoot.setVisibility(View.GONE);
        StringBuffer buffer = new StringBuffer();
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        // For each contact whose HAS_PHONE_NUMBER column is "1", a second query reads that
        // contact's phone rows. Each number is appended followed by a comma, so two numbers give
        // "111,222," with a trailing comma.
        while(cursor.moveToNext()) {
            String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
            int nameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
            String name = cursor.getString(nameIndex);
            Log.d("Tracer", "name = " + name);
            String hasPhone = cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
            if (hasPhone.equals("1")) {
                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                String selection = String.format("%s=%s", ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactId);
                Cursor phones = getContentResolver().query(uri, null, selection, null, null);
                while (phones.moveToNext()) {
                    String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    buffer.append(number);
                    buffer.append(",");
                }
                phones.close();
            }           
        }
        cursor.close();
        // All the gathered numbers go in one "phones" parameter, with "count" fixed at "50" as a
        // string.
        bundle.putString("phones", buffer.toString());
        bundle.putString("count", "50");
        new ObjectListTask(this, TownFileType.FRIEND_SEARCH_PHONE, bundle, mLoading, null){
            @Override
            public void handleResult(List<?> result) {
                refreshUI(result);
            }
        }.execute();
    }
    
    /**
     * The trimmed text is sent unchanged as the "name" parameter.
     */
    private void searchFriendByName(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        new ObjectListTask(this, TownFileType.FRIEND_SEARCH_NAME, bundle, mLoading, null){
            @Override
            public void handleResult(List<?> result) {
                refreshUI(result);
            }
        }.execute();
    }
    
    /**
     * The typed text goes under the same "phones" key and type that contacts mode uses, but as a
     * single value without the comma list or count.
     */
    private void seatchFriendByPhoneNO(String phoneNO) {
        Bundle bundle = new Bundle();
        bundle.putString("phones", phoneNO);
        new ObjectListTask(this, TownFileType.FRIEND_SEARCH_PHONE, bundle, mLoading, null){
            @Override
            public void handleResult(List<?> result) {
                refreshUI(result);
            }
        }.execute();
    }
    
    /**
     * The trimmed text is sent unchanged as the "longNO" parameter.
     */
    private void seatchFriendByLongNO(String longno) {
        Bundle bundle = new Bundle();
        bundle.putString("longNO", longno);
        new ObjectListTask(this, TownFileType.FRIEND_SEARCH_LONGNO, bundle, mLoading, null){
            @Override
            public void handleResult(List<?> result) {
                refreshUI(result);
            }
        }.execute();
    }
    
    private void refreshUI(List<?> result){
        // A null or empty result returns early, leaving the list as onSearch cleared it and mUsers
        // holding the previous results.
        if (result == null || result.isEmpty()) return;
        mUsers = (ArrayList<User>)result; 
        FriendResultAdapter adapter = new FriendResultAdapter(this, mUsers);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mListView.setSelection(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The row id is used as an index into mUsers, so this relies on the adapter's item ids
        // matching list positions.
        User user = mUsers.get((int)id);
        User_Activity.gotoUser_Activity(this, null, user);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search_content field is handled. The search, send and done actions hide the
        // keyboard and run the search, and returning true consumes the action; any other action
        // returns false so the default handling applies.
        switch (v.getId()) {
        case R.id.search_content:
            switch(actionId){
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_DONE:
                ShareUtils.hideSoftKeyboard(this);
                onSearch();
                return true;
            default:
                return false;
            
            }
        }
        return false;
    }

}
