/*
 * Checks which stored ads DBAds.getAllAds returns under its country, date and hour filters. Each
 * test inserts ads that differ in one field and compares the ids returned, in order. The es-rES
 * qualifier gives ES as the device country. Before each test the default time zone is shifted so
 * local time is close to noon, and after it the zone is restored, because the default zone holds
 * for the whole JVM.
 */
package com.dalrirex.adswappsstudio.ddbb;

import com.dalrirex.adswappsstudio.objects.ObjectAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/**
 * DBAds.getAllAds' filters. The clock's time zone is set so that it is about 12:00 now.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES")
public class AdsFiltersTest {

    private TimeZone defaultZone;
    private DBAds dbAds;

    @Before
    public void noonNow() {
        defaultZone = TimeZone.getDefault();
        long dayMillis = 24 * 3600 * 1000L;
        // The offset is noon minus the current UTC time of day, truncated to whole minutes: at
        // 15:20:30 UTC, (43200000 - 55230000) / 60000 = -200 (integer division drops the .5), so
        // the offset is -12000000 ms and local time is 12:00:30.
        long offset = (12 * 3600 * 1000L - System.currentTimeMillis() % dayMillis) / 60000 * 60000;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Noon"));
        // DBAds is opened after the zone is set, so its date and hour checks run on the shifted
        // clock.
        dbAds = new DBAds(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void countryFilterNeedsTheDeviceCountryInTheList() {
        insert("none", null, null, null, null);
        insert("es", "ES", null, null, null);
        insert("list", "FR,ES", null, null, null);
        insert("spaced", "FR, ES", null, null, null);
        insert("lower", "es", null, null, null);
        insert("other", "FR", null, null, null);
        // Only an exact entry of the list counts: "FR, ES" with a space and lower-case "es" are
        // both dropped, while an ad with no countries is kept.
        assertEquals("[none, es, list]", ids());
    }

    @Test
    public void dateFilterKeepsAdsFromPublishToExpireDay() {
        insert("none", null, null, null, null);
        insert("between", null, day(-1), day(1), null);
        insert("lastDay", null, day(-3), day(0), null);
        insert("onlyPublish", null, day(2), null, null);
        insert("future", null, day(1), day(3), null);
        insert("expired", null, day(-3), day(-1), null);
        insert("badDate", null, "tomorrow", day(-1), null);
        // The expire day is inclusive (lastDay), a publish date alone passes even when it is two
        // days ahead, and an unreadable publish date keeps the ad although its expire day has
        // passed.
        assertEquals("[none, between, lastDay, onlyPublish, badDate]", ids());
    }

    @Test
    public void hourFilterKeepsAdsStrictlyInsideOneRange() {
        insert("none", null, null, null, null);
        insert("inside", null, null, null, "11:00-13:00");
        insert("secondRange", null, null, null, "08:00-09:00,11:30-12:30");
        insert("later", null, null, null, "12:30-14:00");
        insert("earlier", null, null, null, "09:00-11:30");
        insert("overMidnight", null, null, null, "11:30-02:00");
        insert("badHour", null, null, null, "morning-evening");
        insert("noDash", null, null, null, "11:00");
        // Noon must fall strictly inside a range, so 12:30-14:00 and 09:00-11:30 are dropped, and
        // a range past midnight is dropped too; unreadable hours and a value with no dash keep the
        // ad.
        assertEquals("[none, inside, secondRange, badHour, noDash]", ids());
    }

    private void insert(String id, String countries, String datePublish, String dateExpire, String hours) {
        ObjectAds ad = new ObjectAds();
        ad.setIdAdd(id);
        ad.setCountries(countries);
        ad.setDatePublish(datePublish);
        ad.setDateExpire(dateExpire);
        ad.setHoursAvaibles(hours);
        dbAds.insertAd(ad);
    }

    private String day(int fromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, fromToday);
        // Formatting in the default zone set above makes day(0) match the shifted clock's today.
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private String ids() {
        List<String> ids = new ArrayList<>();
        for (ObjectAds ad : dbAds.getAllAds()) {
            ids.add(ad.getIdAdd());
        }
        return ids.toString();
    }
}
