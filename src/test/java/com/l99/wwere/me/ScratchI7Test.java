package com.l99.wwere.me;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import com.l99.activitiy.R;
import com.l99.wwere.activity.user.User_MedalPager_Activity;
import com.l99.wwere.activity.wwere.Wwere_Activity;
import com.l99.wwere.friend.FriendTestBase;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import static com.l99.wwere.wwere.WwereTabTest.*;
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchI7Test extends FriendTestBase {
	static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/i7-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
	@Test public void t() throws Exception {
		Who ann = user("Ann");
		checkIn(ann, "Bridge", "river over the long road");
		likeFirstMedal(ann);
		Activity w = Robolectric.buildActivity(Wwere_Activity.class).setup().get();
		page(w, R.id.button_1); Thread.sleep(500); waitFor(() -> true); shot(w, "w1");
		page(w, R.id.button_2); Thread.sleep(500); waitFor(() -> true); shot(w, "w2");
		w.findViewById(R.id.button_6).performClick(); waitFor(() -> w.findViewById(R.id.user_top) != null); shot(w, "w6");
		Activity tab = MeTabTest.meTab();
		GridView grid = MeTabTest.medals(tab); Thread.sleep(800); waitFor(() -> true); shot(tab, "m3");
		grid.performItemClick(null, 0, 0);
		Activity pager = opened(tab, User_MedalPager_Activity.class); Thread.sleep(800); waitFor(() -> true); shot(pager, "u4");
	}
}
