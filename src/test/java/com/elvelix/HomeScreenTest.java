package com.elvelix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvelix.ui.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Test
    public void launcherShowsSignedOutHome() {
        TestSupport.server();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elvelix");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_open_rewards).getVisibility());
        assertEquals(activity.getString(R.string.msg_earn_task_goal, 50),
                ((TextView) activity.findViewById(R.id.tv_finish_goal)).getText().toString());
    }
}
