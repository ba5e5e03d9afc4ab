package jp.co.galrotra.daction360s.util.gpslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.galrotra.daction360s.database.GpsLogData;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;

/** A downloaded .LOG saved into the Realm and read back by the viewer's query. */
@RunWith(RobolectricTestRunner.class)
public class GpsParserTest {

    /** An RMC sentence with its checksum: the XOR of the characters between '$' and '*'. */
    static String rmc(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X", body, sum);
    }

    @Test
    public void savesTheValidFixesAndTheHeaderAndTheViewerReadsThemBack() {
        String log = "RNO=12\nSEQ_NO=3\nUTC=2019.01.02 03:04:05\nEXP=-5\n"
                + rmc("GPRMC,030406.000,A,3540.0600,N,13945.0000,E,36.0,90.0,020119,,,A") + "\n"
                + rmc("GPRMC,030405.000,A,3540.0000,N,13945.0000,E,36.0,90.0,020119,,,A") + "\n"
                + rmc("GPRMC,030407.000,V,3540.1200,N,13945.0000,E,0.0,0.0,020119,,,N") + "\n"
                + "$GPRMC,030408.000,A,3540.1800,N,13945.0000,E,36.0,90.0,020119,,,A*00\n";

        // GpsParser is given the folder and the .LOG name as DownloadPresenterImp.saveLog gives them
        assertEquals(2, new GpsParser("/VIDEO", "00000001.LOG", log).saveValidDataLog());

        // the query of ViewerFragment.readVideoFileInformation
        Realm realm = Realm.getDefaultInstance();
        RealmResults<GpsLogData> fixes = realm.where(GpsLogData.class)
                .contains("folderName", "/VIDEO")
                .equalTo("fileName", "00000001.LOG")
                .findAll()
                .sort("gpsReceptionTime", Sort.ASCENDING);
        GpsLogManagementData header = realm.where(GpsLogManagementData.class)
                .contains("gpsLogfolderName", "/VIDEO")
                .equalTo("gpsLogfileName", "00000001.LOG")
                .findFirst();

        assertEquals(2, fixes.size());
        assertEquals(35.6667, fixes.get(0).realmGet$latitude(), 1e-4);
        assertEquals(1546398245000L, fixes.get(0).realmGet$gpsReceptionTime().getTime());
        assertEquals(36.0 * 1.852, fixes.get(1).realmGet$speed(), 0.1);
        assertTrue(fixes.get(1).realmGet$state());
        // the second fix is read second but saved first, so the distance is on the earlier one
        assertEquals(111, fixes.get(0).realmGet$distance(), 2);
        assertEquals("2019.01.02 03:04:05", header.realmGet$UTC());
        assertEquals("-5", header.realmGet$EXP());
        realm.close();
    }

    @Test
    public void aFixWithAnEmptyCourseIsSavedWithCourseZero() {
        // receivers leave the course empty when they stand still
        String log = rmc("GPRMC,030405.000,A,3540.0000,N,13945.0000,E,0.0,,020119,,,A") + "\n";

        assertEquals(1, new GpsParser("/VIDEO", "00000002.LOG", log).saveValidDataLog());

        Realm realm = Realm.getDefaultInstance();
        GpsLogData fix = realm.where(GpsLogData.class).equalTo("fileName", "00000002.LOG").findFirst();
        assertEquals(0, fix.realmGet$course(), 0);
        realm.close();
    }
}
