package com.google.android.gms.analytics.a;

import static org.junit.Assert.assertEquals;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.zza;
import com.google.android.gms.internal.aj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GmsParcelAndMapsTest {

    @Test
    public void connectionResultRoundTripsThroughD() {
        PendingIntent intent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        Parcel parcel = Parcel.obtain();
        new ConnectionResult(3, 7, intent).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        ConnectionResult back = (ConnectionResult) ConnectionResult.CREATOR.createFromParcel(parcel);

        assertEquals(7, back.a());
        assertEquals(intent, back.b());
        // The version code (field 1) is kept: written again, it reads back as 3.
        Parcel again = Parcel.obtain();
        back.writeToParcel(again, 0);
        again.setDataPosition(0);
        zza.b(again);
        int header = zza.a(again);
        assertEquals(1, zza.a(header));
        assertEquals(3, zza.d(again, header));
    }

    @Test
    public void prefixedMapsAndStrippedText() {
        a_2 product = new a_2();
        product.a.put("id", "P1");
        c promotion = new c();
        promotion.a.put("nm", "Sale");
        b action = new b();
        action.a = new HashMap<String, String>(Collections.singletonMap("&pa", "purchase"));

        assertEquals(Collections.singletonMap("pr1id", "P1"), product.a("pr1"));
        assertEquals(Collections.singletonMap("id", "P1"), product.a);
        assertEquals(Collections.singletonMap("promo2nm", "Sale"), promotion.a("promo2"));
        Map<String, String> copy = action.a();
        copy.clear();
        assertEquals(1, action.a.size());
        assertEquals(aj.a(Collections.singletonMap("pa", "purchase")), action.toString());
    }
}
