package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/**
 * Host fix: Robolectric's ShadowActivity answers getParent() only from its own setParent(), so activities
 * that an ActivityGroup's LocalActivityManager launches (the app's tabs) lose the parent that Android's
 * Activity.attach gave them. This falls back to that real parent.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
    @RealObject
    private Activity real;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity shadowParent = super.getParent();
        if (shadowParent != null) {
            return shadowParent;
        }
        try {
            Field f = Activity.class.getDeclaredField("mParent");
            f.setAccessible(true);
            return (Activity) f.get(real);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
