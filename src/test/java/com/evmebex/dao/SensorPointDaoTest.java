/*
 * Stores seven sensor points, five for ride 7 and two for ride 8, and reads ride 7 back through
 * SensorPointDao in pages of two. The count, the page sizes and the field values show that paging
 * stays within one ride and keeps the rows in order.
 */
package com.evmebex.dao;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.evmebex.MotobitApplication;
import com.evmebex.models.tracking.SensorPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorPointDaoTest {

    @Test
    public void readsOneRidesPointsBackInPages() {
        MotobitApplication app = ApplicationProvider.getApplicationContext();
        SensorPointDao dao = app.getDatabaseSensor().daoSensorPoint();
        List<SensorPoint> points = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            SensorPoint point = new SensorPoint();
            // Indices 0–4 go to ride 7 and 5–6 go to ride 8. Timestamps fall from 100 to 94, so
            // insertion order is also newest first.
            point.rideid = i < 5 ? 7 : 8;
            point.timestampMS = 100 - i;
            point.val1 = i + 0.25f;
            point.type = i % 2;
            points.add(point);
        }
        dao.addSensorPoints(points);

        assertEquals(5, dao.getCountForRideID(7));
        List<SensorPoint> read = new ArrayList<>();
        // For five rows, offsets 0, 2 and 4 give pages of 2, 2 and 1.
        for (int offset = 0; offset < 5; offset += 2) {
            List<SensorPoint> page = dao.getPageForRideID(7, 2, offset);
            assertEquals(offset < 4 ? 2 : 1, page.size());
            read.addAll(page);
        }
        for (int i = 0; i < 5; i++) {
            assertEquals(100 - i, read.get(i).timestampMS);
            // Values such as 2.25f are exact in float, so a zero delta holds.
            assertEquals(i + 0.25f, read.get(i).val1, 0);
            assertEquals(i % 2, read.get(i).type);
        }
    }
}
