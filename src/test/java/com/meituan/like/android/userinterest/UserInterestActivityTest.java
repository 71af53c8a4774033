/*
 * Drives the first-login interest flow end to end under Robolectric. The app is started and the
 * backend fake is given two tags. A sign-in from home must open the interest page, and that page
 * must list the tags once a gender is picked. Choosing a tag and submitting must send the
 * preferences request, start home and finish the page. A second sign-in by the same user must then
 * go straight home. AcceptedStart holds the state all steps share: the backend fake, its recorded
 * requests and the intents started so far.
 */
package com.meituan.like.android.userinterest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.home.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UserInterestActivityTest {

    @Test
    public void loginWithInterestsNotChosenOpensTheInterestPageWhoseSubmitGoesHome() {
        MainApplication app = AcceptedStart.start();
        // These two tags are what the interest page lists later, so the tag list's child count of
        // two depends on exactly these calls.
        AcceptedStart.backend().addInterestTag("旅行");
        AcceptedStart.backend().addInterestTag("音乐");
        // the user signs in from home
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        AcceptedStart.login("3301");

        // the login opens the interest page with the backend's tags, not home
        Intent intent = AcceptedStart.awaitStarted(next -> true);
        assertEquals(UserInterestActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<UserInterestActivity> controller = Robolectric.buildActivity(UserInterestActivity.class, intent).setup();
        UserInterestActivity page = controller.get();
        // the tags show once a gender is picked
        page.findViewById(R.id.ll_gender_female).performClick();
        // Running the posted main-looper work lets the gender click fill the tag list before its
        // children are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.fl_tag_list)).getChildCount());
        ((ViewGroup) page.findViewById(R.id.fl_tag_list)).getChildAt(1).performClick();
        page.findViewById(R.id.tv_submit_button).performClick();
        assertNotNull(AcceptedStart.awaitStarted(HomeActivity.class));
        // The submit must have reached the backend's preferences endpoint, not only moved the UI
        // on.
        assertTrue(AcceptedStart.backend().requests().stream().anyMatch(r -> r.contains("/app/user/v1/modify/preferences/tags")));
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();

        // the interests are chosen: the next login goes home
        AcceptedStart.login("3301");
        // Same user id as the first login, so the interests submitted above are what must now send
        // this login home.
        assertEquals(HomeActivity.class.getName(), AcceptedStart.awaitStarted(next -> true).getComponent().getClassName());
        home.pause().stop().destroy();
    }
}
