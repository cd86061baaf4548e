/*
 * Host set-up (not app code): two points where Robolectric's ShadowActivity departs from the
 * platform that the app was written for, put back as a phone does them. A child activity of an
 * ActivityGroup that finishes hands that to its parent (Activity.finish: mParent.finishFromChild),
 * and showDialog prepares a managed dialog each time it shows it, not only when it creates it.
 * Group applies the same to ActivityGroup, which Robolectric otherwise gives its own shadow.
 */
package townhost;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Activity.class)
public class PlatformActivityShadow extends ShadowActivity {

	@Implementation
	@Override
	protected void finish() {
		// ShadowActivity's getParent() answers its own field; the ActivityGroup set the real one.
		Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
		if (parent != null) {
			parent.finishFromChild(realActivity);
		} else {
			super.finish();
		}
	}

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Dialog dialog = getDialogById(id);
		if (dialog != null) {
			ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
					ClassParameter.from(Bundle.class, args));
		}
		return super.showDialog(id, args);
	}

	@Implements(ActivityGroup.class)
	public static class Group extends PlatformActivityShadow {
	}
}
