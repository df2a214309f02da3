/*
 * Builds the remote's screen in code, with no layout resource: a centred vertical column of four
 * direction buttons, each running its PadBotSdk move on press and PadBotSdk.stop on release, then
 * a Stop button that calls stop on a tap.
 */
package com;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenrerio.module.padbotsdk.PadBotSdk;

/**
 * The robot's remote, shown once BluetoothService has connected: the robot moves while a direction
 * button is held and stops when it is let go or Stop is pressed.
 */
public class BluetoothControlActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Labels read forward, backward, turn left and turn right; each static SDK move is passed
        // as a method reference that serves as the Runnable.
        addHoldButton(layout, "前进", PadBotSdk::goForward);
        addHoldButton(layout, "后退", PadBotSdk::goBackward);
        addHoldButton(layout, "左转", PadBotSdk::turnLeft);
        addHoldButton(layout, "右转", PadBotSdk::turnRight);
        Button stop = new Button(this);
        stop.setText("停止");
        stop.setOnClickListener(v -> PadBotSdk.stop());
        layout.addView(stop);
        setContentView(layout);
    }

    /**
     * move is called once at touch down, not repeated while the finger stays on the button; stop
     * follows at release.
     */
    private void addHoldButton(LinearLayout layout, String text, final Runnable move) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    move.run();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // CANCEL stops too, since a gesture taken over by the system sends no UP and
                    // would otherwise never reach stop.
                    PadBotSdk.stop();
                }
                return false; // the button still shows its pressed state
            }
        });
        layout.addView(button);
    }
}
