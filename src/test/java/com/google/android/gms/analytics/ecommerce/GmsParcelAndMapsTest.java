/*
 * Robolectric tests for two pieces of Play Services code. The first writes a ConnectionResult to a
 * Parcel and reads it back through CREATOR. It then writes the copy again and reads the raw
 * SafeParcel header by hand to see which field comes first and what it holds. The second fills the
 * params maps of Product, Promotion and ProductAction, and checks what their build methods and
 * ProductAction.toString return.
 */
package com.google.android.gms.analytics.ecommerce;

import static org.junit.Assert.assertEquals;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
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
    public void connectionResultRoundTripsThroughItsCreator() {
        PendingIntent intent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        Parcel parcel = Parcel.obtain();
        new ConnectionResult(3, 7, intent).writeToParcel(parcel, 0);
        // Rewinds to the start; without this the creator would begin reading at the end of the
        // written data.
        parcel.setDataPosition(0);

        ConnectionResult back = (ConnectionResult) ConnectionResult.CREATOR.createFromParcel(parcel);

        assertEquals(7, back.getErrorCode());
        // The resolution PendingIntent reads back equal to the one passed in.
        assertEquals(intent, back.getResolution());
        // The version code (field 1) is kept: written again, it reads back as 3.
        Parcel again = Parcel.obtain();
        back.writeToParcel(again, 0);
        again.setDataPosition(0);
        // Reads past the object header, so the next readHeader returns the first field's header.
        SafeParcelReader.validateObjectHeader(again);
        int header = SafeParcelReader.readHeader(again);
        assertEquals(1, SafeParcelReader.getFieldId(header));
        // Reads that first field's value: 3, the first constructor argument.
        assertEquals(3, SafeParcelReader.readInt(again, header));
    }

    @Test
    public void prefixedMapsAndStrippedText() {
        Product product = new Product();
        product.params.put("id", "P1");
        Promotion promotion = new Promotion();
        promotion.params.put("nm", "Sale");
        ProductAction action = new ProductAction();
        action.params = new HashMap<String, String>(Collections.singletonMap("&pa", "purchase"));

        // build("pr1") puts the prefix before each key, so "id" becomes "pr1id". The next
        // assertion shows that params itself keeps the bare key.
        assertEquals(Collections.singletonMap("pr1id", "P1"), product.build("pr1"));
        assertEquals(Collections.singletonMap("id", "P1"), product.params);
        assertEquals(Collections.singletonMap("promo2nm", "Sale"), promotion.build("promo2"));
        Map<String, String> copy = action.build();
        copy.clear();
        // Clearing the map that build returned leaves params with its one entry, so build hands
        // back a separate map.
        assertEquals(1, action.params.size());
        // toString matches aj.a applied to the map after the leading "&" is dropped from the key,
        // so "&pa" becomes "pa".
        assertEquals(aj.a(Collections.singletonMap("pa", "purchase")), action.toString());
    }
}
