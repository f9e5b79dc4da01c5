// Stand-in for YYB's ApkPatcher: the lock under which PatchRunnable applies its tasks, one at a time.
package com.tencent.yybsdk.apkpatch;

public class ApkPatcher {
    /** Applies the task; tasks of the same patcher never overlap. */
    static void runPatchTask(ApkPatcher patcher, PatchTask task) throws Exception {
        synchronized (patcher) {
            task.apply();
        }
    }
}
