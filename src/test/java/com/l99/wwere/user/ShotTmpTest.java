package com.l99.wwere.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import com.l99.wwere.friend.FriendTestBase;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTmpTest extends FriendTestBase {
	@Test
	public void shotsUser() throws Exception {
		Who bob = user("Bob"), me = user("Me");
		checkIn(bob, "Corner Cafe", "first");
		as(me);
		Activity a = userPage(bob.user); Thread.sleep(1500); waitFor(() -> true);
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		FileOutputStream out = new FileOutputStream("/tmp/i8shot_user.png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
