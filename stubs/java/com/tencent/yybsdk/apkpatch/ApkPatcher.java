// Stand-in for YYB's ApkPatcher: runs patch tasks one at a time, off the caller's thread.
package com.tencent.yybsdk.apkpatch;

public class ApkPatcher {
    /** Runs the task on a new thread; a failing task is printed by PatchRunnable. */
    public void submit(PatchTask task) {
        new Thread(new PatchRunnable(this, task), "ApkPatcher").start();
    }

    /** Applies the task; tasks of the same patcher never overlap. */
    static void runPatchTask(ApkPatcher patcher, PatchTask task) throws Exception {
        synchronized (patcher) {
            task.apply();
        }
    }
}
