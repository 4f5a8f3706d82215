// Stand-in for the support library's FragmentActivity: empty, only so that Glide 3.7 compiles.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
