/*
 * Shows another user's profile: a header with avatar, name, mayor and creator counts and a friend
 * button, above a four-page ViewPager (medals, check-ins, friends, likes) linked to a bottom
 * RadioGroup of tab buttons. onCreate reads the user fields from the launching Intent's extras,
 * which the static gotoUser_Activity helpers fill. It then starts a UserTask whose result sets the
 * friend relation held in mFriendFlag. The pager and the radio group drive each other: checking a
 * button moves the pager, and selecting a page checks the button, because each button's id equals
 * its page index. Adding or removing a friend runs FriendOperateTask, whose outcome updates
 * mFriendFlag, the button and a dialog.
 */
package com.l99.wwere.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.activity.me.Me_Medal;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.CheckIn;
import com.l99.wwere.bussiness.bin.Friend;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.bussiness.trans.UserTask;
import com.l99.wwere.common.Utils;
import com.l99.wwere.common.WwereConstants;
import com.l99.wwere.common.widget.RemoteImageView;
import com.l99.wwere.common.widget.TabBarButton;
import com.l99.wwere.dlg.DialogFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

/**
 * The activity is its own listener for the tab group, the pager, the progress dialog's keys and
 * the delete-friend dialog's buttons, so onClick is overloaded for views and for dialog buttons.
 */
public class User_Activity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, DialogInterface.OnKeyListener, RadioGroup.OnCheckedChangeListener, DialogInterface.OnClickListener{

    /**
     * Page indices of the pager. They also serve as the RadioGroup button ids set in commit and as
     * the slots in WwereAdapter's fragment array.
     */
    public static final int TYPE_MEDAL = 0;

    public static final int TYPE_CHECKIN = 1;

    public static final int TYPE_FRIEND = 2;

    public static final int TYPE_LIKE = 3;

    /**
     * Number of tabs. commit loops this many times over states and titleList, so addTab must have
     * been called at least this often before commit runs.
     */
    private final int NUM_ITEMS = 4;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private final int DIALOG_ALERT = 1;

    private final int DIALOG_DELETE_FRIEND = 2;

    private String mUserId;

    private String mUserAvatar;

    private String mUserName;

    /**
     * Shown in parentheses after the name in the header.
     */
    private String mLongNO;

    private ViewPager mViewPager;

    protected RadioGroup bottomRadioGroup;

    /**
     * titleList and states are parallel lists filled by addTab: index i holds tab i's title and
     * its icon pair.
     */
    protected List<String> titleList = new ArrayList<String>(NUM_ITEMS);

    protected List<int[]> states = new ArrayList<int[]>(NUM_ITEMS);

    private LinearLayout friendView;

    /**
     * Friend relation reported by the server: -1 until known, and also when the profile is the
     * signed-in user's own; 0 not a friend, 1 request pending, 2 friends. Both the click handler
     * and FriendOperateTask read it to decide what to do.
     */
    private int mFriendFlag = -1;

    /**
     * Text for DIALOG_ALERT. It is set before showDialog and applied in onPrepareDialog.
     */
    private String mMessage;

    /**
     * Latest friend add or delete task. It is replaced on each operation and cancelled from onKey
     * when Back is pressed while it runs.
     */
    private FriendOperateTask mFriendOperateTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back pressed on the progress dialog goes to onKey, which cancels the running friend
        // task.
        mProgressDialog.setOnKeyListener(this);
        setContentView(R.layout.tab_bottom);


        RelativeLayout contentViewLayout = (RelativeLayout) findViewById(R.id.contentViewLayout);
        bottomRadioGroup = ((RadioGroup) findViewById(R.id.bottomMenu));
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The profile header is inflated into the tab layout's content area, so its views are
        // found later with this activity's findViewById.
        layoutInflater.inflate(R.layout.layout_userhost, contentViewLayout, true);
        bottomRadioGroup.setOnCheckedChangeListener(this);

        // The order of these addTab calls sets the page order and must match TYPE_MEDAL through
        // TYPE_LIKE.
        addTab(getString(R.string.tab_user_medal), R.drawable.new_menu_user_badge,
               R.drawable.new_menu_user_badge_select);
        addTab(getString(R.string.tab_user_checkin), R.drawable.new_menu_user_history,
               R.drawable.new_menu_user_history_select);
        addTab(getString(R.string.tab_user_friend), R.drawable.new_menu_user_friend,
               R.drawable.new_menu_user_friend_select);
        addTab(getString(R.string.tab_user_like), R.drawable.new_menu_user_like,
               R.drawable.new_menu_user_like_select);

