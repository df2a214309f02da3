package host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host fix: Robolectric's ShadowActivityGroup answers getCurrentActivity() only from its own
 * setCurrentActivity(), so an ActivityGroup (the app's HomeActivity) never sees the tab its
 * LocalActivityManager resumed. This answers as Android does, from the LocalActivityManager.
 */
@Implements(ActivityGroup.class)
public class ShadowTabGroup extends ShadowActivityGroup {
    @RealObject
    private ActivityGroup real;

    @Implementation
    @Override
    protected Activity getCurrentActivity() {
        return real.getLocalActivityManager().getCurrentActivity();
    }
}
