/*
 * Checks that starting MainStartActivity logs, under the Unity tag, a first message asking
 * PracticeColock(Clone) to record a Resume time.
 */
package com.lanvomex.yixun;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startTellsUnityResume() {
		Robolectric.buildActivity(MainStartActivity.class).setup();
		String last = ShadowLog.getLogsForTag("Unity").get(0).msg;
		assertTrue(last, last.startsWith("PracticeColock(Clone)|SendMessageRecordTime|Resume,"));
	}
}
