package com.l99.wwere.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import com.l99.activitiy.R;
import com.l99.wwere.activity.friend.Friend_Activity;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.friend.FriendTestBase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTmpTest extends FriendTestBase {
	static void shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		FileOutputStream out = new FileOutputStream("/tmp/i8shot_" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
	@Test
	public void shotsFriend() throws Exception {
		Who bob = user("Bob"), ann = user("Ann"), me = user("Me");
		checkIn(bob, "Corner Cafe", "first");
		befriend(me, bob);
		post(ann, HttpUtils.API_FRIEND_ADD, "uid", me.id());
		as(me);
		Activity tab = Robolectric.buildActivity(Friend_Activity.class).setup().get();
		ViewPager pager = (ViewPager) tab.findViewById(R.id.fragment_pager);
		page(tab, R.id.button_3); pager.setCurrentItem(2, false); waitFor(() -> true); shot(tab, "list");
		page(tab, R.id.button_4); pager.setCurrentItem(3, false); waitFor(() -> true); shot(tab, "request");
		tab.findViewById(R.id.button_5).performClick(); pager.setCurrentItem(4, false); Thread.sleep(300); waitFor(() -> true); shot(tab, "search");
	}
}
