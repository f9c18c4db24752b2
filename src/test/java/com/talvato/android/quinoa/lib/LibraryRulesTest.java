package com.talvato.android.quinoa.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvato.android.quinoa.lib.algorithms.AlgorithmConfigSettings;
import com.talvato.android.quinoa.lib.algorithms.AlgorithmType;
import com.talvato.android.quinoa.lib.helpers.FileUtil;
import com.talvato.android.quinoa.lib.helpers.PrivacyUtil;

import org.junit.Test;

import java.io.File;
import java.util.Collections;
import java.util.GregorianCalendar;

public class LibraryRulesTest {

    @Test
    public void algorithmSectionsParseTheirTypeAndSkipUnknownOnes() {
        AlgorithmConfigSettings settings = new AlgorithmConfigSettings();
        settings.addSection(7, Collections.<String, Object>singletonMap("algorithm_type", "HOME2"));
        try {
            settings.addSection(8, Collections.<String, Object>singletonMap("algorithm_type", "SLEEP"));
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(1, settings.getSections().size());
        assertEquals(AlgorithmType.HOME2, settings.getSections().get(0).getSectionType());
        assertEquals(7, settings.getSections().get(0).getAlgorithmConfigId());
    }

    @Test
    public void coordinatesAreRoundedOnlyOutsideDaytime() {
        assertEquals(40.75, PrivacyUtil.obfuscateCoordinate(new GregorianCalendar(2015, 0, 1, 7, 59), 40.74844), 0);
        assertEquals(40.74844, PrivacyUtil.obfuscateCoordinate(new GregorianCalendar(2015, 0, 1, 8, 0), 40.74844), 0);
        assertEquals(40.74844, PrivacyUtil.obfuscateCoordinate(new GregorianCalendar(2015, 0, 1, 19, 59), 40.74844), 0);
        assertEquals(-73.99, PrivacyUtil.obfuscateCoordinate(new GregorianCalendar(2015, 0, 1, 20, 0), -73.98549), 0);
    }

    @Test
    public void zippedLogUnzipsToTheSameLines() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("zip").toFile();
        String log = new File(dir, "edf_1.log").getPath(), zip = new File(dir, "edz_1.zip").getPath();
        FileUtil fileUtil = new FileUtil();
        fileUtil.writeFile(log, "{\"event_type\":6}\n{\"event_type\":3}\n");
        fileUtil.zipIt(log, zip);
        fileUtil.unzipIt(zip, log + ".out");
        assertTrue(new File(zip).length() > 10);
        assertEquals(fileUtil.readFile(log), fileUtil.readFile(log + ".out"));
    }
}
