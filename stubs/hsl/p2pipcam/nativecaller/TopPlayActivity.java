/* Stand-in for the hsl P2P camera SDK's full-screen player (a vendor jar that no registry serves): shows nothing. */
package hsl.p2pipcam.nativecaller;

import android.app.Activity;

public class TopPlayActivity extends Activity {
}
