/*
 * Outcome codes for restoring a file, each holding its numeric code in idx; RecoverySuccess is
 * 0x00.
 */
package com.brirolin.filesystem;

/**
 * 檔案還原結果；格式類錯誤都帶有 FileFormatFailed 的位元
 */
public enum FileRecoveryState {
    RecoverySuccess(0x00),
    FileFormatFailed(0x01),
    UnSupportedDevice(0x03),
    UnSupportedVersion(0x04),
    DataTypeFailed(0x05);

    public int idx = 0;

    private FileRecoveryState(int index) {
        this.idx = index;
    }
}
