package io.galvafen.telnetia.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WeChat opens the app's wxapi activities with its answer (the WeChat stand-in reads it from the
 * intent); each hands the answer on and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private static Intent answer(Class<?> activity, int type, int errCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        intent.putExtra(IWXAPI.EXTRA_RESP_TYPE, type);
        intent.putExtra(IWXAPI.EXTRA_RESP_ERR_CODE, errCode);
        return intent;
    }

    @Test
    public void weChatAnswersCloseTheCallbackScreens() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer(WXEntryActivity.class, 1, -2)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer(WXPayEntryActivity.class, 5, -2)).setup().get().isFinishing());
    }
}
