// Part of the host (Robolectric stands in for the device): an activity started by a
// LocalActivityManager reports its ActivityGroup as parent, as on a device.
package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Replaces Activity.getParent(): the activity's own mParent field wins when it is set, and only
 * otherwise is the standard shadow's answer used.
 */
@Implements(Activity.class)
public class ParentShadow extends ShadowActivity {
	@RealObject
	Activity real;

	@Implementation
	protected Activity getParent() {
		// Read by reflection because the field is not accessible from this class.
		Activity parent = ReflectionHelpers.getField(real, "mParent");
		return parent != null ? parent : super.getParent();
	}
}
