package ZenriRel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseCheckerTest {
    @TempDir
    File dir;

    @AfterEach
    void clear() {
        System.clearProperty("zenrirel.license");
    }

    private boolean check(String content, String[] plan, boolean[] expired, boolean[] trial, int[] days) throws Exception {
        File file = new File(dir, "license.properties");
        if (content != null) {
            Files.writeString(file.toPath(), content);
        }
        System.setProperty("zenrirel.license", file.getPath());
        return LicenseChecker.check(plan, expired, trial, days);
    }

    @Test
    void missingLicenseIsInactive() throws Exception {
        assertFalse(check(null, new String[1], new boolean[1], new boolean[1], new int[] { -1 }));
    }

    @Test
    void trialLicenseReportsPlanAndDaysLeft() throws Exception {
        String[] plan = new String[1];
        boolean[] expired = new boolean[1];
        boolean[] trial = new boolean[1];
        int[] days = new int[1];
        String expires = LocalDate.now().plusDays(10).toString();
        assertTrue(check("plan=ENTERPRISE\ntrial=true\nexpires=" + expires + "\n", plan, expired, trial, days));
        assertEquals("ENTERPRISE", plan[0]);
        assertTrue(trial[0]);
        assertEquals(10, days[0]);
    }

    @Test
    void pastExpiryIsExpired() throws Exception {
        boolean[] expired = new boolean[1];
        String expires = LocalDate.now().minusDays(3).toString();
        assertFalse(check("expires=" + expires + "\n", new String[1], expired, new boolean[1], new int[1]));
        assertTrue(expired[0]);
    }

    @Test
    void noExpiryNeverExpires() throws Exception {
        int[] days = new int[1];
        assertTrue(check("plan=STANDARD\n", new String[1], new boolean[1], new boolean[1], days));
        assertEquals(-1, days[0]);
    }
}
