package host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host fix: Robolectric's ShadowActivityGroup answers getCurrentActivity() only from its own setCurrentActivity(),
 * so the app's HomeActivity (an ActivityGroup) loses the tab its LocalActivityManager runs: back presses and the
 * connection toasts go nowhere. This falls back to that manager's current activity, as Android does.
 */
@Implements(ActivityGroup.class)
public class ShadowGroupActivity extends ShadowActivityGroup {
    @RealObject
    private ActivityGroup real;

    @Implementation
    @Override
    protected Activity getCurrentActivity() {
        Activity set = super.getCurrentActivity();
        return set != null ? set : real.getLocalActivityManager().getCurrentActivity();
    }
}
