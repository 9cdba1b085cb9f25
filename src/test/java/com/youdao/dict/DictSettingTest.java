/*
 * Checks how DictSetting builds query URLs and the form of its push and download addresses.
 */
package com.youdao.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DictSettingTest {

    @Test
    public void queryUrlsEncodeTheWordAndJoinTheSelectionWithOneAmpersand() throws Exception {
        String dict = DictSetting.buildDictQueryUrl("ice cream", "&keyfrom=k&xmlVersion=5.1").toString();
        // The server comes from the dict.server system property of the test run.
        assertTrue(dict.startsWith(System.getProperty("dict.server")));
        // The word is form-encoded with space as +, and a selection already starting with & is not
        // given a second one.
        assertTrue(dict.endsWith("?q=ice+cream&keyfrom=k&xmlVersion=5.1"));
        String tran = DictSetting.buildTranQueryUrl("\u4f60\u597d", "type=ZH_CN&speech=EN").toString();
        // The Chinese text is percent-encoded as its UTF-8 bytes, and a selection without a
        // leading & gets one.
        assertTrue(tran.endsWith("?q=%E4%BD%A0%E5%A5%BD&type=ZH_CN&speech=EN"));
    }

    @Test
    public void pushAndDownloadUrlsTakeTheirParametersLast() {
        // Both addresses end where their parameters are appended.
        assertTrue(DictSetting.PUSH_REGISTER_URL.endsWith("?"));
        assertTrue(DictSetting.PUSH_URL.endsWith("="));
        assertEquals(DictSetting.SERVER + "/offlinedict/download?flag=resume&file=a.dict",
                String.format(DictSetting.DOWN_LOAD_URL_FORMAT, "resume", "a.dict"));
    }
}
