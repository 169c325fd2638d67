/*
 * Orders ShareMsg objects by their parsed send_time, earliest first, for sorting APIs that take a
 * raw Comparator.
 */
package com.quavarel.mobile.sdk.msg;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.log.AppLog;
import com.quavarel.mobile.sdk.util.DateUtils;
import com.quavarel.mobile.sdk.video.ShareMsg;

import java.util.Comparator;
import java.util.Date;

/**
 * 发送时间比较器
 */
public class SendTimeComparator implements Comparator {
    @Override
    public int compare(Object object, Object object2) {
        return compareSendTime((ShareMsg) object, (ShareMsg) object2);
    }

    public int compareSendTime(ShareMsg msg1, ShareMsg msg2) {
        // When either message is null or has no send time, the pair compares as equal and returns
        // 0.
        if (msg1 != null && !TextUtils.isEmpty(msg1.send_time) && msg2 != null
                && !TextUtils.isEmpty(msg2.send_time)) {

            try {

                Date date1 = DateUtils.parseDate(msg1.send_time);
                Date date2 = DateUtils.parseDate(msg2.send_time);

                //由远到近排序
                if (date1.getTime() > date2.getTime()) {
                    return 1;
                } else if (date1.getTime() < date2.getTime()) {
                    return -1;
                } else {
                    return 0;
                }

            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error("MsgComparator", e);
            }
            // Reached only after a parse throws: the exception is logged and the pair returns -1,
            // so the first argument sorts earlier.
            return -1;
        }

        return 0;
    }
}