        // The extras come from gotoUser_Activity, which stores all four values as strings.
        Bundle bundle = getIntent().getExtras();
        mUserId = bundle.getString("uid");
        mUserName = bundle.getString("name");
        mUserAvatar = bundle.getString("user_avatar");
        mLongNO = bundle.getString("user_longNO");
        setUserHeadContent(mUserId, mUserName, mUserAvatar, mLongNO);
        mViewPager = (ViewPager) findViewById(R.id.fragment_pager);
        // The adapter is built only after mUserId is set, because each fragment receives the id in
        // its constructor.
        mViewPager.setAdapter(new WwereAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(this);
        setTitle(String.format("%s%s", mUserName, getString(R.string.title_user_medal)));
        // Builds the tab buttons and checks tab 0, which through onCheckedChanged moves the pager
        // to the medal page.
        commit(0);
    }

    protected void addTab(String title, int offIconStateId, int onIconStateId) {
        // The selected icon is stored first and the unselected one second, the order in which
        // commit passes them to TabBarButton.setState.
        int[] iconStates = new int[]{onIconStateId, offIconStateId};
        states.add(iconStates);
        titleList.add(title);
    }

    protected void commit(int tab) {
        bottomRadioGroup.removeAllViews();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screen_width = dm.widthPixels;
        // Each button gets a fifth of the screen width; for example, 480 px gives 96 px per
        // button.
        int width = screen_width / 5;
        // Converts 60 dp to pixels for the current density.
        int height = Utils.dip2px(this, 60);

        RadioGroup.LayoutParams buttomLayoutParams = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.FILL_PARENT);

        for (int i = 0, l = NUM_ITEMS; i < l; i++) {
            TabBarButton tabButton = new TabBarButton(this);
            int[] iconStates = states.get(i);
            // A button whose icon entry is not a pair is added without a title or icons.
            if (iconStates.length == 2) {
                tabButton.setState(titleList.get(i), iconStates[0], iconStates[1], width, height, dm.density);
            }
            // The id equals the page index, which onCheckedChanged passes straight to
            // setCurrentItem.
            tabButton.setId(i);
            tabButton.setGravity(Gravity.CENTER);
            bottomRadioGroup.addView(tabButton, i, buttomLayoutParams);
        }

