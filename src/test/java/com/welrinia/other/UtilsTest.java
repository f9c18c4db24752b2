package com.welrinia.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.welrinia.networking.file_uploader.CustomMultiPartEntity;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void randomIdIsKeptUntilReplaced() {
        CacheManager.loadCache(RuntimeEnvironment.getApplication());
        String first = Utils.getRandomID(false);
        assertFalse(first.isEmpty());
        assertEquals(first, Utils.getRandomID(false));
        String second = Utils.getRandomID(true);
        assertNotEquals(first, second);
        assertEquals(second, CacheManager.getString("key_randompk"));
        CacheManager.loadCache(RuntimeEnvironment.getApplication());
        assertEquals(second, Utils.getRandomID(false));
    }

    @Test
    public void multipartProgressReachesTotal() throws Exception {
        final long[] last = new long[2];
        CustomMultiPartEntity entity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
            public void transferred(long num, long total) {
                last[0] = num;
                last[1] = total;
            }
        });
        entity.addPart("json", new StringBody("{\"title\":\"" + new String(new char[5000]).replace('\0', 'x') + "\"}"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        assertEquals(out.size(), last[0]);
        assertEquals(out.size(), last[1]);
    }
}
