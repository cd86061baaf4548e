/*
 * The start command (mvn -Pstart test): starts the server replacement, launches the app's launcher
 * activity under Robolectric as a phone would, follows it to the screen the user then sees, prints
 * that screen's visible texts and saves a screenshot of it.
 */
package townhost;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.wwere.activity.WwereMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import townserver.TownServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TownServer.ensureStarted();
		Host.setUp();
		Activity screen = Robolectric.buildActivity(WwereMain.class).setup().get();
		screen = Host.follow(screen);
		while (true) {
			Thread.sleep(1500);
			Host.waitFor(() -> true);
			if (shadowOf(screen).peekNextStartedActivity() == null) {
				break;
			}
			screen = Host.follow(screen);
		}
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		print(screen.getWindow().getDecorView());
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file);
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
