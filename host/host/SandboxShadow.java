// Part of the host (Robolectric stands in for the device): no SDK sandbox runs here, so no
// activity intent is a sandbox one; Robolectric's package manager cannot answer that question.
package host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Bound by class name because the shadowed class is not part of the public SDK.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SandboxShadow {
	/**
	 * Answers false for every context and intent, so every activity start is handled as an
	 * ordinary one.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
