/*
 * Pages through a list of medals passed in the intent, one page per medal, starting at a given
 * position. The user can like or unlike, share or save the current medal. mPosition and mMedal
 * follow the selected page, and the like, share and save actions act on them. A like change is
 * posted in the background and is applied to the medal, and mirrored in the like button's tag,
 * only on an HTTP 200 reply. On back, every medal's like flag is returned in order as the activity
 * result, and the calling screen maps these back onto its own list.
 */
package com.l99.wwere.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.SingleLineTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.Medal;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.common.SaveImageTask;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.common.widget.RemoteMedalView;
import com.l99.wwere.dlg.DialogFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

public class User_MedalPager_Activity extends BaseActivity implements View.OnClickListener,
    DialogInterface.OnKeyListener, ViewPager.OnPageChangeListener {
  public static final String KEY_LIST = "list";
  public static final String KEY_POSITION = "position";
  public static final String KEY_LIKE_FLAGS = "like_flags";
  public static final String KEY_LIKE = "is_like";

  /**
   * Request code used by gotoUser_Medal_Pager_Activity; callers match it in onActivityResult.
   */
  public static final int REQUEST_CODE_LIKE = 0;

  private int mPosition;
  private List<Medal> mMedals;
  private boolean mIsLike;

  private ViewPager mMedalPager;
  private Medal mMedal;

  private ImageButton mLikeButton;
  private PostCodeTask mPostTask;

  private SaveImageTask mSaveImageTask;

  private final int DIALOG_MENU = 0;
  private final int DIALOG_ALERT = 1;

  private final int MSG_CODE_UNLIKE = 0;
  private final int MSG_CODE_LIKE = 1;

  private String mMessage;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Lets the back key on the progress dialog cancel a running like request through onKey.
    mProgressDialog.setOnKeyListener(this);
    setContentView(R.layout.layout_user_medalpager);

    Intent intent = this.getIntent();
    mPosition = intent.getIntExtra(KEY_POSITION, 0);
    mMedals = intent.getParcelableArrayListExtra(KEY_LIST);
    mIsLike = intent.getBooleanExtra(KEY_LIKE, false);
    mMedal = mMedals.get(mPosition);

    mLikeButton = (ImageButton)findViewById(R.id.like_button);
    mLikeButton.setOnClickListener(this);

    if(mMedal.getLikeFlag() == 0) {
      mLikeButton.setBackgroundResource(R.drawable.button_unlike);
      // The button's tag, 0 or 1, mirrors the current medal's like flag; onClick reads it to
      // choose between like and unlike.
      mLikeButton.setTag(0);
    } else {
      mLikeButton.setBackgroundResource(R.drawable.button_like);
      mLikeButton.setTag(1);
    }

    // With isLike set, as when opened from a single liked medal, the title has no page counter.
    if(mIsLike) {
      setTitle(getString(R.string.title_user_medal2));
    } else {
      // Position 0 of 5 medals gives a counter of "1 / 5".
      setTitle(String.format("%s   %d / %d", getString(R.string.title_user_medal2), (mPosition + 1), mMedals.size()));
    }


    mMedalPager = (ViewPager)this.findViewById(R.id.pager);
    mMedalPager.setAdapter(new MedalAdapter(this, mMedals));
    mMedalPager.setOnPageChangeListener(this);
    mMedalPager.setCurrentItem(mPosition);

    this.findViewById(R.id.share_button).setOnClickListener(this);
    this.findViewById(R.id.save_button).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    View itemview;
    RemoteMedalView medalview;

    switch(v.getId()) {
    case R.id.share_button:
      this.showDialog(DIALOG_MENU);
      break;
    case R.id.like_button:
      // The tag was stored as an Integer, so it is read back through its string form.
      int tag = Integer.valueOf(v.getTag().toString());
      String url;
      int msg_code;
      // A liked medal (tag 1) sends the unlike request and any other sends the like request;
      // msg_code tells onPostExecute which state to apply.
      if(tag == 1) {
        url = HttpUtils.API_UNLIKE;
        msg_code = MSG_CODE_UNLIKE;
      } else {
        url = HttpUtils.API_LIKE;
        msg_code = MSG_CODE_LIKE;
      }

      mPostTask = new PostCodeTask(msg_code);
      mPostTask.execute(url);
      break;
    case R.id.save_button:
      // Pages carry their position as their view id, so this finds the page on screen; if that
      // page has not been created, nothing is saved.
      if((itemview = this.mMedalPager.findViewById(mPosition)) != null) {
        medalview = (RemoteMedalView)itemview.findViewById(R.id.medal_id);
        mSaveImageTask = new SaveImageTask(this, mProgressDialog, medalview);
        mSaveImageTask.execute();
      }

      break;
    }
  }

  @Override
  public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
    // Only a back key press is consumed; all other keys fall through to the dialog's normal
    // handling.
    boolean consumed = true;
    if((KeyEvent.ACTION_DOWN == event.getAction()) && (KeyEvent.KEYCODE_BACK == keyCode)) {
      if(null != mPostTask && AsyncTask.Status.RUNNING == mPostTask.getStatus()) {
        // A cancelled AsyncTask skips onPostExecute, so the like state stays unchanged.
        mPostTask.cancel(true);
      }

      mProgressDialog.hide();
    } else {
      consumed = false;
    }

    return consumed;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Managed dialogs are created here once and then reused, so the alert's message is filled in
    // onPrepareDialog each time it is shown.
    Bundle bundle = new Bundle();
    Dialog dialog;

    switch(id) {
    case DIALOG_MENU:
      bundle.putString("title", getString(R.string.title_photo_share_method));
      bundle.putInt("items", R.array.share);
      bundle.putInt("icon", android.R.drawable.ic_menu_preferences);
      dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MENU, menu_dialog_listener);
      break;
    case DIALOG_ALERT:
      dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_ALERT, null);
      break;
    default:
      dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    Bundle bundle = new Bundle();
    switch(id) {
    case DIALOG_ALERT:
      // PostCodeTask sets mMessage just before showDialog, so the alert shows the latest failure
      // text.
      bundle.putString("message", mMessage);
      mDialogFactory.onPrepareDialog(id, dialog, bundle, DialogFactory.TYPE_ALERT);
      break;
    default:
      super.onPrepareDialog(id, dialog);
      break;
    }
  }

  DialogInterface.OnClickListener menu_dialog_listener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // The share link carries the current user id and the medal's local id, so it points at
      // whatever page is current when the menu item is chosen.
      String shareUrl = "http://share.sample-app.example/share.html?u=" + app.getUserID() + "&v=" + mMedal.getLocalId();
      String message = String.format(getString(R.string.share_village_info), mMedal.getLocalName(), shareUrl);
      String subject = String.format(getString(R.string.share_village_subject), app.getName(), mMedal.getLocalName());

      // Item 0 shares by email and item 1 by text message; any other choice just closes the
      // dialog.
      switch(which) {
      case 0:
        ShareUtils.shareByEmail(User_MedalPager_Activity.this, null, subject, message);
        break;
      case 1:
        ShareUtils.shareByMessage(User_MedalPager_Activity.this, message);
        break;
      }

      dialog.dismiss();
    }
  };

  @Override
  public void onBackPressed() {
    // Flags are returned for every medal in list order, so the caller can map index i back to its
    // own i-th pager entry.
    int[] likeflags = new int[mMedals.size()];
    for(int i = 0, n = mMedals.size(); i < n; i ++) {
      likeflags[i] = mMedals.get(i).getLikeFlag();
    }

    Intent intent = new Intent();
    intent.putExtra(User_MedalPager_Activity.KEY_LIKE_FLAGS, likeflags);
    // RESULT_OK is set even when no flag changed, and callers then simply rewrite the same values.
    this.setResult(RESULT_OK, intent);
    this.finish();
  }

  @Override public void onPageScrollStateChanged(int state) {
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // Keeping mPosition and mMedal in step with the page makes like, share and save act on the
    // visible medal.
    mPosition = position;
    mMedal = mMedals.get(position);

    if(!mIsLike) {
      setTitle(String.format("%s   %d / %d", getString(R.string.title_user_medal2), (mPosition + 1), mMedals.size()));
    }

    Medal medal = mMedals.get(position);
    if(medal.getLikeFlag() == 0) {
      mLikeButton.setBackgroundResource(R.drawable.button_unlike);
      mLikeButton.setTag(0);
    } else {
      mLikeButton.setBackgroundResource(R.drawable.button_like);
      mLikeButton.setTag(1);
    }

    // Finding the page by its position id and requesting focus moves focus to the new page when
    // that page is already created.
    View view = mMedalPager.findViewById(position);
    if(null != view) {
      view.requestFocus();
    }
  }

  public static void gotoUser_Medal_Pager_Activity(Activity activity, Fragment fragment, ArrayList<Parcelable> list,
      int position, boolean isLike) {
    Intent intent = new Intent(activity, User_MedalPager_Activity.class);
    intent.putExtra(KEY_POSITION, position);
    intent.putExtra(KEY_LIST, list);
    intent.putExtra(KEY_LIKE, isLike);
    // Starting from the fragment routes the result to the fragment's onActivityResult rather than
    // only to the activity's.
    if(null != fragment) {
      fragment.startActivityForResult(intent, REQUEST_CODE_LIKE);
    } else {
      activity.startActivityForResult(intent, REQUEST_CODE_LIKE);
    }
  }

  /**
   * View-based PagerAdapter whose items are the page views themselves, so isViewFromObject
   * compares by identity and pages are found again by id.
   */
  class MedalAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mInflator;
    private ArrayList<Medal> mMedals;

    public MedalAdapter(Context context, List<Medal> medals) {
      this.mContext = context;
      this.mMedals = (ArrayList<Medal>) medals;
      this.mInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Removes the page found by its position id, the id set in instantiateItem.
     */
    @Override public void destroyItem(View container, int position, Object object) {
      Log.d("Seker", String.format("PictureAdapter.destroyItem(position=%d)", position));
      ((ViewPager) container).removeView(container.findViewById(position));
    }

    /**
     * Runs after each pager update and returns focus to the current page, if that page exists.
     */
    @Override public void finishUpdate(View container) {
      View itemview = mMedalPager.findViewById(mPosition);
      if(null != itemview) {
        itemview.requestFocus();
      }
    }

    @Override public int getCount() {
      return mMedals.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
      Medal medal = mMedals.get(position);

      View itemview = mInflator.inflate(R.layout.item_single_medal, null);
      ((TextView)itemview.findViewById(R.id.name_id)).setText(medal.getMedalName());
      TextView description = (TextView)itemview.findViewById(R.id.description_id);
      description.setText(medal.getMedalDesc());
      // SingleLineTransformationMethod shows line breaks in the description as spaces.
      description.setTransformationMethod(SingleLineTransformationMethod.getInstance());
      ((TextView)itemview.findViewById(R.id.time_id)).setText(String.format("%s %s", getString(R.string.medal_time), medal.getMedalTime2()));
      ((TextView)itemview.findViewById(R.id.address_id)).setText(String.format(getString(R.string.medal_release_at), medal.getLocalName()));
      RemoteMedalView medalview = (RemoteMedalView)itemview.findViewById(R.id.medal_id);
      // The local URI is cleared, and the remote one is built from the medal path and icon name,
      // before loading starts.
      medalview.setLocalURI(null);
      medalview.setRemoteURI(String.format("%s%s", TownFilePath.MEDAL_PATH, medal.getMedalIcon()));
      medalview.loadImage();

      ((ViewPager) container).addView(itemview, 0);
      // pages are found again by their position, used as the view id
      itemview.setId(position);
      return itemview;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null means no adapter state is kept across recreation.
     */
    @Override public Parcelable saveState() {
      return null;
    }

    @Override public void startUpdate(View container) {
    }
  }

  private class PostCodeTask extends AsyncTask<String, Void, String> {
    /**
     * Which like state to apply on success; it is -1 until the constructor sets it.
     */
    private int mMsgCode = -1;

    public PostCodeTask(int msgcode) {
      this.mMsgCode = msgcode;
    }

    @Override
    protected void onPreExecute() {
      mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
      try {
        Bundle bundle = new Bundle();
        bundle.putString("lat", app.getLat());
        bundle.putString("lng", app.getLng());
        bundle.putString("language", app.getLanguage());
        // The request targets mMedal by its id, read when the background work starts.
        bundle.putString("target_id", String.valueOf(mMedal.getID()));
        bundle.putString("target_type", "141");

        int code = HttpUtils.httpPostCode(params[0], bundle, app.getUserName(), app.getPassWord());
        // Only HTTP 200 counts as success; any other code, or an exception, falls through to the
        // failure text.
        if (HttpStatus.SC_OK == code) {
          return getString(R.string.wait_ok);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      return getString(R.string.wait_fail);
    }

    @Override
    protected void onPostExecute(String message) {
      mProgressDialog.hide();
      // Success is detected by comparing against the same wait_ok string that doInBackground
      // returns.
      if (!getString(R.string.wait_ok).equals(message)) {
        mMessage = message;
        showDialog(DIALOG_ALERT);
        return;
      }
      // The button and mMedal's flag are updated only on success, so onBackPressed reports the new
      // state.
      switch (mMsgCode) {
        case MSG_CODE_UNLIKE:
          mLikeButton.setBackgroundResource(R.drawable.button_unlike);
          mLikeButton.setTag(0);
          mMedal.setLikeFlag(0);
          break;
        case MSG_CODE_LIKE:
          mLikeButton.setBackgroundResource(R.drawable.button_like);
          mLikeButton.setTag(1);
          mMedal.setLikeFlag(1);
          break;
      }
    }
  }
}
