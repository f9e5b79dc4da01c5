/*
 * Wraps one PatchTask so it can run on another thread, passing it and the stored patcher to the
 * static ApkPatcher.runPatchTask. Exceptions are printed and swallowed, so a failed patch doesn't
 * end the thread that runs it.
 */
package com.tencent.yybsdk.apkpatch;

class PatchRunnable implements Runnable
{
    private PatchTask task;
    final ApkPatcher patcher;

    PatchRunnable(ApkPatcher patcher, PatchTask task)
    {
        this.patcher = patcher;
        this.task = task;
    }

    @Override
    public void run()
    {
        try
        {
            ApkPatcher.runPatchTask(this.patcher, this.task);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }
}
