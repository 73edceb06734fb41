/*
 * Shows a static detail screen from the activity_detail layout; its only behaviour is a back
 * control that closes it and returns to the screen that started it.
 */
package com.sysatix.hremote.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sysatix.R;

public class DetailExplainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initBackButton();
    }

    private void initBackButton() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing pops this activity off the back stack, so nothing is left for later
                // cleanup.
                finish();
            }
        });
    }
}
