/*
 * Expects a thread made by the factory from c_2.a() to run its task within five seconds, and
 * e_2.a() to equal KotlinVersion.CURRENT as a string.
 */
package com.google.firebase.o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.r.e_2;

import org.junit.Test;

import kotlin.KotlinVersion;

public class FirebaseInternalsTest {

    @Test
    public void threadFactoryRunsTheTaskAndKotlinVersionIsReported() throws Exception {
        boolean[] ran = new boolean[1];
        Thread thread = c_2.a().newThread(() -> ran[0] = true);
        thread.start();
        thread.join(5000);
        assertTrue(ran[0]);
        assertEquals(KotlinVersion.CURRENT.toString(), e_2.a());
    }
}
