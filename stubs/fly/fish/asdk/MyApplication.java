package fly.fish.asdk;

import android.app.Application;

/**
 * Stand-in for the fly.fish.asdk application base class (not served): a plain Application.
 */
public class MyApplication extends Application {
}
