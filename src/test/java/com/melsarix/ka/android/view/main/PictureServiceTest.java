package com.melsarix.ka.android.view.main;

import com.melsarix.ka.AppTestSupport;
import com.melsarix.ka.android.base.application.BaseApplication;
import com.melsarix.ka.android.view.main.service.PictureService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** PictureService, as the splash starts it: the user's data and the cities of the housing-fund and social-insurance queries. */
@RunWith(RobolectricTestRunner.class)
public class PictureServiceTest {

    @Test
    public void refreshesUserDataAndCityLists() {
        String device = Steps.newDevice();
        Steps.splash();
        BaseApplication app = Steps.app();
        AppTestSupport.server().state.guestFor(device).guaZi = 42;     // changed on the server since the splash
        Robolectric.buildService(PictureService_.class).create().startCommand(0, 1);
        AppTestSupport.waitFor(() -> app.getGuaZiInfo().getBalance() == 42
                && app.getGjjCitys() != null && app.getSheBaoCitys() != null);
        assertEquals("北京", app.getGjjCitys().get(0).getName());
    }
}
