/*
 * Menu fragment whose five rows each open a way to find friends. The first four start
 * Friend_Result_Activity with a search_type extra for contacts, name, phone number or long number.
 * The fifth opens a nearby-friends map, choosing Friend_Map_Activity when app reports Google Maps
 * and Friend_Map_Activity2 otherwise. implCreateView inflates the rows and registers this fragment
 * as each row's click listener.
 */
package com.l99.wwere.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseFragment;

public class Friend_Search extends BaseFragment implements View.OnClickListener{
    
    /**
     * The extra key and type values are shared with Friend_Result_Activity, which switches on
     * them; onClick here never puts SEARCH_TYPE_NEARBY.
     */
    public static final String KEY_SEARCH_TYPE = "search_type";
    public static final int SEARCH_TYPE_CONTACTS = 0; 
    public static final int SEARCH_TYPE_NAME = 1; 
    public static final int SEARCH_TYPE_PHONENO = 2; 
    public static final int SEARCH_TYPE_LONGNO = 3; 
    public static final int SEARCH_TYPE_NEARBY = 4; 
    
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
        case R.id.layout_1:
            //Contacts
            bundle.putInt(KEY_SEARCH_TYPE, SEARCH_TYPE_CONTACTS);
            intent.setClass(getActivity(), Friend_Result_Activity.class);
            break;
        case R.id.layout_2:
            //name
            bundle.putInt(KEY_SEARCH_TYPE, SEARCH_TYPE_NAME);
            intent.setClass(getActivity(), Friend_Result_Activity.class);
            break;
        case R.id.layout_3:
            // phoneno
            bundle.putInt(KEY_SEARCH_TYPE, SEARCH_TYPE_PHONENO);
            intent.setClass(getActivity(), Friend_Result_Activity.class);
            break;
        case R.id.layout_4:
            // id(rank) no
            bundle.putInt(KEY_SEARCH_TYPE, SEARCH_TYPE_LONGNO);
            intent.setClass(getActivity(), Friend_Result_Activity.class);
            break;

        case R.id.layout_5:
            // The map row puts no search type, so its bundle stays empty and only the target class
            // differs.
            if(app.getHasGoogleMap()){
                intent.setClass(getActivity(), Friend_Map_Activity.class);
            }else{
                intent.setClass(getActivity(), Friend_Map_Activity2.class);
            }
            break;
        }
        // The bundle is attached in every case, even when it is empty as for the map row.
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    @Override
    public View implCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setTitle(R.string.title_friend_search);
        View contentview = inflater.inflate(R.layout.layout_frined_search, null);
        contentview.findViewById(R.id.layout_1).setOnClickListener(this);
        contentview.findViewById(R.id.layout_2).setOnClickListener(this);
        contentview.findViewById(R.id.layout_3).setOnClickListener(this);
        contentview.findViewById(R.id.layout_4).setOnClickListener(this);
        contentview.findViewById(R.id.layout_5).setOnClickListener(this);
        return contentview;
    }

    @Override
    public String toString() {
        return "com.l99.wwere.activity.friend.Friend_Search";
    }
    
}
