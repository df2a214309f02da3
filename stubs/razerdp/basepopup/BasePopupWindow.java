/* Stand-in for the BasePopup library's base class (razerdp.basepopup; the 2.x line the app is written against is not
 * served by any registry): a popup over android.widget.PopupWindow whose content a subclass inflates in
 * onCreateContentView(). It shows centred in the activity's window, focusable, and closes on an outside touch. */
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    /** Called before each show; returning false cancels the show. anchorView is always null here. */
    public interface OnBeforeShowCallback {
        boolean onBeforeShow(View contentView, View anchorView, boolean hasShowAnimate);
    }

    private final Context context;
    private final View contentView;
    private final PopupWindow popup;
    private OnBeforeShowCallback onBeforeShowCallback;

    /** context must be an Activity to show the popup. */
    public BasePopupWindow(Context context) {
        this.context = context;
        contentView = onCreateContentView();
        popup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
    }

    /** Called from the constructor, before the subclass's fields are set. */
    public abstract View onCreateContentView();

    /** Played on the content when the popup shows; none by default. */
    protected Animation onCreateShowAnimation() {
        return null;
    }

    /** Not played: dismiss() closes at once. None by default. */
    protected Animation onCreateDismissAnimation() {
        return null;
    }

    protected View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /** The popup's background drawable resource; 0 means transparent. */
    public void setBackground(int drawableRes) {
        popup.setBackgroundDrawable(drawableRes == 0
                ? new ColorDrawable(Color.TRANSPARENT) : context.getDrawable(drawableRes));
    }

    public void setOnBeforeShowCallback(OnBeforeShowCallback callback) {
        onBeforeShowCallback = callback;
    }

    /** Slides by fractions of the content's own height, e.g. from 1 to 0 slides in from below. */
    protected Animation getTranslateVerticalAnimation(float fromY, float toY, int durationMillis) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(durationMillis);
        return animation;
    }

    public void showPopupWindow() {
        Animation showAnimation = onCreateShowAnimation();
        if (onBeforeShowCallback != null
                && !onBeforeShowCallback.onBeforeShow(contentView, null, showAnimation != null)) return;
        popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        if (showAnimation != null) contentView.startAnimation(showAnimation);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
