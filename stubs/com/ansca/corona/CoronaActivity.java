// Stand-in for the Corona engine: the activity that hosts the runtime.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

public class CoronaActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only records the activity for CoronaEnvironment, whereas Corona's own activity also
        // starts the runtime and the app's Lua.
        CoronaEnvironment.activity = this;
    }
}
