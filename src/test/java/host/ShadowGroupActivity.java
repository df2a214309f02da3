package host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host fix: Robolectric's ShadowActivityGroup answers getCurrentActivity() only from its own setter, so the
 * app's HomeActivity never sees the tab page that its LocalActivityManager has resumed. This asks that
 * manager, as Android does.
 */
@Implements(ActivityGroup.class)
public class ShadowGroupActivity extends ShadowChildActivity {
    @RealObject
    private ActivityGroup group;

    @Implementation
    protected Activity getCurrentActivity() {
        return group.getLocalActivityManager().getCurrentActivity();
    }
}
