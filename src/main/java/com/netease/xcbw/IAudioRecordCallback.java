/*
 * Events a recorder reports: ready, start with file path, success with file, failure, cancel,
 * maximum time reached, volume and permission updates.
 */
package com.netease.xcbw;

interface IAudioRecordCallback {
    public void onRecordReady();
    public void onRecordStart(String filePath);
    public void onRecordSuccess(String file);
    public void onRecordFail();
    public void onRecordCancel();
    public void onRecordReachedMaxTime(int timeMs);
    public void onUpdateRecordVolume(float db);
    public void onUpdateRecordPermission(String arg);
}
