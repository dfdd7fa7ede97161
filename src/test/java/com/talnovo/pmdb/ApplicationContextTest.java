/*
 * Checks under Robolectric that the application object created from the manifest is an
 * ApplicationContext, that its three static font fields are set once it has started, and that the
 * default locale's language is English.
 */
package com.talnovo.pmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationContextTest {

    @Test
    public void startsAsTheManifestDeclaresWithFontsAndEnglishLocale() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationContext);
        assertNotNull(ApplicationContext.iranSansFont);
        assertNotNull(ApplicationContext.iranSansMobileFont);
        assertNotNull(ApplicationContext.iranSansMobileBoldFont);
        assertEquals("en", Locale.getDefault().getLanguage());
    }
}