        bottomRadioGroup.check(tab);
    }

    /**
     * Fills the name and avatar at once from the extras, then fetches the full user record in the
     * background to fill the counts and the friend button.
     */
    protected void setUserHeadContent(final String userId, final String userName, String userAvatar, String userLongNO) {
        final RemoteImageView avatar = (RemoteImageView) findViewById(R.id.avatar_id);
        final TextView name = (TextView) findViewById(R.id.name_id);
        final TextView mayor = (TextView) findViewById(R.id.mayor_id);
        final TextView creator = (TextView) findViewById(R.id.creator_id);
        friendView = (LinearLayout) findViewById(R.id.add_friend_view);
        final Button addButton = (Button) friendView.findViewById(R.id.add_friend_id);
        // For example, name Tom and number 1234 give "Tom(1234)".
        name.setText(String.format("%s(%s)", userName, userLongNO));
        // Clears any local image so the avatar loads from AVATAR_PATH joined with the avatar file
        // name.
        avatar.setLocalURI(null);
        avatar.setRemoteURI(String.format("%s%s", TownFilePath.AVATAR_PATH, userAvatar));
        avatar.loadImage();
        Bundle bundle = new Bundle();
        bundle.putString("uid", userId);
        bundle.putString("lat", app.getLat());
        bundle.putString("lng", app.getLng());
        bundle.putString("language", app.getLanguage());
        new UserTask(app.getUserName(), app.getPassWord(), bundle) {
            @Override
            public boolean handleResult(User user) {
                // A null user leaves the counts empty, the mayor and creator buttons without click
                // handlers, and mFriendFlag at -1.
                if (null != user) {
                    findViewById(R.id.mayor_button_id).setOnClickListener(User_Activity.this);
                    findViewById(R.id.creator_button_id).setOnClickListener(User_Activity.this);
                    mayor.setText(String.valueOf(user.getMayorCount()));
                    creator.setText(String.valueOf(user.getCreatorCount()));
                    // When the shown user is the signed-in user, mFriendFlag stays -1, no case
                    // below matches, and the friend view keeps the visibility the layout gave it.
                    if (!app.getUserID().equals(userId)) {
                        mFriendFlag = user.getFriendFlag();
                    }
                    switch (mFriendFlag) {
                        // not a friend yet
                        case 0:
                            addButton.setOnClickListener(User_Activity.this);
                            addButton.setText(getString(R.string.add_friend));
                            friendView.setVisibility(View.VISIBLE);
                            break;
                        // friend request
                        case 1:
                            // A pending request gets no click listener, so the button only shows
                            // the state.
                            addButton.setText(getString(R.string.verify_friend));
                            friendView.setVisibility(View.VISIBLE);
                            break;
                        // friend is added
                        case 2:
                            // A click here leads to the delete confirmation dialog in onClick.
                            addButton.setOnClickListener(User_Activity.this);
                            addButton.setText(getString(R.string.relieve_friend));
                            friendView.setVisibility(View.VISIBLE);
                            break;
                        default:
                            // do nothing
                    }
                }
                return true;
            }
        }.execute();
    }

    //------------listeners

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId equals the page index, because commit sets each button's id to its index.
        mViewPager.setCurrentItem(checkedId);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case TYPE_MEDAL:
                setTitle(String.format("%s%s", mUserName, getString(R.string.title_user_medal)));
                // The medal page is the only page that shows the friend view, and only once the
                // relation is known.
                if (-1 != mFriendFlag) {
                    friendView.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_CHECKIN:
                setTitle(String.format("%s%s", mUserName, getString(R.string.title_user_checkin)));
                friendView.setVisibility(View.GONE);
                break;
            case TYPE_FRIEND:
                setTitle(String.format("%s%s", mUserName, getString(R.string.title_user_friend)));
                friendView.setVisibility(View.GONE);
                break;
            case TYPE_LIKE:
                setTitle(String.format("%s%s", mUserName, getString(R.string.title_user_like)));
                friendView.setVisibility(View.GONE);
                break;
        }
        // Mirrors swipes onto the tab bar so the checked button follows the page.
        bottomRadioGroup.check(position);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // 点击市长按钮
            case R.id.mayor_button_id:
                // Both count screens receive only the uid.
                bundle.putString("uid", mUserId);
                intent.setClass(this, User_Mayor_Activity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // 点击最高势力按钮
            case R.id.creator_button_id:
                bundle.putString("uid", mUserId);
                intent.setClass(this, User_Boss_Activity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // add or delete a friend
            case R.id.add_friend_id:
                // Flag 0 sends an add request right away. Flag 2 first asks for confirmation, and
                // the delete is sent from the dialog's positive button.
                switch (mFriendFlag) {
                    case 0:
                        mFriendOperateTask = new FriendOperateTask();
                        mFriendOperateTask.execute(HttpUtils.API_FRIEND_ADD);
                        break;
                    case 2:
                        showDialog(DIALOG_DELETE_FRIEND);
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Only the Back key-down is consumed; other keys get the dialog's default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            consumed = true;
            if (AsyncTask.Status.RUNNING == mFriendOperateTask.getStatus()) {
                mFriendOperateTask.cancel(true);
            }
            // The dialog is hidden rather than dismissed, so the same mProgressDialog is shown
            // again by later operations.
            mProgressDialog.hide();
        }
        return consumed;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Bundle bundle = new Bundle();
        Dialog dialog;
        switch (id) {
            // This id, from Me_Medal, uses the dialog factory itself as the click listener; ids
            // the switch does not know go to the superclass.
            case Me_Medal.DIALOG_MEDAL_NOT_RELEASE:
                dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MEDAL_NOT_RELEASE, mDialogFactory);
                break;
            case DIALOG_ALERT:
                dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_ALERT, null);
                break;
            case DIALOG_DELETE_FRIEND:
                bundle.putString("title", getString(R.string.relieve_friend));
                // relieve_friend_alert is a format string that takes the user's name.
                String msg = String.format(getString(R.string.relieve_friend_alert), mUserName);
                bundle.putString("message", msg);
                bundle.putString("position", getString(R.string.operate_confirm));
                bundle.putString("negative", getString(R.string.operate_done));
                // This activity is the click listener, so the buttons reach
                // onClick(DialogInterface, int).
                dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MESSAGE, this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        Bundle bundle = new Bundle();
        switch (id) {
            case DIALOG_ALERT:
                bundle.putString("message", mMessage);
                mDialogFactory.onPrepareDialog(id, dialog, bundle, DialogFactory.TYPE_ALERT);
                break;
            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * Creates all four page fragments up front, indexed by the TYPE_ constants, and always returns
     * the same instance for a position.
     */
    public class WwereAdapter extends FragmentPagerAdapter {

        private Fragment[] mFragments;

        public WwereAdapter(FragmentManager fm) {
            super(fm);
            mFragments = new Fragment[NUM_ITEMS];
            mFragments[TYPE_MEDAL] = new User_Medal(mUserId);
            mFragments[TYPE_CHECKIN] = new User_CheckIn(mUserId);
            mFragments[TYPE_FRIEND] = new User_Friend(mUserId);
            mFragments[TYPE_LIKE] = new User_Like(mUserId);
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }
    }

    /**
     * Runs one friend API call, whose endpoint is the single parameter. doInBackground returns
     * null on success or an error text, and onPostExecute reads that result according to the
     * current mFriendFlag.
     */
    private class FriendOperateTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Bundle bundle = new Bundle();
            bundle.putString("uid", mUserId);
            bundle.putString("lat", app.getLat());
            bundle.putString("lng", app.getLng());
            bundle.putString("language", app.getLanguage());
            try {
                // Only HTTP 200 counts as success; any other status, or an exception, returns the
                // failure text.
                int code = HttpUtils.httpPostCode(params[0], bundle, app.getUserName(), app.getPassWord());
                if (HttpStatus.SC_OK == code) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return getString(R.string.friend_request_fail);
        }

        @Override
        protected void onPostExecute(String result) {
            // The flag is 0 for an add and 2 for a delete, as it was when the task started.
            switch (mFriendFlag) {
                case 0:
                    mProgressDialog.hide();
                    if (null == result) {
                        mMessage = getString(R.string.friend_request_success);
                        // On success the state moves to pending, matching case 1 in
                        // setUserHeadContent, and the listener is removed so the request cannot be
                        // repeated.
                        mFriendFlag = 1;
                        Button addButton = (Button) friendView.findViewById(R.id.add_friend_id);
                        addButton.setText(getString(R.string.verify_friend));
                        addButton.setOnClickListener(null);
                    } else {
                        mMessage = result;
                    }
                    showDialog(DIALOG_ALERT);
                    break;
                case 2:
                    // On success the state returns to not-a-friend; the button keeps its listener,
                    // so a new add can be sent.
                    if (null == result) {
                        mFriendFlag = 0;
                        Button addButton = (Button) friendView.findViewById(R.id.add_friend_id);
                        addButton.setText(getString(R.string.add_friend));
                        result = getString(R.string.friend_delete_success);
                    }
                    // The progress dialog itself shows the outcome and is hidden after
                    // PROGRESS_DIALOG_KEEP through a delayed post on friendView.
                    mProgressDialog.setMessage(result);
                    mProgressDialog.setTitle(getString(R.string.operate_commit));
                    friendView.postDelayed(new Runnable() {
                                               @Override
                                               public void run() {
                                                   mProgressDialog.hide();
                                               }
                                           }, WwereConstants.PROGRESS_DIALOG_KEEP);
                    break;
            }
        }
    }

    /**
     * Opens the profile of the given user. When fragment is non-null the intent is started from
     * the fragment, otherwise from activity; activity is the Intent's context in both cases.
     */
    public static void gotoUser_Activity(final Activity activity, final Fragment fragment, User user) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", String.valueOf(user.getID()));
        bundle.putString("name", user.getName());
        bundle.putString("user_avatar", user.getAvatarPath());
        bundle.putString("user_longNO", String.valueOf(user.getLongNO()));

        Intent intent = new Intent(activity, User_Activity.class);
        intent.putExtras(bundle);
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Same as the User overload, but takes the id, name, avatar and number from a Friend.
     */
    public static void gotoUser_Activity(final Activity activity, final Fragment fragment, Friend friend) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", String.valueOf(friend.getAccountId()));
        bundle.putString("name", friend.getAccountName());
        bundle.putString("user_avatar", friend.getAvatarPath());
        bundle.putString("user_longNO", String.valueOf(friend.getLongNO()));

        Intent intent = new Intent(activity, User_Activity.class);
        intent.putExtras(bundle);
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Also puts local_name and fulladdress from the check-in's village, two keys that onCreate
     * here does not read.
     */
    public static void gotoUser_Activity(final Activity activity, final Fragment fragment, CheckIn checkin) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", String.valueOf(checkin.getUser().getID()));
        bundle.putString("name", checkin.getUser().getName());
        bundle.putString("user_avatar", checkin.getUser().getAvatarPath());
        bundle.putString("user_longNO", String.valueOf(checkin.getUser().getLongNO()));
        bundle.putString("local_name", checkin.getVillage().getName());
        bundle.putString("fulladdress", checkin.getVillage().getFullAddress());

        Intent intent = new Intent(activity, User_Activity.class);
        intent.putExtras(bundle);
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button dismisses the dialog, but only the positive one sends the delete request.
        dialog.dismiss();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                mFriendOperateTask = new FriendOperateTask();
                mFriendOperateTask.execute(HttpUtils.API_FRIEND_DELETE);
                break;
        }
    }
}
