package com.tencent.yybsdk.apkpatch;

class PatchRunnable implements Runnable
{
    private PatchTask request;
    final ApkPatcher patcher;

    PatchRunnable(ApkPatcher patcher, PatchTask request)
    {
        this.patcher = patcher;
        this.request = request;
    }

    @Override
    public void run()
    {
        // Any Exception from the patch task is printed and swallowed so it does not end the
        // executing thread. An Error still propagates.
        try
        {
            ApkPatcher.runPatchTask(this.patcher, this.request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }
}
