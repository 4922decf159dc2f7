/*
 * Hosts one fragment in a full-screen window with tinted system bars and insets applied to its
 * container, all timed by a performance trace.
 */
package com.norvotix.activities;

import android.os.Bundle;
import android.view.View;

import com.norvotix.utils.AppUtils;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import androidx.appcompat.app.AppCompatActivity;

import nps.NpsFragment;

import res.Colors;
import res.Ids;
import res.Layouts;

public class NPSActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace trace = FirebasePerformance.startTrace("NPSActivity");
        super.onCreate(savedInstanceState);

        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(Layouts.activity_nps);

        AppUtils.setSystemBarColors(NPSActivity.this, Colors.system_bar, Colors.system_bar);
        AppUtils.applyInsets(findViewById(Ids.nps_container));

        // Runs on every onCreate, recreation included, so a fragment the manager restored under
        // this container is replaced by a new one.
        getSupportFragmentManager().beginTransaction().replace(Ids.nps_container, new NpsFragment(), "NPS").commit();

        trace.stop();
    }
}
