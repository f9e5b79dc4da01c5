// Stand-in for YYB's PatchTask: one patch step that ApkPatcher runs.
package com.tencent.yybsdk.apkpatch;

public interface PatchTask {
    void apply() throws Exception;
}
