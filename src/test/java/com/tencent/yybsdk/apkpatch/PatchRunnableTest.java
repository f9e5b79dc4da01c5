/*
 * Checks that a PatchRunnable whose task throws does not kill its executor thread. Two runnables
 * go to one single-thread executor, and the second must run on the same Thread as the failing
 * first.
 */
package com.tencent.yybsdk.apkpatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PatchRunnableTest {

    @Test
    public void failingTaskDoesNotEndTheThreadThatRunsTheNext() throws Exception {
        ApkPatcher patcher = new ApkPatcher();
        Thread[] ran = new Thread[2];
        // This executor replaces a thread that dies from an uncaught exception, so a different
        // Thread in ran[1] would show that the exception escaped.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        worker.execute(new PatchRunnable(patcher, () -> {
            ran[0] = Thread.currentThread();
            throw new IllegalStateException("bad patch");
        }));
        worker.execute(new PatchRunnable(patcher, () -> ran[1] = Thread.currentThread()));
        worker.shutdown();
        // True only if both tasks finished within five seconds.
        assertEquals(true, worker.awaitTermination(5, TimeUnit.SECONDS));
        assertSame(ran[0], ran[1]);
    }
}
