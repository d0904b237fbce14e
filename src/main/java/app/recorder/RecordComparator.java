/*
 * Orders RecordInfo values by creation time, oldest first. getRecords sorts with it, which is why
 * getLastRecord takes the final element.
 */
package app.recorder;

import app.codec.RecordInfo;

import java.util.Comparator;

class RecordComparator implements Comparator {

    final ScreenRecorder recorder;

    RecordComparator(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    public int compareRecords(RecordInfo left, RecordInfo right) {
        // The long difference is reduced to its sign rather than cast to int, which could flip the
        // sign for large gaps.
        long ms = left.getCreatedAt() - right.getCreatedAt();
        int ret = 0;
        if (ms > 0) {
            ret = 1;
        } else if (ms < 0) {
            ret = -1;
        }
        return ret;
    }

    public int compare(Object left, Object right) {
        return compareRecords((RecordInfo) left, (RecordInfo) right);
    }

}
