/*
 * Names files from a timestamp using a SimpleDateFormat pattern, appending "_1", "_2" and so on
 * when calls repeat within one second.
 */
package com.norvenia.photwo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

class DateFileNamer {

    private SimpleDateFormat mFormatter;
    private long mLastTimeMillis;
    private int mSeq;

    public DateFileNamer(String format) {
        mFormatter = new SimpleDateFormat(format);
    }

    public String nextName(long timeMillis) {
        Date date = new Date(timeMillis);
        String result = mFormatter.format(date);
        // Compares whole seconds: 12.1 s then 12.9 s gives name, then name_1, because the
        // reference time only moves on a new second.
        if ((timeMillis / 1000) == (mLastTimeMillis / 1000)) {
            mSeq++;
            result += "_" + mSeq;
        } else {
            mLastTimeMillis = timeMillis;
            mSeq = 0;
        }
        return result;
    }
}
